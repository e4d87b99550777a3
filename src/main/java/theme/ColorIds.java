package theme;

/** Color resource ids of the themed spinner rows, under the names its code uses. */
public final class ColorIds {

    public static final int dropdownBackground = com.es.CEdev.R.color.dropdownBackground;
    public static final int dropdownText = com.es.CEdev.R.color.dropdownText;
    public static final int spinnerText = com.es.CEdev.R.color.spinnerText;

    private ColorIds() {
    }
}
