package com.google.android.gms.location;

import android.os.Looper;

import com.google.android.gms.tasks.d_2;

/**
 * Play services {@link FusedLocationProviderClient} under its shortened name: v and u hand on to
 * requestLocationUpdates and removeLocationUpdates.
 */
public final class a_2 {

    private final FusedLocationProviderClient client;

    public a_2(FusedLocationProviderClient client) {
        this.client = client;
    }

    /** removeLocationUpdates */
    public d_2<Void> u(LocationCallback callback) {
        return new d_2<Void>(client.removeLocationUpdates(callback));
    }

    /** requestLocationUpdates */
    @SuppressWarnings("MissingPermission")
    public d_2<Void> v(LocationRequest request, LocationCallback callback, Looper looper) {
        return new d_2<Void>(client.requestLocationUpdates(request, callback, looper));
    }
}
