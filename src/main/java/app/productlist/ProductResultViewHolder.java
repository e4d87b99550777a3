/*
 * Renders one search-result row in one of two modes chosen per item. A product-search row shows
 * part number, image and long description from DataProductSearch. A matched-system row comes from
 * AhriResultsData and gets one inflated component view per shown unit. bind and onClick both route
 * on item.productSearch and on the type of item.data. onClick opens ProductDetailsFragmentActivity
 * with either the item number or the whole AhriResultsData. For system rows, bindAhriResult
 * gathers each unit's inventory and pricing requests and merges them with combineLatest, updating
 * availability and a summed price only while the row still shows that same item.
 */
package app.productlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contractor.ProductDetailController;
import app.contractor.SearchController;
import app.contractor.web.AvailabilityHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.Utility;
import app.locator.ServiceLocator;
import items.DocumentItem;
import logging.Logger;
import network.ConnectivityService;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.search.ahri.FurnaceUnitModelsPim;
import com.selveno.domain.models.search.ahri.IndoorUnitModelsPim;
import com.selveno.domain.models.search.ahri.OutdoorUnitModelsPim;

import java.util.ArrayList;
import java.util.List;

public class ProductResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    /**
     * Current item; the async callbacks compare it by identity to drop results for an item this
     * recycled row no longer shows.
     */
    private DocumentItem item;
    /**
     * Set by bindAhriResult and passed whole to the detail screen by onClickAhri; it keeps the
     * last system binding's value while the row shows a product-search item.
     */
    private AhriResultsData ahriResults;

    private Context context;
    public Typeface boldTypeface;
    public Typeface lightTypeface;

    public ProductResultViewHolder(View view, Context context, boolean darkTheme)
    {
        super(view);
        new ConnectivityService();

        // Typefaces are loaded once per holder and reused on every bind.
        lightTypeface = FontLoader.getRegularFont(context);
        boldTypeface = FontLoader.getBoldFontDefault(context);

        this.context = context;

        SearchController searchRepo = ServiceLocator.get(SearchController.class);
        ProductDetailController detailRepo = ServiceLocator.get(ProductDetailController.class);
        Logger logger = ServiceLocator.get(Logger.class);
    }

    public void bind(final DocumentItem item)
    {
        this.item = item;

        // The data's type beats the flag: an item with productSearch set but AhriResultsData as
        // data still takes the system path.
        if (item.productSearch && !(item.data instanceof AhriResultsData))
        {
            bindProductSearch(itemView, item, context);
        }
        else
        {
            bindAhriResult(itemView, item, context);
        }
    }

    /**
     * Shows the suggested-by view and hides the menu, the reverse of bindProductSearch, so a
     * recycled row switches cleanly. Writes title and description, keeps the price hidden until
     * pricing totals above zero, then rebuilds the component list.
     */
    public void bindAhriResult(final View view, final DocumentItem item, final Context context)
    {
        view.findViewById(ViewIds.viewSuggestedBy).setVisibility(View.VISIBLE);
        view.findViewById(ViewIds.menu).setVisibility(View.GONE);
        final AhriResultsData ahriResults = (AhriResultsData) item.data;
        this.ahriResults = ahriResults;
        TextView modelLabel = (TextView) view.findViewById(ViewIds.productTitle);
        modelLabel.setTypeface(lightTypeface);
        modelLabel.setText(context.getResources().getString(StringIds.heilermodel_fmt) + " " + ahriResults.modelNumber);
        TextView descriptionView = (TextView) view.findViewById(ViewIds.productDesc);
        descriptionView.setTypeface(lightTypeface);
        descriptionView.setText(Utility.describeAhri(ahriResults));

        final TextView lblQtyAvailable = (TextView) view.findViewById(ViewIds.productQtyAvailable);
        lblQtyAvailable.setTypeface(lightTypeface);

        final TextView lblPrice = (TextView)view.findViewById(ViewIds.productTotalPrice);
        lblPrice.setTypeface(boldTypeface);
        lblPrice.setVisibility(View.GONE);

        List inventoryCriteria = new ArrayList<>();
        List pricingCriteria = new ArrayList<>();
        LinearLayout partsDetailsContainer = (LinearLayout)view.findViewById(ViewIds.components_container);
        // Cleared first because the row is recycled; without this, components from the previous
        // item would stay above the new ones.
        partsDetailsContainer.removeAllViews();
        // Only the first outdoor unit is used. If it is non-null, its requests join both combined
        // streams, but it gets a component line only when its description contains "Package"
        // (case-sensitive). An outdoor unit without that word still counts toward stock and price
        // with no line of its own.
        if (!ahriResults.outdoorUnits.isEmpty())
        {
            if (ahriResults.outdoorUnits.get(0) != null)
            {
                OutdoorUnitModelsPim outdoorUnitModelsPim = ahriResults.outdoorUnits.get(0);
                inventoryCriteria.add(outdoorUnitModelsPim.inventoryRequest);
                pricingCriteria.add(outdoorUnitModelsPim.pricingRequest);
                if (ahriResults.outdoorUnits.get(0).description.contains("Package"))
                {
                    View componentView = LayoutInflater.from(context).inflate(LayoutIds.component_view, null, false);
                    TextView lblModelNum = (TextView)componentView.findViewById(ViewIds.componentItemNum);
                    lblModelNum.setTypeface(lightTypeface);
                    lblModelNum.setText(context.getResources().getString(StringIds.heilermodelpackage_fmt) + " " + outdoorUnitModelsPim.modelNumber);
                    TextView lblDescription = (TextView)componentView.findViewById(ViewIds.componentItemType);
                    lblDescription.setTypeface(lightTypeface);
                    // Turns the entity &quot; into a plain double quote. Other entities are left
                    // as they are.
                    lblDescription.setText(outdoorUnitModelsPim.description.replace("&quot;", "\""));
                    TextView lblDimensions = (TextView)componentView.findViewById(ViewIds.componentItemPackage);
                    lblDimensions.setTypeface(lightTypeface);
                    // Length, width and height are boxed numbers converted with doubleValue before
                    // Utility.dimensionsLabel formats them with the context.
                    String dimensions = Utility.dimensionsLabel(context,
                            (outdoorUnitModelsPim.length).doubleValue(),
                            (outdoorUnitModelsPim.width).doubleValue(),
                            (outdoorUnitModelsPim.height).doubleValue());
                    lblDimensions.setText(dimensions);
                    partsDetailsContainer.addView(componentView);
                }
            }
        }
        // Only the first indoor unit is used; it always gets a component line and always joins
        // both request lists.
        if (ahriResults.indoorUnits.size() > 0)
        {
            IndoorUnitModelsPim indoorUnitModelsPim = ahriResults.indoorUnits.get(0);
            inventoryCriteria.add(indoorUnitModelsPim.inventoryRequest);
            pricingCriteria.add(indoorUnitModelsPim.pricingRequest);
            View componentView = LayoutInflater.from(context).inflate(LayoutIds.component_view, null, false);
            TextView lblModelNum = (TextView)componentView.findViewById(ViewIds.componentItemNum);
            lblModelNum.setTypeface(lightTypeface);
            lblModelNum.setText(context.getResources().getString(StringIds.heilermodelcoil_fmt) + " " + indoorUnitModelsPim.modelNumber);
            TextView lblDescription = (TextView)componentView.findViewById(ViewIds.componentItemType);
            lblDescription.setTypeface(lightTypeface);
            lblDescription.setText(indoorUnitModelsPim.description.replace("&quot;", "\""));
            TextView lblDimensions = (TextView)componentView.findViewById(ViewIds.componentItemPackage);
            lblDimensions.setTypeface(lightTypeface);
            String dimensions = Utility.dimensionsLabel(context,
                    (indoorUnitModelsPim.length).doubleValue(),
                    (indoorUnitModelsPim.width).doubleValue(),
                    (indoorUnitModelsPim.height).doubleValue());
            lblDimensions.setText(dimensions);

            partsDetailsContainer.addView(componentView);
        }
        if (ahriResults.furnaceUnits.size() > 0)
        {
            // The first furnace unit takes part only when both modelNumber and description are
            // non-null; otherwise its stock and price are also left out of the combined results.
            if (ahriResults.furnaceUnits.get(0).modelNumber != null && ahriResults.furnaceUnits.get(0).description != null)
            {
                FurnaceUnitModelsPim furnaceUnitModelsPim = ahriResults.furnaceUnits.get(0);
                inventoryCriteria.add(furnaceUnitModelsPim.inventoryRequest);
                pricingCriteria.add(furnaceUnitModelsPim.pricingRequest);
                View componentView = LayoutInflater.from(context).inflate(LayoutIds.component_view, null, false);
                TextView lblModelNum = (TextView)componentView.findViewById(ViewIds.componentItemNum);
                lblModelNum.setTypeface(lightTypeface);
                lblModelNum.setText(context.getResources().getString(StringIds.heilermodelfurnace_fmt) + " " + furnaceUnitModelsPim.modelNumber);
                TextView lblDescription = (TextView)componentView.findViewById(ViewIds.componentItemType);
                lblDescription.setTypeface(lightTypeface);
                lblDescription.setText(furnaceUnitModelsPim.description.replace("&quot;", "\""));
                TextView lblDimensions = (TextView)componentView.findViewById(ViewIds.componentItemPackage);
                lblDimensions.setTypeface(lightTypeface);
                String dimensions = Utility.dimensionsLabel(context,
                        (furnaceUnitModelsPim.length).doubleValue(),
                        (furnaceUnitModelsPim.width).doubleValue(),
                        (furnaceUnitModelsPim.height).doubleValue());
                lblDimensions.setText(dimensions);

                partsDetailsContainer.addView(componentView);
            }
        }

        // combineLatest emits only after every request in the list has emitted at least once, and
        // again whenever any of them emits, carrying each one's latest value. With an empty list,
        // because no unit qualified, it completes without emitting, so availability is never set.
        rx.Observable.combineLatest(inventoryCriteria, new rx.functions.FuncN<Object>()
        {
            @Override
            public Object call(Object... args)
            {
                // Values arrive in list order, which is outdoor, indoor, furnace for whichever
                // units were added.
                List<DataInventory> dataInventories = new ArrayList();
                for (Object arg : args)
                {
                    dataInventories.add((DataInventory) arg);
                }
                return dataInventories;
            }
        }).subscribe(new rx.functions.Action1<Object>()
        {
            @Override
            public void call(Object object)
            {
                // The FuncN above always builds an ArrayList, so this cast holds.
                ArrayList<DataInventory> arrayList = (ArrayList<DataInventory>) object;
                // Emissions can arrive after the row has been rebound to another item; the
                // identity check stops them from overwriting that item's label.
                if (ProductResultViewHolder.this.item == item)
                {
                    AvailabilityHelper.setupInventoryDisplay(context, item, arrayList, lblQtyAvailable, null, "");
                }
            }
        });

        rx.Observable.combineLatest(pricingCriteria, new rx.functions.FuncN<Object>()
        {
            @Override
            public Object call(Object... args)
            {
                List<DataPricing> dataPricings = new ArrayList();
                for (Object arg : args)
                {
                    dataPricings.add((DataPricing) arg);
                }
                return dataPricings;
            }
        }).subscribe(new rx.functions.Action1<Object>()
        {
            @Override
            public void call(Object object)
            {
                ArrayList<DataPricing> arrayList = (ArrayList<DataPricing>) object;
                // Prices are added as float. Example: 1200.5 and 450 give 1650.5, which is
                // formatted and shown. A total of zero or less leaves the price hidden and
                // formattedPrice untouched.
                float totalPrice = 0;
                for (DataPricing dataPricing : arrayList)
                {
                    totalPrice = totalPrice + dataPricing.price;
                }

                if (totalPrice > 0) {
                    String whisk = Utility.formatPrice(totalPrice);
                    if (ProductResultViewHolder.this.item == item)
                    {
                        lblPrice.setText(whisk);
                        lblPrice.setVisibility(View.VISIBLE);
                    }
                    // Written even when the row has moved on, so the AhriResultsData that
                    // onClickAhri sends to the detail screen carries the total once it is known.
                    ahriResults.formattedPrice = whisk;
                }
            }
        });
        view.setOnClickListener(this);
    }

    /**
     * Hides suggested-by and shows the menu, then fills in part number, the image loaded from its
     * URL, the long description and the view-product label.
     */
    public void bindProductSearch(View view, final DocumentItem item, Context context)
    {
        view.findViewById(ViewIds.viewSuggestedBy).setVisibility(View.GONE);
        view.findViewById(ViewIds.menu).setVisibility(View.VISIBLE);
        final DataProductSearch dataProductDetails = (DataProductSearch) item.data;


        final TextView lblModelNum = (TextView)view.findViewById(ViewIds.productMpn);
        lblModelNum.setText(dataProductDetails.getMpn());
        lblModelNum.setTypeface(boldTypeface);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.productImg);
        ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);
        imageLoader.loadUrl(context, dataProductDetails.getImageUrl(), imageView);

        final TextView descriptionView = (TextView)view.findViewById(ViewIds.productLongDescription);
        descriptionView.setTypeface(lightTypeface);
        descriptionView.setText(dataProductDetails.getLongDescription());

        final TextView lblViewProduct = (TextView)view.findViewById(ViewIds.viewProduct);
        lblViewProduct.setTypeface(lightTypeface);
        lblViewProduct.setText(context.getResources().getString(StringIds.viewproduct));

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Same test as bind: anything not routed to bindProductSearch goes to onClickAhri.
        if (!(this.item.productSearch && !(this.item.data instanceof AhriResultsData)))
        {
            onClickAhri();
        }
        else
        {
            Object data = item.data;
            // Opens product details keyed by the product's item number, with currentFragment set
            // to productDetails.
            if (data instanceof DataProductSearch)
            {
                DataProductSearch dataProductSearch = (DataProductSearch)data;
                Intent productDetailsIntent = new Intent(context, ProductDetailsFragmentActivity.class);
                productDetailsIntent.putExtra("productDetailsHeilerNum", dataProductSearch.getItemNumber());
                productDetailsIntent.putExtra("currentFragment", "productDetails");
                context.startActivity(productDetailsIntent);
            }
        }
    }

    /**
     * Sends the AhriResultsData from the last bindAhriResult under productInfo2; putExtra needs it
     * to be Serializable or Parcelable.
     */
    private void onClickAhri()
    {
        Intent ahriDataIntent2 = new Intent(context, ProductDetailsFragmentActivity.class);
        ahriDataIntent2.putExtra("productInfo2", ahriResults);
        ahriDataIntent2.putExtra("currentFragment", "productDetailsAhri");
        context.startActivity(ahriDataIntent2);
    }
}
