package claimui;

/** String resource ids of the claim retrieval screen, under the names its code uses. */
public final class StringIds {

    public static final int claim_not_found = com.es.CEdev.R.string.claim_not_found;
    public static final int claim_retrieval_error = com.es.CEdev.R.string.claim_retrieval_error;
    public static final int import_access_link = com.es.CEdev.R.string.import_access_link;
    public static final int import_access_prefix = com.es.CEdev.R.string.import_access_prefix;
    public static final int import_access_suffix = com.es.CEdev.R.string.import_access_suffix;
    public static final int link_color = com.es.CEdev.R.string.link_color;

    private StringIds() {
    }
}
