// Stand-in for the Google Places SDK compatibility library (places-compat), which no reachable
// package registry serves.
package com.google.android.libraries.places.compat;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Entry point of the Places SDK: hands out the clients.
 */
public final class Places {

    private Places() {
    }

    /**
     * A client for place and autocomplete look-ups.
     */
    @NonNull
    public static GeoDataClient getGeoDataClient(@NonNull Context context) {
        return new GeoDataClient(context.getApplicationContext());
    }
}
