/*
 * Lists products linked to a product in a RecyclerView. Each row shows the name, the number and,
 * when the optional inventory map has an entry for the product's id, its available quantity.
 * onBindViewHolder re-attaches both click listeners on every bind. A tap on the row publishes the
 * bound product on productClicks, and a tap on the action button publishes it on inventoryClicks.
 * The button's label chooses between contact-branch and add-to-cart from requiresBranchContact.
 */
package app.supersedes;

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
import java.util.Map;

import app.contractor.web.FontLoader;
import app.products.ProductModel;
import reactive.EventSubject;
import subjects.Subject2;

/**
 * Products associated with a product (accessories, matching parts). A tap on a row publishes the
 * product on {@link #productClicks}; the action button publishes it on {@link #inventoryClicks}
 * (add to cart, or contact the branch for products that need it).
 */
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductHolder> {

    /** Emits the product whose row was tapped. */
    public final EventSubject<ProductModel> productClicks = EventSubject.create();
    /** Emits the product whose action button was tapped. */
    public final Subject2<Object> inventoryClicks = Subject2.create();

    private final Activity activity;
    private final List<ProductModel> products;
    /**
     * Availability keyed by product id. It may be null, and then no availability line is shown.
     */
    private final Map<String, DataInventory> inventory;

    public ProductsAdapter(Activity activity, ArrayList<ProductModel> products) {
        this(activity, products, null);
    }

    /**
     * @param inventory availability by product id, when known
     */
    public ProductsAdapter(Activity activity, ArrayList<ProductModel> products,
                           LinkedHashMap<String, DataInventory> inventory) {
        this.activity = activity;
        // A null list becomes an empty one, so getItemCount is 0 rather than failing.
        this.products = products == null ? new ArrayList<ProductModel>() : products;
        this.inventory = inventory;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_associated_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
        final ProductModel product = products.get(position);
        // Turns each "&quot;" into a double quote; a null name shows as empty.
        holder.name.setText(product.productName == null ? "" : product.productName.replace("&quot;", "\""));
        holder.number.setText(activity.getString(R.string.associated_product_number, product.productNumber));

        // No lookup happens when there is no map or the product has no id. A product missing from
        // the map also hides the availability text.
        DataInventory stock = inventory == null || product.productId == null ? null : inventory.get(product.productId);
        if (stock != null) {
            holder.availability.setText(activity.getString(R.string.associated_product_available,
                    stock.availability.quantity));
            holder.availability.setVisibility(View.VISIBLE);
        } else {
            holder.availability.setVisibility(View.GONE);
        }

        // Only the label depends on the flag; both cases publish on the same inventoryClicks
        // stream.
        holder.action.setText(product.requiresBranchContact
                ? R.string.associated_product_contact_branch : R.string.associated_product_add_to_cart);
        // Listeners are replaced on each bind because holders are reused. Each one captures this
        // position's product, so a recycled row publishes its current product.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inventoryClicks.onNext(product);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productClicks.onNext(product);
            }
        });
    }

    /** Views of one product row. */
    class ProductHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;
        final TextView availability;
        final Button action;

        /**
         * Fonts are applied once, when the holder is created, since they stay the same while the
         * holder is rebound.
         */
        ProductHolder(View view) {
            super(view);
            name = view.findViewById(R.id.associated_product_name);
            number = view.findViewById(R.id.associated_product_number);
            availability = view.findViewById(R.id.associated_product_availability);
            action = view.findViewById(R.id.associated_product_action);
            name.setTypeface(FontLoader.getBoldFont(activity));
            number.setTypeface(FontLoader.getRegularFont(activity));
            availability.setTypeface(FontLoader.getRegularFont(activity));
            action.setTypeface(FontLoader.getRegularFont(activity));
        }
    }
}
