package adapters;

import android.content.Context;

import java.util.List;

import history.SearchHistoryAdapter;

/**
 * Recent warranty searches offered under the serial-number field; a row tap emits on
 * {@link #itemClicks}, its delete button on {@link #deleteClicks}.
 */
public class SuggestionAdapter extends SearchHistoryAdapter {

    public SuggestionAdapter(Context context, int layoutId, int textViewId, List<String> items) {
        super(context, layoutId, textViewId, items);
    }
}
