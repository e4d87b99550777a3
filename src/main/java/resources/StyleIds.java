package resources;

/** Style resource ids of the app, under the names its code uses. */
public final class StyleIds {

    public static final int AlertDialogTheme = com.es.CEdev.R.style.AlertDialogTheme;

    private StyleIds() {
    }
}
