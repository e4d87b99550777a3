/*
 * Binds each product row from an item list and a productId-keyed inventory map, both fixed at
 * construction with null replaced by empty collections. Binding picks one availability text by
 * priority and an action label from the unavailable flag. It then sets both click listeners again,
 * so a recycled row emits its current item. ItemHolder is an inner class that reads the adapter's
 * activity for its fonts, so a holder needs an adapter instance.
 */
package productlist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.contractor.web.FontLoader;
import models.ProductListItem;
import subjects.Subject2;

/**
 * Products listed on a product's page (its components, or similar items) with their
 * availability at the user's branch. A row tap emits on {@link #itemClicks}; the action button
 * (add to cart, or contact the branch for unavailable items) emits on {@link #actionClicks}.
 */
public class ProductAvailabilityAdapter extends RecyclerView.Adapter<ProductAvailabilityAdapter.ItemHolder> {

    /** Emits the item whose row was tapped. */
    public final Subject2<ProductListItem> itemClicks = Subject2.create();
    /** Emits the item whose action button was tapped. */
    public final Subject2<Object> actionClicks = Subject2.create();

    private final Activity activity;
    private final List<ProductListItem> items;
    private final boolean showQuantity;
    /**
     * Stock keyed by product id; an item with no id, or no entry here, shows no stock count.
     */
    private final LinkedHashMap<String, DataInventory> inventory;

    public ProductAvailabilityAdapter(Activity activity, List<ProductListItem> items,
                                      LinkedHashMap<String, DataInventory> inventory) {
        this(activity, items, false, inventory);
    }

    /**
     * @param showQuantity whether each row shows how many of the item the product includes
     *                     (for a system's components)
     */
    public ProductAvailabilityAdapter(Activity activity, List<ProductListItem> items, boolean showQuantity,
                                      LinkedHashMap<String, DataInventory> inventory) {
        this.activity = activity;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.items = items == null ? new ArrayList<ProductListItem>() : items;
        this.showQuantity = showQuantity;
        this.inventory = inventory == null ? new LinkedHashMap<String, DataInventory>() : inventory;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_availability, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        final ProductListItem item = items.get(position);
        // Turns &quot; entities back into quote marks; a null description shows as blank text.
        holder.description.setText(item.description == null ? "" : item.description.replace("&quot;", "\""));
        holder.number.setText(activity.getString(R.string.associated_product_number, item.itemNumber));
        // Shown only when the adapter was built with showQuantity and the item has a quantity;
        // otherwise the view is set to GONE, so a recycled row doesn't keep an old count.
        if (showQuantity && item.quantity != null) {
            holder.quantity.setText(activity.getString(R.string.product_component_quantity, item.quantity));
            holder.quantity.setVisibility(View.VISIBLE);
        } else {
            holder.quantity.setVisibility(View.GONE);
        }

        // The lookup is skipped for items without a productId, since the map is keyed by id.
        DataInventory stock = item.productId == null ? null : inventory.get(item.productId);
        // First match wins: unavailable, then restricted, then stock. For example, an item that is
        // restricted and also has a stock entry shows the restricted text, not a count.
        if (item.unavailable) {
            holder.availability.setText(R.string.product_unavailable);
        } else if (item.restricted) {
            holder.availability.setText(R.string.product_restricted);
        } else if (stock != null) {
            holder.availability.setText(activity.getString(R.string.associated_product_available,
                    stock.availability.quantity));
        } else {
            // Cleared explicitly so a recycled row doesn't keep the availability text of its
            // previous item.
            holder.availability.setText("");
        }

        // The label depends only on unavailable, so a restricted item that is not unavailable gets
        // the add-to-cart string; both labels emit on the same actionClicks subject.
        holder.action.setText(item.unavailable
                ? R.string.associated_product_contact_branch : R.string.associated_product_add_to_cart);
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is captured as a final local on each bind, so the listener emits the item
                // bound at this position, not one from an earlier bind of the recycled row.
                actionClicks.onNext(item);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicks.onNext(item);
            }
        });
    }

    /** Views of one item row. */
    class ItemHolder extends RecyclerView.ViewHolder {
        final TextView description;
        final TextView number;
        final TextView quantity;
        final TextView availability;
        final Button action;

        ItemHolder(View view) {
            super(view);
            description = view.findViewById(R.id.product_availability_description);
            number = view.findViewById(R.id.product_availability_number);
            quantity = view.findViewById(R.id.product_availability_quantity);
            availability = view.findViewById(R.id.product_availability_status);
            action = view.findViewById(R.id.product_availability_action);
            // Typefaces are set once when the holder is created, not on each bind, because rows
            // are reused.
            description.setTypeface(FontLoader.getBoldFont(activity));
            number.setTypeface(FontLoader.getRegularFont(activity));
            quantity.setTypeface(FontLoader.getRegularFont(activity));
            availability.setTypeface(FontLoader.getRegularFont(activity));
            action.setTypeface(FontLoader.getRegularFont(activity));
        }
    }
}
