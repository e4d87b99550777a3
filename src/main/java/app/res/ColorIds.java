/*
 * Re-exposes the ids of the generated R.color class of com.es.CEdev one for one, each field named
 * exactly as its resource, so a lookup with ColorIds.x finds the same color as one with R.color.x.
 * The fields are listed alphabetically, ignoring case.
 */
package app.res;

/** Color resource ids of the stock, branch and product list screens, under the names its code uses. */
public final class ColorIds {

    public static final int bannerBackground = com.es.CEdev.R.color.bannerBackground;
    public static final int bannerForeground = com.es.CEdev.R.color.bannerForeground;
    public static final int branchBannerBackground = com.es.CEdev.R.color.branchBannerBackground;
    public static final int branchBannerButtonText = com.es.CEdev.R.color.branchBannerButtonText;
    public static final int buttonText = com.es.CEdev.R.color.buttonText;
    public static final int errorAccent = com.es.CEdev.R.color.errorAccent;
    public static final int green = com.es.CEdev.R.color.green;
    public static final int highlight_text = com.es.CEdev.R.color.highlight_text;
    public static final int orange = com.es.CEdev.R.color.orange;
    public static final int other = com.es.CEdev.R.color.other;
    public static final int rowText = com.es.CEdev.R.color.rowText;
    public static final int tabNormal = com.es.CEdev.R.color.tabNormal;
    public static final int tabSelected = com.es.CEdev.R.color.tabSelected;
    public static final int tabUnselected = com.es.CEdev.R.color.tabUnselected;
    public static final int unknown = com.es.CEdev.R.color.unknown;

    /**
     * No instance can be made outside the class, so the fields are read statically, for example
     * ContextCompat.getColor(context, ColorIds.errorAccent).
     */
    private ColorIds() {
    }
}
