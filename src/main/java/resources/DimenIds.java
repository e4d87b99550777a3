package resources;

/** Dimension resource ids of the app, under the names its code uses. */
public final class DimenIds {

    public static final int formSectionTopMargin = com.es.CEdev.R.dimen.formSectionTopMargin;
    public static final int gridSpacing = com.es.CEdev.R.dimen.gridSpacing;

    private DimenIds() {
    }
}
