// Stand-in for the Google Places SDK compatibility library (places-compat), which no reachable
// package registry serves.
package com.google.android.libraries.places.compat;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The suggestions of one autocomplete look-up; {@link #release()} frees them once read.
 */
public final class AutocompletePredictionBufferResponse implements Iterable<AutocompletePrediction> {

    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBufferResponse(@NonNull List<AutocompletePrediction> predictions) {
        this.predictions = new ArrayList<>(predictions);
    }

    public int getCount() {
        return predictions.size();
    }

    @NonNull
    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    @NonNull
    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }

    /**
     * Frees the suggestions; the response is empty afterwards.
     */
    public void release() {
        predictions.clear();
    }
}
