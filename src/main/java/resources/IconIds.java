package resources;

/** Drawable resource ids of the app, under the names its code uses. */
public final class IconIds {

    public static final int close_icon = com.es.CEdev.R.drawable.close_icon;
    public static final int error_icon = com.es.CEdev.R.drawable.error_icon;
    public static final int info_icon = com.es.CEdev.R.drawable.info_icon;

    private IconIds() {
    }
}
