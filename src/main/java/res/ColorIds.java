/*
 * Maps the app's colour resources to constants of the same names, for the screens that import this
 * package's ColorIds. Each field holds the same int id as its com.es.CEdev.R.color counterpart and
 * resolves no colour itself, so a caller still passes the id to a Context or Resources lookup to
 * get the actual colour.
 */
package res;

/** Color resource ids of the app, under the names its code uses. */
public final class ColorIds {

    /**
     * Each field name matches its resource name exactly, including case, so renaming a field
     * breaks its callers, while renaming or removing the resource breaks compilation of this
     * class.
     */
    public static final int abbey_black = com.es.CEdev.R.color.abbey_black;
    public static final int accentText = com.es.CEdev.R.color.accentText;
    public static final int background = com.es.CEdev.R.color.background;
    public static final int backorder = com.es.CEdev.R.color.backorder;
    public static final int BANNER_BACKGROUND = com.es.CEdev.R.color.BANNER_BACKGROUND;
    public static final int BLUE_OVERLAY = com.es.CEdev.R.color.BLUE_OVERLAY;
    public static final int DISABLED_TEXT = com.es.CEdev.R.color.DISABLED_TEXT;
    public static final int dropdown_background = com.es.CEdev.R.color.dropdown_background;
    public static final int ENABLED_TEXT = com.es.CEdev.R.color.ENABLED_TEXT;
    public static final int ERROR_TINT = com.es.CEdev.R.color.ERROR_TINT;
    public static final int GRAY_300 = com.es.CEdev.R.color.GRAY_300;
    /**
     * inStock, outOfStock, backorder, partial and unavailable are five separate colour resources,
     * so recolouring one stock state leaves the others unchanged.
     */
    public static final int inStock = com.es.CEdev.R.color.inStock;
    public static final int link_blue = com.es.CEdev.R.color.link_blue;
    public static final int linkText = com.es.CEdev.R.color.linkText;
    public static final int menuIconTint = com.es.CEdev.R.color.menuIconTint;
    public static final int moduleBackground = com.es.CEdev.R.color.moduleBackground;
    public static final int order_status_text = com.es.CEdev.R.color.order_status_text;
    public static final int outOfStock = com.es.CEdev.R.color.outOfStock;
    public static final int partial = com.es.CEdev.R.color.partial;
    public static final int primaryText = com.es.CEdev.R.color.primaryText;
    public static final int statusDefault = com.es.CEdev.R.color.statusDefault;
    public static final int statusHighlight = com.es.CEdev.R.color.statusHighlight;
    public static final int statusText = com.es.CEdev.R.color.statusText;
    public static final int stepSelected = com.es.CEdev.R.color.stepSelected;
    public static final int stepTextUnselected = com.es.CEdev.R.color.stepTextUnselected;
    public static final int stepUnselected = com.es.CEdev.R.color.stepUnselected;
    /**
     * The four title colours (available, default, night mode, unavailable) are each their own
     * resource, so changing one leaves the other three as they are.
     */
    public static final int titleAvailable = com.es.CEdev.R.color.titleAvailable;
    public static final int titleDefault = com.es.CEdev.R.color.titleDefault;
    public static final int titleNightMode = com.es.CEdev.R.color.titleNightMode;
    public static final int titleUnavailable = com.es.CEdev.R.color.titleUnavailable;
    public static final int toolbarAlternate = com.es.CEdev.R.color.toolbarAlternate;
    public static final int toolbarBrand = com.es.CEdev.R.color.toolbarBrand;
    public static final int unavailable = com.es.CEdev.R.color.unavailable;
    public static final int WARNING_TINT = com.es.CEdev.R.color.WARNING_TINT;
    /**
     * WHITE reads R.color.WHITE, which is a different R field from the R.color.white exposed by
     * resources.ColorIds.
     */
    public static final int WHITE = com.es.CEdev.R.color.WHITE;

    /**
     * Being private, no other class can create an instance; the class serves only as a holder of
     * static ids.
     */
    private ColorIds() {
    }
}
