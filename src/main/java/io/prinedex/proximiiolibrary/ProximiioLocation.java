/*
 * Gets fixes from the platform's LocationManager and hands each one to service.positionUpdate as a
 * NATIVE event. The LocationRequest is static, built from the current application's native
 * accuracy, and read both by start and by the permissions callback. Updates begin only when the
 * permissions object reports success; appRefresh rebuilds the request and restarts updates that
 * were running. destroy unregisters the callback and stops updates.
 */
package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

/**
 * @exclude
 * Native positioning: fixes from the platform's location providers, at the accuracy the application asks for.
 */
class ProximiioLocation {
    private static final String TAG = "ProximiioLocation";
    /**
     * Milliseconds, used as the minimum time between updates; the minimum distance passed is 0.
     */
    private static final long INTERVAL = 5000;

    /**
     * Shared by all instances; null until refreshLocationRequest first runs.
     */
    @Nullable
    private static LocationRequest locationRequest;

    private ProximiioService service;
    private ProximiioLocationPermissions permissions;
    private LocationManager locationManager;
    private boolean started;

    private final ProximiioLocationPermissions.LocationCallback callback = new ProximiioLocationPermissions.LocationCallback() {
        @Nullable
        @Override
        public LocationRequest getLocationRequest() {
            return ProximiioLocation.getLocationRequest();
        }

        @Override
        public void locationRequestSuccess(@NonNull GoogleApiClient client) {
            // start returns early when already started, so repeated success callbacks do not
            // register twice.
            start();
        }

        @Override
        public boolean needsBluetooth() {
            // Native positioning asks the permissions object for no Bluetooth.
            return false;
        }
    };

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Location accuracy is a float in metres, widened to the double that positionUpdate
            // takes.
            service.positionUpdate(location.getLatitude(), location.getLongitude(), location.getAccuracy(), ProximiioGeofence.EventType.NATIVE);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    ProximiioLocation(ProximiioService service, ProximiioLocationPermissions permissions) {
        this.service = service;
        this.permissions = permissions;
        this.locationManager = (LocationManager) service.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Built before the callback is registered, so getLocationRequest is not null when
        // permissions ask for it.
        refreshLocationRequest(service);
        permissions.addCallback(callback);
    }

    /**
     * Sets the location request from the current application's native accuracy
     */
    static void refreshLocationRequest(ProximiioService service) {
        ProximiioApplication application = service.getCurrentApplication();
        // With no current application the highest accuracy is used.
        ProximiioApplication.NativeAccuracy accuracy = application != null ? application.getNativeAccuracy() : ProximiioApplication.NativeAccuracy.GPS_HIGH_POWER;
        int priority;
        switch (accuracy) {
            case CELLULAR_LOW_POWER:
                priority = LocationRequest.PRIORITY_LOW_POWER;
                break;
            case WIFI_BALANCED_POWER:
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                break;
            // Covers GPS_HIGH_POWER and any other value. Example: WIFI_BALANCED_POWER maps to
            // balanced priority, and anything unlisted maps to high accuracy.
            default:
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        locationRequest = LocationRequest.create().setPriority(priority).setInterval(INTERVAL);
    }

    @Nullable
    static LocationRequest getLocationRequest() {
        return locationRequest;
    }

    /**
     * The application changed: renew the request and restart a running location
     */
    static void appRefresh(ProximiioService service, @Nullable ProximiioLocation location, ProximiioLocationPermissions permissions) {
        refreshLocationRequest(service);
        // stop must come first, because start returns early while started is true.
        if (location != null && location.started) {
            location.stop();
            location.start();
        }
        // Called after the refresh, so permissions see the new request.
        permissions.applicationLoaded();
    }

    private void start() {
        if (started || locationManager == null || locationRequest == null) {
            return;
        }
        // Only high accuracy uses GPS; low-power and balanced both use the network provider. Apart
        // from this choice, the priority is not passed to LocationManager.
        String provider = locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // Updates are delivered on the main looper whatever thread calls start.
            locationManager.requestLocationUpdates(provider, locationRequest.getInterval(), 0, listener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Unable to request locations from " + provider + "!");
        }
    }

    private void stop() {
        if (started) {
            locationManager.removeUpdates(listener);
            started = false;
        }
    }

    void destroy() {
        // The callback is removed first so a late success cannot restart updates after stop.
        permissions.removeCallback(callback);
        stop();
    }
}
