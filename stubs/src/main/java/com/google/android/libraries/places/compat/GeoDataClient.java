// Stand-in for the Google Places SDK compatibility library (places-compat), which no reachable
// package registry serves.
package com.google.android.libraries.places.compat;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks places up. The stand-in answers autocomplete from the platform's geocoder
 * ({@link Geocoder}), so suggestions are the addresses it finds for the typed text.
 */
public final class GeoDataClient {

    private static final int MAX_RESULTS = 5;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "GeoDataClient");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;

    GeoDataClient(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Suggests places for the query, inside the bounds when given and of the kinds the filter
     * allows. The task fails when the device has no geocoder or it cannot be reached.
     */
    @NonNull
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(
            @NonNull final String query, @Nullable final LatLngBounds bounds,
            @Nullable final AutocompleteFilter filter) {
        return Tasks.call(EXECUTOR, () -> {
            if (!Geocoder.isPresent()) {
                throw new IOException("No geocoder on this device");
            }
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = bounds == null
                    ? geocoder.getFromLocationName(query, MAX_RESULTS)
                    : geocoder.getFromLocationName(query, MAX_RESULTS,
                            bounds.southwest.latitude, bounds.southwest.longitude,
                            bounds.northeast.latitude, bounds.northeast.longitude);
            boolean addressesOnly = filter != null
                    && filter.getTypeFilter() == AutocompleteFilter.TYPE_FILTER_ADDRESS;
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (addresses != null) {
                for (Address address : addresses) {
                    if (addressesOnly && address.getThoroughfare() == null) {
                        continue;
                    }
                    String text = describe(address);
                    if (!text.isEmpty()) {
                        predictions.add(new AutocompletePrediction(text, query));
                    }
                }
            }
            return new AutocompletePredictionBufferResponse(predictions);
        });
    }

    private static String describe(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line != null && !line.isEmpty()) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(line);
            }
        }
        if (text.length() == 0 && address.getFeatureName() != null) {
            text.append(address.getFeatureName());
        }
        return text.toString();
    }
}
