/*
 * Gives drawable resources constant names for the screens that import this package's DrawableIds.
 * Each field holds the same int id as the R entry on its right. Camel-case and upper-case names
 * stand for lower snake-case resources, so backArrow reads back_arrow and SPLASH reads splash,
 * while names like active_branch_action repeat the resource name as is.
 */
package res;

/** Drawable resource ids of the app, under the names its code uses (two of them name colours). */
public final class DrawableIds {

    public static final int active_bar = com.es.CEdev.R.color.active_bar;
    public static final int active_branch_action = com.es.CEdev.R.drawable.active_branch_action;
    /**
     * Holds the same id as backArrow in resources.DrawableIds, since both read
     * R.drawable.back_arrow, so replacing that drawable changes what both constants show.
     */
    public static final int backArrow = com.es.CEdev.R.drawable.back_arrow;
    public static final int billboard_placeholder = com.es.CEdev.R.drawable.billboard_placeholder;
    /**
     * The bonus, giveaway, step and valid/invalid states each come as two separate drawables, so
     * restyling one state of a pair leaves its partner unchanged.
     */
    public static final int bonusDisabledIcon = com.es.CEdev.R.drawable.bonus_disabled_icon;
    public static final int bonusEnabledIcon = com.es.CEdev.R.drawable.bonus_enabled_icon;
    public static final int button_dark = com.es.CEdev.R.color.button_dark;
    public static final int dropdownArrow = com.es.CEdev.R.drawable.dropdown_arrow;
    public static final int flashLightOff = com.es.CEdev.R.drawable.flash_light_off;
    public static final int giveawayActive = com.es.CEdev.R.drawable.giveaway_active;
    public static final int giveawayInactive = com.es.CEdev.R.drawable.giveaway_inactive;
    /**
     * homeUpArrow and homeUpArrowCompat read two distinct drawables, home_up_arrow and
     * home_up_arrow_compat, and ic_back is yet another back image besides backArrow.
     */
    public static final int homeUpArrow = com.es.CEdev.R.drawable.home_up_arrow;
    public static final int homeUpArrowCompat = com.es.CEdev.R.drawable.home_up_arrow_compat;
    public static final int ic_back = com.es.CEdev.R.drawable.ic_back;
    public static final int ic_check_accent_24dp = com.es.CEdev.R.drawable.ic_check_accent_24dp;
    public static final int ic_claim_approved = com.es.CEdev.R.drawable.ic_claim_approved;
    public static final int ic_claim_attention = com.es.CEdev.R.drawable.ic_claim_attention;
    public static final int ic_claim_saved = com.es.CEdev.R.drawable.ic_claim_saved;
    public static final int ic_claim_shared = com.es.CEdev.R.drawable.ic_claim_shared;
    public static final int invalidBackground = com.es.CEdev.R.drawable.invalid_background;
    public static final int logoAlternate = com.es.CEdev.R.drawable.logo_alternate;
    public static final int logoBrand = com.es.CEdev.R.drawable.logo_brand;
    /**
     * The three onboarding images are separate resources named intro, second and third, in that
     * order.
     */
    public static final int onboardingIntro = com.es.CEdev.R.drawable.onboarding_intro;
    public static final int onboardingSecond = com.es.CEdev.R.drawable.onboarding_second;
    public static final int onboardingThird = com.es.CEdev.R.drawable.onboarding_third;
    public static final int raldalixOverlay = com.es.CEdev.R.drawable.raldalix_overlay;
    public static final int select_branch_action = com.es.CEdev.R.drawable.select_branch_action;
    public static final int spinnerBackground = com.es.CEdev.R.drawable.spinner_background;
    public static final int SPLASH = com.es.CEdev.R.drawable.splash;
    public static final int stepSelectedBackground = com.es.CEdev.R.drawable.step_selected_background;
    public static final int stepUnselectedBackground = com.es.CEdev.R.drawable.step_unselected_background;
    public static final int validBackground = com.es.CEdev.R.drawable.valid_background;
    public static final int ZIP_IMAGE = com.es.CEdev.R.drawable.zip_image;

    /**
     * Being private, no other class can create an instance; the class only holds static ids.
     */
    private DrawableIds() {
    }
}
