package claimui;

/** View ids (R.id) looked up by the screens and view holders that import this class. */
public final class ViewIds {

    public static final int banner_close_button = com.es.CEdev.R.id.banner_close_button;
    public static final int banner_icon = com.es.CEdev.R.id.banner_icon;
    public static final int claim_number_field = com.es.CEdev.R.id.claim_number_field;
    public static final int clear_button = com.es.CEdev.R.id.clear_button;
    public static final int header_text = com.es.CEdev.R.id.header_text;
    public static final int message_banner = com.es.CEdev.R.id.message_banner;
    public static final int message_text = com.es.CEdev.R.id.message_text;
    public static final int search_button = com.es.CEdev.R.id.search_button;
}
