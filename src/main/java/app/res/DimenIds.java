package app.res;

/** Dimension resource ids of the stock, branch and product list screens, under the names its code uses. */
public final class DimenIds {

    public static final int rowLogoSize = com.es.CEdev.R.dimen.rowLogoSize;
    public static final int rowNameWidth = com.es.CEdev.R.dimen.rowNameWidth;
    public static final int rowSpacerMargin = com.es.CEdev.R.dimen.rowSpacerMargin;
    public static final int rowSpacerWidth = com.es.CEdev.R.dimen.rowSpacerWidth;
    public static final int rowStatusIconSize = com.es.CEdev.R.dimen.rowStatusIconSize;

    private DimenIds() {
    }
}
