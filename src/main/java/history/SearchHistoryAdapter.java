package history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.es.CEdev.R;

import java.util.ArrayList;
import java.util.List;

import subjects.Subject2;

/**
 * Drop-down adapter for a search field's recent searches: each row shows one entry and a delete
 * button; taps are published on {@link #itemClicks} and {@link #deleteClicks}.
 */
public class SearchHistoryAdapter extends ArrayAdapter<String> {

    /** Emits the entry (String) whose row was tapped. */
    public final Subject2<Object> itemClicks = Subject2.create();
    /** Emits the entry (String) whose delete button was tapped. */
    public final Subject2<Object> deleteClicks = Subject2.create();

    private final int layoutId;
    private final int textViewId;

    public SearchHistoryAdapter(Context context, int layoutId, int textViewId, List<String> items) {
        super(context, layoutId, textViewId, new ArrayList<String>(items == null ? new ArrayList<String>() : items));
        this.layoutId = layoutId;
        this.textViewId = textViewId;
    }

    /**
     * Replaces the entries shown.
     */
    public void setItems(List<String> items) {
        setNotifyOnChange(false);
        clear();
        if (items != null) {
            addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        final String item = getItem(position);
        TextView textView = row.findViewById(textViewId);
        if (textView != null) {
            textView.setText(item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClicks.onNext(item);
                }
            });
        }
        View deleteButton = row.findViewById(R.id.history_item_delete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteClicks.onNext(item);
                }
            });
        }
        return row;
    }
}
