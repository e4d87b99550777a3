/*
 * Exposes colour resource ids under names equal to their R.color names, for the screens that
 * import this package's ColorIds rather than res.ColorIds, which holds a different set. Each field
 * only repeats the int from R, so the caller looks up the colour itself.
 */
package resources;

/** Color resource ids of the app, under the names its code uses. */
public final class ColorIds {

    public static final int alertBackground = com.es.CEdev.R.color.alertBackground;
    public static final int alertText = com.es.CEdev.R.color.alertText;
    public static final int alternateBackground = com.es.CEdev.R.color.alternateBackground;
    public static final int bannerBackground = com.es.CEdev.R.color.bannerBackground;
    public static final int bannerText = com.es.CEdev.R.color.bannerText;
    public static final int coreAccentColor = com.es.CEdev.R.color.coreAccentColor;
    /**
     * error_background, error_foreground, errorBackground and errorForeground are four distinct
     * resources. The snake-case and camel-case names are not aliases of each other, so recolouring
     * one pair leaves the other unchanged.
     */
    public static final int error_background = com.es.CEdev.R.color.error_background;
    /**
     * The error_banner and info_banner colours are likewise their own resources, apart from
     * error_background and infoBackground.
     */
    public static final int error_banner_background = com.es.CEdev.R.color.error_banner_background;
    public static final int error_banner_foreground = com.es.CEdev.R.color.error_banner_foreground;
    public static final int error_foreground = com.es.CEdev.R.color.error_foreground;
    public static final int errorBackground = com.es.CEdev.R.color.errorBackground;
    public static final int errorForeground = com.es.CEdev.R.color.errorForeground;
    public static final int guest_background = com.es.CEdev.R.color.guest_background;
    public static final int iconInactive = com.es.CEdev.R.color.iconInactive;
    public static final int info_banner_background = com.es.CEdev.R.color.info_banner_background;
    public static final int info_banner_foreground = com.es.CEdev.R.color.info_banner_foreground;
    public static final int infoBackground = com.es.CEdev.R.color.infoBackground;
    public static final int infoForeground = com.es.CEdev.R.color.infoForeground;
    public static final int labelInactive = com.es.CEdev.R.color.labelInactive;
    /**
     * message_background and message_foreground are separate from messageBackground and
     * messageTextColor.
     */
    public static final int message_background = com.es.CEdev.R.color.message_background;
    public static final int message_foreground = com.es.CEdev.R.color.message_foreground;
    public static final int messageBackground = com.es.CEdev.R.color.messageBackground;
    public static final int messageTextColor = com.es.CEdev.R.color.messageTextColor;
    public static final int price_text = com.es.CEdev.R.color.price_text;
    /**
     * primary, secondary and surface are separate from primary_count_color and
     * secondary_count_color, so each can change alone.
     */
    public static final int primary = com.es.CEdev.R.color.primary;
    public static final int primary_count_color = com.es.CEdev.R.color.primary_count_color;
    public static final int required_asterisk_color = com.es.CEdev.R.color.required_asterisk_color;
    public static final int rowText = com.es.CEdev.R.color.rowText;
    public static final int secondary = com.es.CEdev.R.color.secondary;
    public static final int secondary_count_color = com.es.CEdev.R.color.secondary_count_color;
    public static final int sessionBannerBackground = com.es.CEdev.R.color.sessionBannerBackground;
    public static final int surface = com.es.CEdev.R.color.surface;
    public static final int tab_selected = com.es.CEdev.R.color.tab_selected;
    public static final int tab_unselected = com.es.CEdev.R.color.tab_unselected;
    public static final int warningBackground = com.es.CEdev.R.color.warningBackground;
    public static final int warningForeground = com.es.CEdev.R.color.warningForeground;
    /**
     * Reads R.color.white, a different R field from R.color.WHITE in res.ColorIds.
     */
    public static final int white = com.es.CEdev.R.color.white;

    private ColorIds() {
    }
}
