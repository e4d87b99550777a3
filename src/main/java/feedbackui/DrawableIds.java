package feedbackui;

/** Drawable resource ids of the app feedback dialog, under the names its code uses. */
public final class DrawableIds {

    public static final int dialog_background = com.es.CEdev.R.drawable.dialog_background;

    private DrawableIds() {
    }
}
