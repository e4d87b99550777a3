package res;

/** Boolean resource ids of the app, under the names its code uses. */
public final class BoolIds {

    public static final int alwaysShowImages = com.es.CEdev.R.bool.alwaysShowImages;

    private BoolIds() {
    }
}
