/*
 * Names ten drawable resources in upper snake case; each constant holds the id of the lower
 * snake-case drawable spelled with the same words.
 */
package res;

/** Drawable resource ids of the app, under the names its code uses. */
public final class IconIds {

    public static final int ACTION_DELETE_FILLED = com.es.CEdev.R.drawable.action_delete_filled;
    public static final int ACTION_INFO = com.es.CEdev.R.drawable.action_info;
    public static final int BANNER_ICON = com.es.CEdev.R.drawable.banner_icon;
    /**
     * CLOSE_ICON and ERROR_ICON read the same R.drawable entries as close_icon and error_icon in
     * resources.IconIds, so both classes yield equal ids.
     */
    public static final int CLOSE_ICON = com.es.CEdev.R.drawable.close_icon;
    public static final int ERROR_ICON = com.es.CEdev.R.drawable.error_icon;
    public static final int SAVE_BUTTON_DISABLED_BACKGROUND = com.es.CEdev.R.drawable.save_button_disabled_background;
    public static final int SAVE_BUTTON_ENABLED_BACKGROUND = com.es.CEdev.R.drawable.save_button_enabled_background;
    public static final int SUCCESS_ICON = com.es.CEdev.R.drawable.success_icon;
    public static final int TAB_STATUS_EMPTY = com.es.CEdev.R.drawable.tab_status_empty;
    public static final int TAB_STATUS_INCOMPLETE = com.es.CEdev.R.drawable.tab_status_incomplete;

    private IconIds() {
    }
}
