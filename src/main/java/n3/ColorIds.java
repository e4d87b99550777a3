/*
 * Gives color resources of the app's generated R class a second name in this package, so code here
 * can write ColorIds.x instead of the full R path. The class holds only static int ids and needs
 * no instance.
 */
package n3;

/** Color resource ids of the scan, branch, calculator and claim list screens, under the names its code uses. */
public final class ColorIds {

    /**
     * Each field reads its value from the R.color entry of the same name. Renaming a color
     * resource means changing the right-hand side here, and renaming a field means changing every
     * caller.
     */
    public static final int banner_background = com.es.CEdev.R.color.banner_background;
    public static final int banner_foreground = com.es.CEdev.R.color.banner_foreground;
    public static final int default_background = com.es.CEdev.R.color.default_background;
    public static final int iconTint = com.es.CEdev.R.color.iconTint;
    public static final int pageNumberText = com.es.CEdev.R.color.pageNumberText;
    public static final int required_field_bullet_color = com.es.CEdev.R.color.required_field_bullet_color;
    public static final int selectedTabColor = com.es.CEdev.R.color.selectedTabColor;
    public static final int selectedTextColor = com.es.CEdev.R.color.selectedTextColor;
    public static final int tabSelectedColor = com.es.CEdev.R.color.tabSelectedColor;
    public static final int tabTextColor = com.es.CEdev.R.color.tabTextColor;
    public static final int topBarBackground = com.es.CEdev.R.color.topBarBackground;
    public static final int unselectedTabColor = com.es.CEdev.R.color.unselectedTabColor;

    /**
     * Private so the class is used only through its static fields.
     */
    private ColorIds() {
    }
}
