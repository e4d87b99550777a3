/*
 * Copies each id from the generated R.layout class of com.es.CEdev into a field, so inflating code
 * can pass LayoutIds.x to a LayoutInflater in place of the R id.
 */
package app.res;

/** Layout resources (R.layout) inflated by the screens and view holders that import this class. */
public final class LayoutIds {

    /**
     * branchTab and stockListRow are camel-case names for the layouts branch_tab and
     * stock_list_row; every other field keeps its resource name unchanged.
     */
    public static final int branchTab = com.es.CEdev.R.layout.branch_tab;
    public static final int component_view = com.es.CEdev.R.layout.component_view;
    public static final int item_ahri_matchup = com.es.CEdev.R.layout.item_ahri_matchup;
    public static final int item_express_order = com.es.CEdev.R.layout.item_express_order;
    public static final int item_filter_search = com.es.CEdev.R.layout.item_filter_search;
    public static final int item_product_search = com.es.CEdev.R.layout.item_product_search;
    public static final int item_ror_completed = com.es.CEdev.R.layout.item_ror_completed;
    public static final int item_search_result = com.es.CEdev.R.layout.item_search_result;
    public static final int item_special_instructions = com.es.CEdev.R.layout.item_special_instructions;
    public static final int stockListRow = com.es.CEdev.R.layout.stock_list_row;
}
