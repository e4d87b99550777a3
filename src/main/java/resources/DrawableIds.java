/*
 * Names the drawable resources used by the screens that import this package's DrawableIds. Some
 * names equal the resource name (ic_alert, status_icon), and others are camel case for snake-case
 * files (closeIcon for close_icon). Each field only repeats the R.drawable int. Several images
 * exist as more than one resource under different names, so choosing a constant chooses one
 * specific file.
 */
package resources;

/** Drawable resource ids of the app, under the names its code uses. */
public final class DrawableIds {

    /**
     * Same id as backArrow in res.DrawableIds, since both read R.drawable.back_arrow.
     */
    public static final int backArrow = com.es.CEdev.R.drawable.back_arrow;
    public static final int bannerPlaceholder = com.es.CEdev.R.drawable.banner_placeholder;
    /**
     * closeIcon (close_icon) and ic_close are two different drawables. close_icon is also exposed
     * as resources.IconIds.close_icon and res.IconIds.CLOSE_ICON.
     */
    public static final int closeIcon = com.es.CEdev.R.drawable.close_icon;
    /**
     * collapsedIcon/expandedIcon and ic_collapse/ic_expand read two separate pairs of drawables.
     */
    public static final int collapsedIcon = com.es.CEdev.R.drawable.collapsed_icon;
    /**
     * The plain border and its _error variant are separate drawables, so each keeps its own look.
     */
    public static final int edit_text_border = com.es.CEdev.R.drawable.edit_text_border;
    public static final int edit_text_border_error = com.es.CEdev.R.drawable.edit_text_border_error;
    public static final int expandedIcon = com.es.CEdev.R.drawable.expanded_icon;
    /**
     * flashOffIcon, flashOnIcon, iconFlashlightOff and iconFlashlightOn read four different
     * drawables.
     */
    public static final int flashOffIcon = com.es.CEdev.R.drawable.flash_off_icon;
    public static final int flashOnIcon = com.es.CEdev.R.drawable.flash_on_icon;
    public static final int ic_alert = com.es.CEdev.R.drawable.ic_alert;
    public static final int ic_close = com.es.CEdev.R.drawable.ic_close;
    public static final int ic_collapse = com.es.CEdev.R.drawable.ic_collapse;
    public static final int ic_dismiss = com.es.CEdev.R.drawable.ic_dismiss;
    public static final int ic_error = com.es.CEdev.R.drawable.ic_error;
    public static final int ic_expand = com.es.CEdev.R.drawable.ic_expand;
    public static final int ic_info = com.es.CEdev.R.drawable.ic_info;
    public static final int icClaimSettings = com.es.CEdev.R.drawable.ic_claim_settings;
    public static final int icEntitlement = com.es.CEdev.R.drawable.ic_entitlement;
    public static final int icImportClaim = com.es.CEdev.R.drawable.ic_import_claim;
    public static final int iconAhri = com.es.CEdev.R.drawable.icon_ahri;
    public static final int iconBranchLookup = com.es.CEdev.R.drawable.icon_branch_lookup;
    public static final int iconCalculators = com.es.CEdev.R.drawable.icon_calculators;
    public static final int iconDocuments = com.es.CEdev.R.drawable.icon_documents;
    public static final int iconExpressOrder = com.es.CEdev.R.drawable.icon_express_order;
    public static final int iconFlashlightOff = com.es.CEdev.R.drawable.icon_flashlight_off;
    public static final int iconFlashlightOn = com.es.CEdev.R.drawable.icon_flashlight_on;
    public static final int iconPartsList = com.es.CEdev.R.drawable.icon_parts_list;
    public static final int iconProduct = com.es.CEdev.R.drawable.icon_product;
    public static final int iconShop = com.es.CEdev.R.drawable.icon_shop;
    public static final int iconStocks = com.es.CEdev.R.drawable.icon_stocks;
    public static final int iconSupport = com.es.CEdev.R.drawable.icon_support;
    public static final int iconSupportRequest = com.es.CEdev.R.drawable.icon_support_request;
    public static final int iconToolsPage = com.es.CEdev.R.drawable.icon_tools_page;
    public static final int iconWarranty = com.es.CEdev.R.drawable.icon_warranty;
    public static final int icPartsSearch = com.es.CEdev.R.drawable.ic_parts_search;
    public static final int icStartClaim = com.es.CEdev.R.drawable.ic_start_claim;
    public static final int icViewClaim = com.es.CEdev.R.drawable.ic_view_claim;
    public static final int icWarrantyClaims = com.es.CEdev.R.drawable.ic_warranty_claims;
    /**
     * info, infoIcon and ic_info are three different drawables; info_icon is also exposed as
     * resources.IconIds.info_icon.
     */
    public static final int info = com.es.CEdev.R.drawable.info;
    public static final int infoIcon = com.es.CEdev.R.drawable.info_icon;
    public static final int status_icon = com.es.CEdev.R.drawable.status_icon;
    /**
     * toggleOff and toggleOn are separate images, one for each state.
     */
    public static final int toggleOff = com.es.CEdev.R.drawable.toggle_off;
    public static final int toggleOn = com.es.CEdev.R.drawable.toggle_on;

    /**
     * Being private, no other class can create an instance; the class only holds static ids.
     */
    private DrawableIds() {
    }
}
