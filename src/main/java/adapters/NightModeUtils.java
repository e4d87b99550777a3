package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.stock.stockCardList.StockListItem;

import java.util.ArrayList;
import java.util.List;

import app.contractor.web.FontLoader;

/**
 * Stock-list picker of the export screen: one checkbox row per stock list. Ticking a row sets the
 * item's selected flag, which the report request reads.
 */
public class NightModeUtils extends RecyclerView.Adapter<NightModeUtils.StockListHolder> {

    private final Activity activity;
    private final List<StockListItem> items;

    public NightModeUtils(Activity activity, List<StockListItem> items) {
        this.activity = activity;
        this.items = items == null ? new ArrayList<StockListItem>() : items;
    }

    @NonNull
    @Override
    public StockListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_stock_list_export, parent, false);
        return new StockListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StockListHolder holder, int position) {
        final StockListItem item = items.get(position);
        // The listener is cleared first so setting the recycled box's state reports nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(item.name);
        holder.checkBox.setChecked(item.selected);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.selected = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The checkbox row of one stock list. */
    class StockListHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        StockListHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.stock_list_export_checkbox);
            checkBox.setTypeface(FontLoader.getRegularFont(activity));
        }
    }
}
