/*
 * Collects the layout resource ids that screens, dialogs and list rows inflate. Names come in
 * camel, lower snake and upper snake case. Each constant holds the same int as the R.layout entry
 * on its right, and its name differs from the file name only in case and underscores:
 * activityBaseMenu stands for activity_base_menu, and ONBOARDING stands for onboarding.
 */
package res;

/** Layout resources (R.layout) inflated by the screens and view holders that import this class. */
public final class LayoutIds {

    public static final int activityBaseMenu = com.es.CEdev.R.layout.activity_base_menu;
    /**
     * claim_in_progress_item, claim_item and claim_request_item are separate row layouts, so
     * editing one leaves the other two rows and the claim_status_header unchanged.
     */
    public static final int claim_in_progress_item = com.es.CEdev.R.layout.claim_in_progress_item;
    public static final int claim_item = com.es.CEdev.R.layout.claim_item;
    public static final int claim_request_item = com.es.CEdev.R.layout.claim_request_item;
    public static final int claim_status_header = com.es.CEdev.R.layout.claim_status_header;
    public static final int express_order_item = com.es.CEdev.R.layout.express_order_item;
    public static final int fragment_billboard = com.es.CEdev.R.layout.fragment_billboard;
    public static final int fragment_branch_details = com.es.CEdev.R.layout.fragment_branch_details;
    public static final int fragment_claim_tab_general = com.es.CEdev.R.layout.fragment_claim_tab_general;
    /**
     * FRAGMENT_CLAIMS_TAB (fragment_claims_tab) and fragment_claim_tab_general point to different
     * layouts despite their similar names.
     */
    public static final int FRAGMENT_CLAIMS_TAB = com.es.CEdev.R.layout.fragment_claims_tab;
    public static final int fragment_contractor_assist_debug = com.es.CEdev.R.layout.fragment_contractor_assist_debug;
    public static final int fragment_daily_giveaway_coming_soon = com.es.CEdev.R.layout.fragment_daily_giveaway_coming_soon;
    /**
     * fragment_daily_giveaway_prize (singular) and fragmentDailyGiveawayPrizes below (plural,
     * fragment_daily_giveaway_prizes) are two distinct layouts, so choosing the wrong constant
     * inflates the other screen.
     */
    public static final int fragment_daily_giveaway_prize = com.es.CEdev.R.layout.fragment_daily_giveaway_prize;
    public static final int fragment_daily_giveaway_statistic = com.es.CEdev.R.layout.fragment_daily_giveaway_statistic;
    public static final int fragment_express_order_review = com.es.CEdev.R.layout.fragment_express_order_review;
    public static final int fragment_onboarding_page = com.es.CEdev.R.layout.fragment_onboarding_page;
    public static final int fragment_order_notification_settings = com.es.CEdev.R.layout.fragment_order_notification_settings;
    public static final int fragment_truck_list = com.es.CEdev.R.layout.fragment_truck_list;
    public static final int fragment_truck_list_usage = com.es.CEdev.R.layout.fragment_truck_list_usage;
    public static final int fragmentDailyGiveawayPrizes = com.es.CEdev.R.layout.fragment_daily_giveaway_prizes;
    public static final int fragmentSettings = com.es.CEdev.R.layout.fragment_settings;
    public static final int fragmentTruckCompletedShoppingList = com.es.CEdev.R.layout.fragment_truck_completed_shopping_list;
    public static final int iconListRow = com.es.CEdev.R.layout.icon_list_row;
    public static final int infoDialog = com.es.CEdev.R.layout.info_dialog;
    public static final int itemFeatureFlag = com.es.CEdev.R.layout.item_feature_flag;
    public static final int LISTING_ROW_COMPACT = com.es.CEdev.R.layout.listing_row_compact;
    public static final int memberLeaderRow = com.es.CEdev.R.layout.member_leader_row;
    public static final int notificationItem = com.es.CEdev.R.layout.notification_item;
    public static final int notificationsDialog = com.es.CEdev.R.layout.notifications_dialog;
    public static final int ONBOARDING = com.es.CEdev.R.layout.onboarding;
    public static final int order_tag_item = com.es.CEdev.R.layout.order_tag_item;
    public static final int pastWinnerRow = com.es.CEdev.R.layout.past_winner_row;
    /**
     * progressStepItem and progressSteps read two different layouts, progress_step_item and
     * progress_steps.
     */
    public static final int progressStepItem = com.es.CEdev.R.layout.progress_step_item;
    public static final int progressSteps = com.es.CEdev.R.layout.progress_steps;
    public static final int rankedLeaderRow = com.es.CEdev.R.layout.ranked_leader_row;
    public static final int SUBMIT_RESPONSE_DIALOG = com.es.CEdev.R.layout.submit_response_dialog;
    public static final int suggestionRow = com.es.CEdev.R.layout.suggestion_row;
    /**
     * TAB_ITEM reads tab_item, while view_tab_item further down reads the separate layout
     * view_tab_item.
     */
    public static final int TAB_ITEM = com.es.CEdev.R.layout.tab_item;
    /**
     * Four tutorial constants use upper snake case, while tutorial_serial_number keeps the
     * resource's own name; all five point to distinct layouts.
     */
    public static final int TUTORIAL_SAVE = com.es.CEdev.R.layout.tutorial_save;
    public static final int tutorial_serial_number = com.es.CEdev.R.layout.tutorial_serial_number;
    public static final int TUTORIAL_SUBMIT = com.es.CEdev.R.layout.tutorial_submit;
    public static final int TUTORIAL_TABS = com.es.CEdev.R.layout.tutorial_tabs;
    public static final int TUTORIAL_TRANSFER = com.es.CEdev.R.layout.tutorial_transfer;
    /**
     * typeaheadRow and typeaheadSearchAll are separate layouts, typeahead_row and
     * typeahead_search_all.
     */
    public static final int typeaheadRow = com.es.CEdev.R.layout.typeahead_row;
    public static final int typeaheadSearchAll = com.es.CEdev.R.layout.typeahead_search_all;
    public static final int view_tab_item = com.es.CEdev.R.layout.view_tab_item;
    public static final int winnerPopup = com.es.CEdev.R.layout.winner_popup;
}
