/*
 * Supplies device location to the app. It checks location settings through the Play services
 * settings client, requests fused location updates, and republishes fixes on locationSubject.
 * Other methods read fields that attach sets, so attach must run first: it stores the activity,
 * creates the subjects, logger and permission checker, builds the request objects and the update
 * callback, and obtains both clients. requestLocationUpdates checks permission and device
 * settings, then either starts updates or asks the user to fix the settings; removeLocationUpdates
 * stops them. Settings outcomes passed to onResult go to settingsSatisfiedSubject or
 * settingsStatusSubject.
 */
package app.contractor.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.text.DateFormat;
import java.util.Date;

import callbacks.CompletionCallback;
import callbacks.FailureCallback;
import callbacks.SuccessCallback;
import org.koin.core.Koin;
import app.locator.ServiceLocator;
import geo.LocationChangeListener;
import geo.LocationClients;
import geo.LocationUpdateCallback;
import geo.SettingsChecker;
import geo.SettingsResponse;
import helpers.PermissionChecker;
import logging.Logger;
import reactive.EventSubject;

public class LocationProvider implements LocationChangeListener,
        ResultCallback<LocationSettingsResult> {

    /**
     * Log tag used by most log calls in this class.
     */
    private static String tag = "CustomLocationManager";

    /**
     * Set only when an activity is attached; the GPS, provider and last-location checks read it
     * directly.
     */
    private LocationManager locationManager;

    /**
     * The same callback instance is passed to requestLocationUpdates and removeLocationUpdates,
     * and the fused client matches the removal to the earlier request by that instance.
     */
    private LocationUpdateCallback locationCallback;
    private com.google.android.gms.location.FusedLocationProviderClient fusedClient;
    private SettingsChecker settingsClient;
    /**
     * Receives each new fix from the fused callback, from onLocationChanged, and from a successful
     * getLastLocation.
     */
    public EventSubject<Location> locationSubject;
    /**
     * Receives the Status when onResult reports RESOLUTION_REQUIRED.
     */
    public EventSubject<Status> settingsStatusSubject;
    public EventSubject<Object> providerSubject;
    /**
     * Receives true when onResult reports SUCCESS.
     */
    public EventSubject<Object> settingsSatisfiedSubject;

    protected LocationRequest locationRequest;
    /**
     * Wraps locationRequest, so it has to be built after that request exists.
     */
    protected LocationSettingsRequest settingsRequest;

    /**
     * Updated by both the fused callback and onLocationChanged. lastUpdateTime is a formatted
     * local time string, and only the fused callback writes it.
     */
    protected Location lastLocation;
    protected String lastUpdateTime;
    /**
     * Boxed, so it stays null until a SETTINGS_CHANGE_UNAVAILABLE failure or a completed removal
     * sets it to false.
     */
    public Boolean permissionDenied;

    private Activity activity;

    private PermissionChecker permissionChecker;
    private Logger logger;

    public LocationProvider(Koin sl) {

    }

    /**
     * attach calls buildLocationRequest before this, so the request added to the builder is never
     * null on that path.
     */
    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        settingsRequest = builder.build();

    }

    /**
     * Each fix overwrites lastLocation, stamps lastUpdateTime, and is pushed to locationSubject.
     * That subject must already exist; attach creates it in initServices before this callback is
     * built.
     */
    private void createLocationCallback() {
        locationCallback = new LocationUpdateCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                lastLocation = result.getLastLocation();
                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                Log.d(tag, "currentLocation Lat = " + lastLocation.getLatitude() + ", Lon = " + lastLocation.getLongitude());
                locationSubject.onNext(lastLocation);
            }
        };
    }

    /**
     * Asks for high-accuracy fixes about every 2 s, never faster than every 1 s, and only after
     * the device has moved at least 20 m.
     */
    @SuppressLint("RestrictedApi")
    private void buildLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setSmallestDisplacement(20);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The criteria ask for low power, fine accuracy and speed, with no altitude, no bearing and no
     * cost. enabledOnly is false, so the provider returned may currently be disabled.
     */
    public String getBestProviderName() {
        Criteria criteria = new Criteria();

        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);

        String providerName = locationManager.getBestProvider(criteria, false);
        Log.d("Best Provider = ", providerName);

        return providerName;
    }

    /**
     * Reads activity, which attach sets first; the manager is set only for a non-null activity. Calling it again replaces the subjects,
     * so subscribers of the old subjects get no further events.
     */
    public void initServices() {
        logger = ServiceLocator.get(Logger.class);
        locationSubject = EventSubject.create();
        settingsStatusSubject = EventSubject.create();
        providerSubject = EventSubject.create();
        settingsSatisfiedSubject = EventSubject.create();
        if (activity != null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        }
        permissionChecker = ServiceLocator.get(PermissionChecker.class);
    }

    /**
     * Checks only the coarse permission and also requires GPS to be on, so a device using network
     * location alone returns false.
     */
    public boolean hasLocationPermission() {
        return permissionChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && isGpsEnabled();
    }

    /**
     * True when either GPS or network location is on, unlike hasLocationPermission, which needs
     * GPS.
     */
    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        int statusCode = status.getStatusCode();
        switch (statusCode) {
            case LocationSettingsStatusCodes.SUCCESS:
                settingsSatisfiedSubject.onNext(true);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                logger.log(tag, 'e', "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings");
                settingsStatusSubject.onNext(status);
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(tag, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }

    @SuppressWarnings("MissingPermission")
    public Location getLastLocation() {

        Location lastKnownLocation = null;

        if (permissionChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            String provider = getBestProviderName();

            // The passive provider is only read when GPS is the best provider
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                lastKnownLocation = locationManager
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }

            if (lastKnownLocation != null) {
                locationSubject.onNext(lastKnownLocation);
            }
        }
        return lastKnownLocation;
    }

    /**
     * With a null activity, the subjects, requests and callback are still built, but the location
     * manager and both clients stay unset. Calls that use them then fail until attach runs again
     * with an activity.
     */
    public void attach(@Nullable Activity activity) {
        this.activity = activity;
        initServices();
        buildLocationRequest();
        buildSettingsRequest();
        createLocationCallback();
        if (activity != null) {
            settingsClient = LocationClients.getSettingsClient(activity);
            fusedClient = LocationClients.getFusedLocationClient(activity);
        }
    }

    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates() {
        // Fine location is checked before the asynchronous settings check, and coarse location
        // again inside its success listener. Registering the listeners with the activity removes
        // them automatically when that activity stops.
        if (!permissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.e(tag, "Need ACCESS_FINE_LOCATION permissions to get location updates.");
        } else {
            settingsClient.checkSettings(settingsRequest)
                    .addOnSuccessListener(activity, new SuccessCallback<SettingsResponse>() {
                        @Override
                        public void onSuccess(SettingsResponse locationSettingsResponse) {
                            Log.d(tag, "All location settings are satisfied.");

                            if (!permissionChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                Log.e(tag, "Need ACCESS_COARSE_LOCATION permissions to get location updates.");
                            } else
                                fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                        }
                    })
                    .addOnFailureListener(activity, new FailureCallback() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                    Log.i(tag, "Location settings are not satisfied. Attempting to upgrade location settings ");

                                    try {
                                        // For RESOLUTION_REQUIRED the exception can start the
                                        // system settings dialog. The user's choice comes back to
                                        // the activity's result handler with request code 1.
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        rae.startResolutionForResult(activity, 1);
                                    } catch (IntentSender.SendIntentException sie) {
                                        Log.e(tag, "PendingIntent unable to execute request.");
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                    Log.e(tag, errorMessage);

                                    // The toast uses the activity as its context, so it appears
                                    // only while this listener is still registered to a live
                                    // activity.
                                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();

                                    permissionDenied = false;

                                    break;
                                default:
                                    Log.e(tag, "Unrecognized LocationSettingsStatusCodes");
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Stops updates for the callback registered by requestLocationUpdates. When removal completes,
     * whether it succeeded or not, permissionDenied is reset to false.
     */
    public void removeLocationUpdates() {
        fusedClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(activity, new CompletionCallback<Void>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                        permissionDenied = false;
                    }
                });
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        locationSubject.onNext(location);
        logger.log(tag, 'v', "onLocationChanged :  lat = " + location.getLatitude() + " lon = " + location.getLongitude());
    }
}
