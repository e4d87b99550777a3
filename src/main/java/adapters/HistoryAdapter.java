package adapters;

import android.content.Context;

import java.util.List;

import history.SearchHistoryAdapter;
import subjects.Subject2;

/**
 * Recent where-used searches offered under the search field; a row tap emits on
 * {@link #itemSelected}, its delete button on {@link #itemRemoved}.
 */
public class HistoryAdapter extends SearchHistoryAdapter {

    /** Emits the entry (String) whose row was tapped. */
    public final Subject2<Object> itemSelected = itemClicks;
    /** Emits the entry (String) whose delete button was tapped. */
    public final Subject2<Object> itemRemoved = deleteClicks;

    public HistoryAdapter(Context context, int layoutId, int textViewId, List<String> items) {
        super(context, layoutId, textViewId, items);
    }
}
