package com.google.android.gms.common;

/**
 * Play services version constants under their shortened name; f is the client library's
 * version code.
 */
public final class d_2 {

    public static final int f = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    private d_2() {
    }
}
