package claimui;

/** Layout resources (R.layout) inflated by the screens and view holders that import this class. */
public final class LayoutIds {

    public static final int fragment_retrieve_claims = com.es.CEdev.R.layout.fragment_retrieve_claims;
}
