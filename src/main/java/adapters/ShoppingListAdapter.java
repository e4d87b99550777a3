/*
 * Binds each ShoppingListItem's name, status, list date and quantity label as text, with empty
 * text for null fields. Rows do not act on a tap themselves. Each bind replaces the row's click
 * listener with one that pushes that row's item onto the public subject, so a recycled row never
 * reports the item it showed before.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.domain.models.stock.stockCardList.StockListItem;

import java.util.ArrayList;
import java.util.List;

import app.contractor.web.FontLoader;
import subjects.Subject2;

/**
 * Lists the warehouse shopping lists of one stock list; a tapped row's item is published on
 * {@link #itemClicks}.
 */
public class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ShoppingListHolder> {

    /** Emits the shopping list whose row was tapped. */
    public final Subject2<ShoppingListItem> itemClicks = Subject2.create();

    private final Activity activity;
    private final List<ShoppingListItem> items;
    private final StockListItem stockListItem;

    public ShoppingListAdapter(Activity activity, List<ShoppingListItem> items, StockListItem stockListItem) {
        this.activity = activity;
        // A null list becomes empty; otherwise the caller's list is used as given, so changes to
        // it need a notify call to show.
        this.items = items == null ? new ArrayList<ShoppingListItem>() : items;
        this.stockListItem = stockListItem;
    }

    @NonNull
    @Override
    public ShoppingListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shopping_list, parent, false);
        return new ShoppingListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShoppingListHolder holder, int position) {
        final ShoppingListItem item = items.get(position);
        // Each field goes through text, so a null shows as empty text rather than "null".
        holder.nameText.setText(text(item.name));
        holder.statusText.setText(text(item.status));
        holder.dateText.setText(text(item.listDate));
        holder.quantityText.setText(text(item.quantityLabel));
        // Subscribers receive the item object itself, not its position, so the value stays right
        // even if the list is reordered later.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicks.onNext(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** Views of one shopping list row. */
    class ShoppingListHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView statusText;
        final TextView dateText;
        final TextView quantityText;

        ShoppingListHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.shopping_list_name);
            statusText = view.findViewById(R.id.shopping_list_status);
            dateText = view.findViewById(R.id.shopping_list_date);
            quantityText = view.findViewById(R.id.shopping_list_quantity);
            // The name is in bold, and the other three fields use the regular font.
            nameText.setTypeface(FontLoader.getBoldFont(activity));
            statusText.setTypeface(FontLoader.getRegularFont(activity));
            dateText.setTypeface(FontLoader.getRegularFont(activity));
            quantityText.setTypeface(FontLoader.getRegularFont(activity));
        }
    }
}
