/*
 * Shows one row per model of a WhereUsedResult, taken in list order. Each row shows its model
 * number, and shows brand and description only when present. The result is read at bind time and
 * never copied, so the rows follow whatever models list it holds.
 */
package whereused;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;

import app.contractor.web.FontLoader;
import results.WhereUsedResult;

/**
 * The units a searched part is used in: one row per model with its number, brand and
 * description.
 */
public class WhereUsedAdapter extends RecyclerView.Adapter<WhereUsedAdapter.ModelHolder> {

    private final Activity activity;
    private final WhereUsedResult result;

    public WhereUsedAdapter(Activity activity, WhereUsedResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public int getItemCount() {
        // A null result or model list gives zero rows, so onBindViewHolder is never called then
        // and can index result.models without checks.
        return result == null || result.models == null ? 0 : result.models.size();
    }

    /** Rows keep their position as id; the list does not change while shown. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public ModelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches rows itself.
        return new ModelHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_where_used, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ModelHolder holder, int position) {
        holder.modelNumber.setText(text(result.models.get(position).modelNumber));
        String brand = text(result.models.get(position).brand);
        holder.brand.setText(brand);
        // Visibility is set both ways on every bind, because a reused holder may have hidden the
        // view for an earlier row.
        holder.brand.setVisibility(brand.isEmpty() ? View.GONE : View.VISIBLE);
        String description = text(result.models.get(position).description);
        holder.description.setText(description);
        holder.description.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static String text(Object value) {
        // Null becomes "" so it hides the view; other values go through String.valueOf, e.g. 42
        // becomes "42".
        return value == null ? "" : String.valueOf(value);
    }

    /** Views of one model row. */
    class ModelHolder extends RecyclerView.ViewHolder {
        final TextView modelNumber;
        final TextView brand;
        final TextView description;

        ModelHolder(View view) {
            super(view);
            modelNumber = view.findViewById(R.id.where_used_model_number);
            brand = view.findViewById(R.id.where_used_brand);
            description = view.findViewById(R.id.where_used_description);
            // Fonts are set once when the holder is created, not on each bind.
            modelNumber.setTypeface(FontLoader.getBoldFont(activity));
            brand.setTypeface(FontLoader.getRegularFont(activity));
            description.setTypeface(FontLoader.getRegularFont(activity));
        }
    }
}
