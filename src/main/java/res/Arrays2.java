package res;

/** String-array resource ids of the app, under the names its code uses. */
public final class Arrays2 {

    public static final int environment_names = com.es.CEdev.R.array.environment_names;
    public static final int languages = com.es.CEdev.R.array.languages;
    public static final int markets = com.es.CEdev.R.array.markets;
    public static final int mode_names = com.es.CEdev.R.array.mode_names;
    public static final int warranty_types = com.es.CEdev.R.array.warranty_types;

    private Arrays2() {
    }
}
