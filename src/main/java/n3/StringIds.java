/*
 * Gives string resources of the app's generated R class names in this package, so callers write
 * StringIds.x when they fetch text. Each field copies the id of one R.string entry. The text
 * itself lives in the string resources, so wording and translations can change without touching
 * this class, which only holds static ids.
 */
package n3;

/** String resource ids of the scan, branch, calculator and claim list screens, under the names its code uses. */
public final class StringIds {

    /**
     * Snake_case and camelCase fields alike keep the exact resource names, so each field name
     * equals the R.string key it reads.
     */
    public static final int account_action = com.es.CEdev.R.string.account_action;
    public static final int added_to_list = com.es.CEdev.R.string.added_to_list;
    /**
     * Whether addressFormat takes format arguments is decided by its string resource, not by this
     * id.
     */
    public static final int addressFormat = com.es.CEdev.R.string.addressFormat;
    public static final int addressLookupFailed = com.es.CEdev.R.string.addressLookupFailed;
    public static final int below_max_message = com.es.CEdev.R.string.below_max_message;
    public static final int cancel = com.es.CEdev.R.string.cancel;
    /**
     * firstTabTitle and secondTabTitle name tabs by position. Reordering tabs does not change
     * which text each id selects.
     */
    public static final int firstTabTitle = com.es.CEdev.R.string.firstTabTitle;
    public static final int invalid_shopping_lists_header = com.es.CEdev.R.string.invalid_shopping_lists_header;
    public static final int item_not_found = com.es.CEdev.R.string.item_not_found;
    public static final int job_quantity_label = com.es.CEdev.R.string.job_quantity_label;
    public static final int jobNameRequiredMessage = com.es.CEdev.R.string.jobNameRequiredMessage;
    public static final int jobNameRequiredTitle = com.es.CEdev.R.string.jobNameRequiredTitle;
    public static final int jobSaveFailed = com.es.CEdev.R.string.jobSaveFailed;
    public static final int lookupTabDescription = com.es.CEdev.R.string.lookupTabDescription;
    public static final int lookupTabTitle = com.es.CEdev.R.string.lookupTabTitle;
    public static final int manual_pick_quantity_label = com.es.CEdev.R.string.manual_pick_quantity_label;
    public static final int mapTabDescription = com.es.CEdev.R.string.mapTabDescription;
    public static final int mapTabTitle = com.es.CEdev.R.string.mapTabTitle;
    public static final int no_items_found = com.es.CEdev.R.string.no_items_found;
    public static final int none_added = com.es.CEdev.R.string.none_added;
    public static final int not_updated_message = com.es.CEdev.R.string.not_updated_message;
    public static final int offline_error = com.es.CEdev.R.string.offline_error;
    public static final int pack_label = com.es.CEdev.R.string.pack_label;
    public static final int report_specs = com.es.CEdev.R.string.report_specs;
    public static final int required_field_bullet = com.es.CEdev.R.string.required_field_bullet;
    public static final int retry = com.es.CEdev.R.string.retry;
    public static final int scan_job_submit_error = com.es.CEdev.R.string.scan_job_submit_error;
    public static final int searchClaimsHint = com.es.CEdev.R.string.searchClaimsHint;
    public static final int secondTabTitle = com.es.CEdev.R.string.secondTabTitle;
    public static final int select_product_title = com.es.CEdev.R.string.select_product_title;
    public static final int selectBranchPrompt = com.es.CEdev.R.string.selectBranchPrompt;
    public static final int selectRefrigerantTitle = com.es.CEdev.R.string.selectRefrigerantTitle;
    public static final int stock_list_error = com.es.CEdev.R.string.stock_list_error;
    public static final int subcoolTabTitle = com.es.CEdev.R.string.subcoolTabTitle;
    public static final int submit_report = com.es.CEdev.R.string.submit_report;
    public static final int superheatTabTitle = com.es.CEdev.R.string.superheatTabTitle;
    public static final int tabDescriptionSuffix = com.es.CEdev.R.string.tabDescriptionSuffix;
    public static final int update_failed = com.es.CEdev.R.string.update_failed;
    /**
     * Removing a field here breaks compilation of every class that reads it, even when the
     * resource itself stays.
     */
    public static final int valid_shopping_lists_header = com.es.CEdev.R.string.valid_shopping_lists_header;

    /**
     * Private so StringIds is used only through its static fields.
     */
    private StringIds() {
    }
}
