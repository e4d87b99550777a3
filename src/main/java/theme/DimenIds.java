package theme;

/** Dimension resource ids of the themed spinner rows, under the names its code uses. */
public final class DimenIds {

    public static final int spinnerPaddingEndBottom = com.es.CEdev.R.dimen.spinnerPaddingEndBottom;
    public static final int spinnerPaddingStart = com.es.CEdev.R.dimen.spinnerPaddingStart;
    public static final int spinnerPaddingTop = com.es.CEdev.R.dimen.spinnerPaddingTop;
    public static final int spinnerTextSize = com.es.CEdev.R.dimen.spinnerTextSize;

    private DimenIds() {
    }
}
