package res;

/** Drawable resource ids of the app, under the names its code uses. */
public final class ImageRes {

    public static final int fullScreenOverlay = com.es.CEdev.R.drawable.full_screen_overlay;

    private ImageRes() {
    }
}
