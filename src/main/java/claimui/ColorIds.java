package claimui;

/** Color resource ids of the claim retrieval screen, under the names its code uses. */
public final class ColorIds {

    public static final int error_background = com.es.CEdev.R.color.error_background;
    public static final int error_text = com.es.CEdev.R.color.error_text;
    public static final int info_background = com.es.CEdev.R.color.info_background;
    public static final int info_text = com.es.CEdev.R.color.info_text;

    private ColorIds() {
    }
}
