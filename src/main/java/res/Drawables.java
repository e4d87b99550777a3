package res;

/** Drawable resource ids of the app, under the names its code uses. */
public final class Drawables {

    public static final int home_indicator = com.es.CEdev.R.drawable.home_indicator;

    private Drawables() {
    }
}
