package claimui;

/** Drawable resource ids of the claim retrieval screen, under the names its code uses. */
public final class IconIds {

    public static final int ic_banner = com.es.CEdev.R.drawable.ic_banner;
    public static final int ic_close = com.es.CEdev.R.drawable.ic_close;

    private IconIds() {
    }
}
