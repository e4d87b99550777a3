/*
 * Feeds a where-used search field with suggestions that come from the server rather than from
 * local filtering. attach subscribes to the controller's suggestion stream and watches the field's
 * text; each new qualifying query is sent to the controller, and each response replaces the
 * adapter's list and reopens the drop-down. The suggestion list is shared with the filter, which
 * runs on a worker thread, so both sides lock it. The filter hands back the current list
 * unchanged.
 */
package suggestions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.contractor.SearchController;
import app.locator.ServiceLocator;
import callbacks.ActionCallback;
import whereused.WhereUsedSuggestionsResponse;

/**
 * Part and model number suggestions for the where-used search field, fetched from the server as
 * the user types (from three characters on).
 */
public class SearchSuggestionAdapter extends ArrayAdapter<String> {

    private static final int MIN_LENGTH = 3;

    private final List<String> suggestions = new ArrayList<>();
    private AutoCompleteTextView input;
    private String lastQuery = "";

    public SearchSuggestionAdapter(Context context, int layoutId, ArrayList<String> items) {
        // The adapter gets its own empty list, so later clear and addAll never change the caller's
        // list; a null list starts empty.
        super(context, layoutId, new ArrayList<String>());
        if (items != null) {
            suggestions.addAll(items);
            addAll(items);
        }
    }

    /**
     * Starts suggesting for the field: each change of three or more characters asks the server,
     * and the answer replaces the suggestions shown.
     */
    public void attach(AutoCompleteTextView input) {
        this.input = input;
        final SearchController searchController = ServiceLocator.get(SearchController.class);
        searchController.whereUsedSuggestions.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object response) {
                if (response instanceof WhereUsedSuggestionsResponse) {
                    showSuggestions(((WhereUsedSuggestionsResponse) response).suggestions);
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim();
                // Trimmed, so "ab " does not qualify; "ABC" after "abc" sends nothing; and picking
                // a suggestion, which rewrites the text, does not start a new request.
                if (query.length() >= MIN_LENGTH && !query.equalsIgnoreCase(lastQuery)
                        && !SearchSuggestionAdapter.this.input.isPerformingCompletion()) {
                    // Stored before the request, so the same text is not asked for again even if
                    // that request fails.
                    lastQuery = query;
                    searchController.searchWhereUsedSuggestions(query);
                }
            }
        });
    }

    private void showSuggestions(List<String> values) {
        // Locked because performFiltering copies this list on the filter's worker thread.
        synchronized (suggestions) {
            suggestions.clear();
            if (values != null) {
                suggestions.addAll(values);
            }
        }
        // Turns off the notice on each clear and addAll so the list view gets one change notice
        // below instead of two.
        setNotifyOnChange(false);
        clear();
        addAll(suggestions);
        notifyDataSetChanged();
        // Opens the list only while this adapter is still the field's adapter, the field has focus
        // and there is something to show.
        if (input != null && input.getAdapter() == this && input.hasFocus() && !suggestions.isEmpty()) {
            input.showDropDown();
        }
    }

    /** The server already matched the text, so every suggestion is shown as is. */
    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<String> copy;
                synchronized (suggestions) {
                    // A copy under the lock, so the results do not change while the field reads
                    // them.
                    copy = new ArrayList<>(suggestions);
                }
                results.values = copy;
                results.count = copy.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty answer invalidates the data set, which lets the field close its
                    // drop-down.
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
