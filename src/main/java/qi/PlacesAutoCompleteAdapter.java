package qi;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import subjects.Subject2;

/**
 * Place suggestions for an address or location search field, from the Places service. The text
 * of a picked suggestion is published on {@link #suggestionsObservable}.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> {

    private static final long TIMEOUT_SECONDS = 10;

    /** Emits the text of the suggestion the user picked. */
    public final Subject2<String> suggestionsObservable = Subject2.create();

    private final GeoDataClient geoDataClient;
    private final AutocompleteFilter placeFilter;

    public PlacesAutoCompleteAdapter(Activity activity, GeoDataClient geoDataClient) {
        this(activity, geoDataClient, false);
    }

    /**
     * @param addressesOnly whether only street addresses are suggested (otherwise also cities,
     *                      ZIP codes and other places)
     */
    public PlacesAutoCompleteAdapter(Activity activity, GeoDataClient geoDataClient, boolean addressesOnly) {
        super(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        this.geoDataClient = geoDataClient;
        this.placeFilter = addressesOnly
                ? new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).build()
                : null;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<String> predictions = constraint == null ? new ArrayList<String>() : fetch(constraint.toString());
                results.values = predictions;
                results.count = predictions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setNotifyOnChange(false);
                clear();
                if (results != null && results.values != null) {
                    addAll((List<String>) results.values);
                }
                notifyDataSetChanged();
            }

            /** Called with the suggestion the user picked. */
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                String text = resultValue == null ? "" : resultValue.toString();
                suggestionsObservable.onNext(text);
                return text;
            }
        };
    }

    /** Runs on the filter's worker thread, so it may wait for the service. */
    private List<String> fetch(String query) {
        List<String> predictions = new ArrayList<>();
        if (query.trim().isEmpty()) {
            return predictions;
        }
        try {
            AutocompletePredictionBufferResponse response = Tasks.await(
                    geoDataClient.getAutocompletePredictions(query, null, placeFilter),
                    TIMEOUT_SECONDS, TimeUnit.SECONDS);
            for (AutocompletePrediction prediction : response) {
                predictions.add(prediction.getFullText(null).toString());
            }
            response.release();
        } catch (Exception e) {
            // No suggestions when the service cannot be reached in time.
        }
        return predictions;
    }
}
