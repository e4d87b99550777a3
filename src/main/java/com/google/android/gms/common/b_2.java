package com.google.android.gms.common;

import android.content.Context;

/**
 * Play services {@link GoogleApiAvailability} under its shortened name: s gives the instance, i
 * the availability status of a context and m whether a status can be fixed by the user.
 */
public final class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    /** getInstance */
    public static b_2 s() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable */
    public int i(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /** isUserResolvableError */
    public boolean m(int status) {
        return GoogleApiAvailability.getInstance().isUserResolvableError(status);
    }
}
