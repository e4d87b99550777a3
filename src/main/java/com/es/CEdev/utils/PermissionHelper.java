package com.es.CEdev.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions of the location features: tells whether a permission is granted, asks for
 * one (request code 200), and reports the outcome for location on its events: locationEvent with
 * the last known position when location can be used, locationErrorEvent when it cannot, and
 * permissionRequestEvent when the permission still has to be asked for.
 */
public class PermissionHelper {

    /** Request code of the permission requests this helper makes. */
    public static final int REQUEST_CODE = 200;

    /** The location permission has to be asked for. */
    public final rx.subjects.PublishSubject<Object> permissionRequestEvent = rx.subjects.PublishSubject.create();
    /** Location can be used; emits the last known position (or null when none is known yet). */
    public final rx.subjects.PublishSubject<Object> locationEvent = rx.subjects.PublishSubject.create();
    /** Location cannot be used (permission denied or location off). */
    public final rx.subjects.PublishSubject<Object> locationErrorEvent = rx.subjects.PublishSubject.create();

    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Same as {@link #isGranted(String)}. */
    public boolean hasPermission(String permission) {
        return isGranted(permission);
    }

    /**
     * Asks the user for the permission; only possible when the helper was made for an activity.
     * An already granted permission is reported right away through
     * {@link #onRequestPermissionsResult(int, String[], int[])}.
     */
    public void requestPermission(String permission) {
        if (isGranted(permission)) {
            onRequestPermissionsResult(REQUEST_CODE, new String[]{permission},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_CODE);
        } else {
            locationErrorEvent.onNext(permission);
        }
    }

    /**
     * Hands on the answer to a request of this helper: a granted location permission emits
     * locationEvent, a denied one locationErrorEvent. Other request codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissions == null || permissions.length == 0) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        boolean location = Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0]);
        if (!location) {
            return;
        }
        if (granted) {
            locationEvent.onNext(lastKnownLocation());
        } else {
            locationErrorEvent.onNext(permissions[0]);
        }
    }

    @SuppressWarnings("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException notAllowed) {
                return null;
            }
        }
        return best;
    }
}
