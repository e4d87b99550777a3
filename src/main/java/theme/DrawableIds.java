package theme;

/** Drawable resource ids of the themed spinner rows, under the names its code uses. */
public final class DrawableIds {

    public static final int spinnerEndIcon = com.es.CEdev.R.drawable.spinner_end_icon;

    private DrawableIds() {
    }
}
