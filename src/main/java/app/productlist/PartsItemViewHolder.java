/*
 * Shows one parts-list row (criteria key, brand and description, stock, price) in a RecyclerView
 * and opens the parts detail screen on tap. bind points the row at a PartsDataHolder, drops the
 * subscriptions left from the previous binding and subscribes the two listener fields to the
 * holder's inventory and pricing objects. Those listeners call showInventory and showPricing,
 * which fill in and reveal the stock and price views that the constructor hid. onClick checks
 * connectivity before requesting the part list and starting SearchDetailFragmentActivity with the
 * record's keys.
 */
package app.productlist;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contractor.BranchRepository;
import app.contractor.ContractorAssistController;
import app.contractor.PartsListController;
import app.contractor.ProductDetailController;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.Utility;
import app.locator.ServiceLocator;
import network.ConnectivityService;
import app.brivino.PartsDataHolder;
import app.res.ColorIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.presentation.activity.SearchDetailFragmentActivity;

import rx.Subscription;

public class PartsItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    TextView brandView;
    TextView modelView;
    TextView stockView;
    TextView priceView;
    /**
     * Raw value from the last inventory emission, stored even when it is null.
     */
    Object data;
    String criteriaKey;
    /**
     * Last non-null inventory, cast by showInventory.
     */
    DataInventory inventory;
    /**
     * Set by the constructor and replaced in bind; showInventory and onClick read through it, so
     * they always use the most recently bound record.
     */
    public PartsDataHolder holder;
    private Context context;
    /**
     * Kept so bind can cancel the previous record's subscriptions before subscribing to a new one;
     * otherwise a recycled row would keep redrawing for the item it showed before.
     */
    private Subscription inventorySub;
    private Subscription pricingSub;
    private ContractorAssistController sessionManager;
    private rx.functions.Action1<Object> inventoryListener = new rx.functions.Action1<Object>()
    {
        @Override
        public void call(Object value)
        {
            data = value;
            showInventory(value);
        }
    };

    private rx.functions.Action1<Object> pricingListener = new rx.functions.Action1<Object>()
    {
        @Override
        public void call(Object value)
        {
            showPricing(value);
        }
    };

    /**
     * Looks up the row's views and sets their fonts; stock and price start as GONE and appear only
     * once showInventory or showPricing gets a non-null value.
     */
    public PartsItemViewHolder(View view, PartsDataHolder part, final String toggle, final Context context)
    {
        super(view);
        this.context = context;

        holder = part;

        ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);
        sessionManager = ServiceLocator.get(ContractorAssistController.class);
        brandView = (TextView) view.findViewById(ViewIds.productBrand);
        modelView = (TextView) view.findViewById(ViewIds.productModel);
        stockView = (TextView) view.findViewById(ViewIds.searchPartsLabel);
        stockView.setVisibility(View.GONE);
        priceView = (TextView) view.findViewById(ViewIds.productPrice);
        priceView.setVisibility(View.GONE);
        modelView.setTypeface(FontLoader.getBoldFontDefault(context));
        brandView.setTypeface(FontLoader.getRegularFont(context));
        stockView.setTypeface(FontLoader.getRegularFont(context));
        stockView.setVisibility(View.GONE);
        priceView.setTypeface(FontLoader.getBoldFontDefault(context));
        priceView.setVisibility(View.GONE);

        view.setOnClickListener(this);
    }

    /**
     * Picks one stock line by priority: local branch quantity, then regional, then other, then
     * zero. Example: local 0, regional 5, other 12 shows "5" plus the regional text in orange; the
     * other count is not shown because the first positive count wins. A null value leaves the view
     * as it was, hidden if nothing was shown yet.
     */
    private void showInventory(Object value)
    {
        if (value != null)
        {
            inventory = (DataInventory) value;
            ProductDetailController productDetailController = ServiceLocator.get(ProductDetailController.class);
            // The local count is not a field of inventory; ProductDetailController works it out
            // for the branch id currently held by BranchRepository.
            int localQty = productDetailController.getBranchInventoryQuantity(ServiceLocator.get(BranchRepository.class).getBranchId(), inventory);
            int inventoryCount1 = inventory.regionalQuantity;
            int inventoryCount2 = inventory.otherQuantity;

            if (localQty > 0)
            {
                stockView.setText(localQty + " " + context.getResources().getText(StringIds.product_results_local));
                stockView.setTextColor(Utility.getColorCompat(context, ColorIds.green));
            }
            else if (inventoryCount1 > 0)
            {
                stockView.setText(inventoryCount1 + " " + context.getResources().getText(StringIds.product_results_regional));
                stockView.setTextColor(Utility.getColorCompat(context, ColorIds.orange));
            }
            else if (inventoryCount2 > 0)
            {
                stockView.setText(inventoryCount2 + " " + context.getResources().getText(StringIds.product_results_other));
                stockView.setTextColor(Utility.getColorCompat(context, ColorIds.other));
            }
            else
            {
                // With no stock anywhere, a special-order record gets the special_order text
                // wrapped in a font tag whose color comes from string resources, rendered through
                // Html.fromHtml; other records get plain zero-stock text.
                if (holder.getPartsData().specialOrder)
                {
                    String special = "0 " + context.getResources().getText(StringIds.product_results_stock) + " - <font color=" +
                            context.getResources().getString(StringIds.special_order_color) + ">" +
                            context.getResources().getString(StringIds.special_order) + "</font>";
                    stockView.setText(Html.fromHtml(special));
                }
                else
                {
                    String special = "0 " + context.getResources().getText(StringIds.product_results_stock);
                    stockView.setText(special);
                }

                // This sets the base text color; the font tag's color still applies to its own
                // span.
                stockView.setTextColor(Utility.getColorCompat(context, ColorIds.unknown));
            }
            stockView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the price to float for Utility.formatPrice. Any non-null value is shown, a zero
     * price included.
     */
    private void showPricing(Object value)
    {
        if (value != null)
        {
            priceView.setText(Utility.formatPrice(((DataPricing) value).price.floatValue()));
            priceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The brand line avoids printing the brand twice: if modelDescription already contains
     * brandKey, the description is shown alone, otherwise the two are joined with a space.
     * Example: brandKey "BR" with description "BR coil 36" shows "BR coil 36", while "coil 36"
     * shows "BR coil 36". The contains test is case-sensitive.
     */
    public void bind(final PartsDataHolder partsData)
    {
        holder = partsData;
        modelView.setText(partsData.getPartsData().criteriaKey);
        if (partsData.getPartsData().modelDescription.contains(partsData.getPartsData().brandKey))
        {
            brandView.setText(partsData.getPartsData().modelDescription);
        }
        else
        {
            brandView.setText(partsData.getPartsData().brandKey + " " + partsData.getPartsData().modelDescription);
        }
        // Unsubscribe before resubscribing so that only the newly bound holder's emissions reach
        // this row's listeners.
        if (inventorySub != null)
        {
            inventorySub.unsubscribe();
        }
        if (pricingSub != null)
        {
            pricingSub.unsubscribe();
        }
        inventorySub = holder.inventorySubject.subscribe(inventoryListener);
        pricingSub = holder.pricingSubject.subscribe(pricingListener);
    }

    @Override
    public void onClick(View view)
    {
        // When offline nothing is opened and sessionManager.clearResetSignal is called instead.
        ConnectivityService connectivityService = new ConnectivityService();
        if (connectivityService.isConnected(context))
        {
            PartsListController briviNoController = ServiceLocator.get(PartsListController.class);
            // The controller is reset and asked for the part list by criteria key before the
            // activity is launched, so the request is issued before the detail screen starts.
            briviNoController.resetSubjects();
            briviNoController.requestPartList(holder.getPartsData().criteriaKey);
            Intent searchResultIntent = new Intent(context, SearchDetailFragmentActivity.class);
            // The receiving activity must read these extras under exactly these key strings;
            // currentFragment is set to productDetailsParts.
            searchResultIntent.putExtra("currentFragment", "productDetailsParts");
            searchResultIntent.putExtra("partsListBrandKey", holder.getPartsData().brandKey);
            searchResultIntent.putExtra("partsListModelDescription", holder.getPartsData().modelDescription);
            searchResultIntent.putExtra("partsListCriteriaKey", holder.getPartsData().criteriaKey);
            context.startActivity(searchResultIntent);
        }
        else
        {
            sessionManager.clearResetSignal();
        }
    }
}
