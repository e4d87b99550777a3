/*
 * Exposes string resource ids under names equal to their R.string names. There are two groups:
 * four accessibility labels named after the dialog parts (title, subtitle, action, highlighted
 * action), and the dalratro pickup and QR strings. Each field only repeats the R int, so the
 * caller fetches the text itself.
 */
package resources;

/** String resource ids of the app, under the names its code uses. */
public final class Strings {

    public static final int accessibility_dialog_action = com.es.CEdev.R.string.accessibility_dialog_action;
    public static final int accessibility_dialog_highlighted_action = com.es.CEdev.R.string.accessibility_dialog_highlighted_action;
    public static final int accessibility_dialog_subtitle = com.es.CEdev.R.string.accessibility_dialog_subtitle;
    public static final int accessibility_dialog_title = com.es.CEdev.R.string.accessibility_dialog_title;
    /**
     * The out-of-range group has four separate strings: title, description, highlighted action and
     * regular action.
     */
    public static final int dalratro_pickup_dialog_out_of_range_description = com.es.CEdev.R.string.dalratro_pickup_dialog_out_of_range_description;
    public static final int dalratro_pickup_dialog_out_of_range_highlighted = com.es.CEdev.R.string.dalratro_pickup_dialog_out_of_range_highlighted;
    public static final int dalratro_pickup_dialog_out_of_range_regular_action = com.es.CEdev.R.string.dalratro_pickup_dialog_out_of_range_regular_action;
    public static final int dalratro_pickup_dialog_out_of_range_title = com.es.CEdev.R.string.dalratro_pickup_dialog_out_of_range_title;
    /**
     * The user-not-allowed group has a title plus a plain and a highlighted action, and the
     * web-only title is its own resource apart from that title.
     */
    public static final int dalratro_pickup_dialog_user_not_allowed_action = com.es.CEdev.R.string.dalratro_pickup_dialog_user_not_allowed_action;
    public static final int dalratro_pickup_dialog_user_not_allowed_action_highlighted = com.es.CEdev.R.string.dalratro_pickup_dialog_user_not_allowed_action_highlighted;
    public static final int dalratro_pickup_dialog_user_not_allowed_title = com.es.CEdev.R.string.dalratro_pickup_dialog_user_not_allowed_title;
    public static final int dalratro_pickup_dialog_web_only_user_not_allowed_title = com.es.CEdev.R.string.dalratro_pickup_dialog_web_only_user_not_allowed_title;
    public static final int dalratro_pickup_order_no_check_in_allowed = com.es.CEdev.R.string.dalratro_pickup_order_no_check_in_allowed;
    /**
     * The _with_branch variant is a separate string from the plain one; neither is derived from
     * the other.
     */
    public static final int dalratro_pickup_order_no_check_in_allowed_with_branch = com.es.CEdev.R.string.dalratro_pickup_order_no_check_in_allowed_with_branch;
    /**
     * These two strings share the dalratro_qr prefix with the dialog_dalratro_qr_ticket layout in
     * Layouts.
     */
    public static final int dalratro_qr_po_number = com.es.CEdev.R.string.dalratro_qr_po_number;
    public static final int dalratro_qr_ticket_number = com.es.CEdev.R.string.dalratro_qr_ticket_number;

    private Strings() {
    }
}
