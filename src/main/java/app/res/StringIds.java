/*
 * Gives each id of the generated R.string class of com.es.CEdev a field with the same name, so
 * code that imports app.res can pass StringIds.x wherever a string resource id is expected. The
 * values are ids, not text: Context.getString or Resources.getString turns one into the text for
 * the current locale, and the getString overload with format arguments fills in any placeholders.
 */
package app.res;

/** String resource ids of the stock, branch and product list screens, under the names its code uses. */
public final class StringIds {

    /**
     * The fields are listed alphabetically, ignoring case (no_stack comes before noStockLists),
     * and a new id can be placed by that rule.
     */
    public static final int accountPromptMessage = com.es.CEdev.R.string.accountPromptMessage;
    public static final int accountPromptTitle = com.es.CEdev.R.string.accountPromptTitle;
    /**
     * Ids whose names end in _format or _fmt are taken by name only here; whether their text takes
     * format arguments, and how many, is set by the string resource and not by this class.
     */
    public static final int available_quantity_format = com.es.CEdev.R.string.available_quantity_format;
    public static final int bannerLinkText = com.es.CEdev.R.string.bannerLinkText;
    public static final int bannerLoggedInText = com.es.CEdev.R.string.bannerLoggedInText;
    public static final int bannerText = com.es.CEdev.R.string.bannerText;
    public static final int branchBannerAction = com.es.CEdev.R.string.branchBannerAction;
    public static final int branchBannerText = com.es.CEdev.R.string.branchBannerText;
    public static final int branchCardTitleDescription = com.es.CEdev.R.string.branchCardTitleDescription;
    public static final int branchCardTitlePrefix = com.es.CEdev.R.string.branchCardTitlePrefix;
    public static final int branchCardTitleSuffix = com.es.CEdev.R.string.branchCardTitleSuffix;
    public static final int cannot_search_title = com.es.CEdev.R.string.cannot_search_title;
    public static final int currentBranchTabFormat = com.es.CEdev.R.string.currentBranchTabFormat;
    public static final int currentBranchTabValue = com.es.CEdev.R.string.currentBranchTabValue;
    public static final int heilermodel_fmt = com.es.CEdev.R.string.heilermodel_fmt;
    public static final int heilermodelcoil_fmt = com.es.CEdev.R.string.heilermodelcoil_fmt;
    public static final int heilermodelfurnace_fmt = com.es.CEdev.R.string.heilermodelfurnace_fmt;
    public static final int heilermodelpackage_fmt = com.es.CEdev.R.string.heilermodelpackage_fmt;
    /**
     * highlightColor is a string resource, as is special_order_color below, not a color resource,
     * so its value is read with getString; getColor does not apply to these ids.
     */
    public static final int highlightColor = com.es.CEdev.R.string.highlightColor;
    public static final int nearestBranchTab = com.es.CEdev.R.string.nearestBranchTab;
    /**
     * Every name here, snake_case or camelCase, matches its resource name exactly, so R.string.x
     * and StringIds.x always refer to the same entry.
     */
    public static final int no_stack = com.es.CEdev.R.string.no_stack;
    public static final int noStockLists = com.es.CEdev.R.string.noStockLists;
    public static final int note_format = com.es.CEdev.R.string.note_format;
    public static final int order_no_status = com.es.CEdev.R.string.order_no_status;
    public static final int parts_not_found = com.es.CEdev.R.string.parts_not_found;
    public static final int parts_request_error = com.es.CEdev.R.string.parts_request_error;
    public static final int product_results_local = com.es.CEdev.R.string.product_results_local;
    public static final int product_results_other = com.es.CEdev.R.string.product_results_other;
    public static final int product_results_regional = com.es.CEdev.R.string.product_results_regional;
    public static final int product_results_stock = com.es.CEdev.R.string.product_results_stock;
    public static final int quantity_label = com.es.CEdev.R.string.quantity_label;
    public static final int quantity_label_customer = com.es.CEdev.R.string.quantity_label_customer;
    public static final int replenishmentTitle = com.es.CEdev.R.string.replenishmentTitle;
    public static final int retry = com.es.CEdev.R.string.retry;
    public static final int rowIconDescription = com.es.CEdev.R.string.rowIconDescription;
    public static final int rowNameDescription = com.es.CEdev.R.string.rowNameDescription;
    public static final int search_error_message = com.es.CEdev.R.string.search_error_message;
    public static final int search_hint = com.es.CEdev.R.string.search_hint;
    public static final int secondTabDescription = com.es.CEdev.R.string.secondTabDescription;
    public static final int sign_in_required_message = com.es.CEdev.R.string.sign_in_required_message;
    public static final int special_order = com.es.CEdev.R.string.special_order;
    public static final int special_order_color = com.es.CEdev.R.string.special_order_color;
    public static final int stack = com.es.CEdev.R.string.stack;
    public static final int stockListErrorMessage = com.es.CEdev.R.string.stockListErrorMessage;
    public static final int stockListTitle = com.es.CEdev.R.string.stockListTitle;
    public static final int supersedes_request_error = com.es.CEdev.R.string.supersedes_request_error;
    public static final int unreadCountCategory = com.es.CEdev.R.string.unreadCountCategory;
    public static final int viewproduct = com.es.CEdev.R.string.viewproduct;

    /**
     * The private constructor leaves only the static fields for use, because no instance can be
     * made outside this class.
     */
    private StringIds() {
    }
}
