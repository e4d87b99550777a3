/*
 * Gives layout resources of the app's generated R class shorter names in this package, for the
 * code that imports it to pass to layout inflation. The class holds only static int ids that are
 * read directly; no instance is needed.
 */
package n3;

/** Layout resources (R.layout) inflated by the screens and view holders that import this class. */
public final class LayoutIds {

    public static final int branch_map_view_layout = com.es.CEdev.R.layout.branch_map_view_layout;
    public static final int branch_tabs_layout = com.es.CEdev.R.layout.branch_tabs_layout;
    /**
     * Camel-case fields map to snake_case resource names: dailyGiveaway reads
     * R.layout.daily_giveaway and ptCalculator reads R.layout.pt_calculator. To trace where a
     * layout is used, search by both the field name and the resource name.
     */
    public static final int dailyGiveaway = com.es.CEdev.R.layout.daily_giveaway;
    public static final int documentViewing = com.es.CEdev.R.layout.document_viewing;
    public static final int fragment_product_specs = com.es.CEdev.R.layout.fragment_product_specs;
    public static final int fragment_products_associated = com.es.CEdev.R.layout.fragment_products_associated;
    public static final int fragment_scan_confirmation = com.es.CEdev.R.layout.fragment_scan_confirmation;
    public static final int fragment_truck_manual_pick = com.es.CEdev.R.layout.fragment_truck_manual_pick;
    public static final int fragmentScanTruckJobInformation = com.es.CEdev.R.layout.fragment_scan_truck_job_information;
    public static final int fragmentViewClaims = com.es.CEdev.R.layout.fragment_view_claims;
    public static final int fragmentWebView = com.es.CEdev.R.layout.fragment_web_view;
    public static final int item_product_spec = com.es.CEdev.R.layout.item_product_spec;
    public static final int ptCalculator = com.es.CEdev.R.layout.pt_calculator;
    public static final int ptCalculatorRefrigerantDetails = com.es.CEdev.R.layout.pt_calculator_refrigerant_details;
    public static final int tab_item_layout = com.es.CEdev.R.layout.tab_item_layout;
}
