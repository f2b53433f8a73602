/*
 * Holds jobs that need a GoogleApiClient and starts each one once its location needs are met. A
 * job whose getLocationRequest is null starts at once; any other job waits until fine or coarse
 * location is granted and the GPS or network provider is on. Every entry point ends in check(),
 * which starts the ready jobs and, while some still wait, asks the UI for the permission or for
 * the location settings. The requested flag holds that prompt back until requestedProximiio
 * signals a UI client, and asking keeps a second prompt from going out before a result call clears
 * it. A refusal clears requested, so nothing is asked again until the next requestedProximiio.
 */
package io.prinedex.proximiiolibrary;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * @exclude
 * Gets what location-based jobs need before they start: the location permission and location turned on.
 * Missing ones are asked of the UI client once one is available; each waiting callback is started once.
 */
class ProximiioLocationPermissions {
    /**
     * Both permissions are asked for together, and holding either one is enough for hasPermission.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    interface LocationCallback {
        /**
         * The location request of the job, or null if it needs no location
         */
        @Nullable
        LocationRequest getLocationRequest();

        void locationRequestSuccess(@NonNull GoogleApiClient client);

        boolean needsBluetooth();
    }

    private Context context;
    private ProximiioService service;
    @Nullable
    private ProximiioServiceAPI api;
    private GoogleApiClient googleApiClient;
    /**
     * Registered jobs in insertion order; addCallback keeps out duplicates, so each job is looked
     * at once per pass.
     */
    private ArrayList<LocationCallback> callbacks;
    /**
     * Jobs already handed the client, which check skips; removeCallback drops a job from both
     * collections, so adding it again lets it start again.
     */
    private HashSet<LocationCallback> started;
    /**
     * True once a UI client is present; check prompts only while it is set.
     */
    private boolean requested;
    /**
     * True from the moment a prompt goes out until a result call or requestedProximiio, so
     * repeated checks don't stack prompts.
     */
    private boolean asking;

    ProximiioLocationPermissions(Context context, ProximiioService service) {
        this.context = context;
        this.service = service;
        this.googleApiClient = new GoogleApiClient(context);
        this.callbacks = new ArrayList<>();
        this.started = new HashSet<>();
    }

    void setAPI(ProximiioServiceAPI api) {
        this.api = api;
    }

    void addCallback(LocationCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // The check runs at once, so a job that needs no location, or that arrives after location
        // is ready, starts within this call.
        check();
    }

    void removeCallback(LocationCallback callback) {
        callbacks.remove(callback);
        started.remove(callback);
    }

    /**
     * A UI client is available: missing permissions or settings may be asked now
     */
    void requestedProximiio() {
        requested = true;
        asking = false;
        check();
    }

    void permissionResult(HashMap<String, Integer> results) {
        asking = false;
        // The outcome comes from the live permission check rather than the map: if neither
        // location permission is held, prompting stops until requestedProximiio.
        if (!hasPermission()) {
            requested = false;
        }
        check();
    }

    void playServiceResult(int result) {
        asking = false;
        check();
    }

    void locationResult(int result) {
        asking = false;
        // Only a non-OK result with both providers still off counts as a refusal; for example, a
        // cancelled settings screen after GPS was switched on anyway keeps requested set.
        if (result != Activity.RESULT_OK && !isLocationEnabled()) {
            requested = false;
        }
        check();
    }

    void applicationLoaded() {
        check();
    }

    void destroy() {
        callbacks.clear();
        started.clear();
    }

    private boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as location off.
        return locationManager != null &&
                (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private void check() {
        boolean permission = hasPermission();
        // Providers are checked only when a permission is held, so without one every job with a
        // request waits.
        boolean location = permission && isLocationEnabled();
        boolean waiting = false;

        // Iterates a copy because locationRequestSuccess may add or remove jobs; the contains test
        // skips a job removed earlier in the same pass.
        for (LocationCallback callback : new ArrayList<>(callbacks)) {
            if (started.contains(callback) || !callbacks.contains(callback)) {
                continue;
            }
            if (callback.getLocationRequest() == null || location) {
                started.add(callback);
                callback.locationRequestSuccess(googleApiClient);
            } else {
                waiting = true;
            }
        }

        // At most one prompt per pass, and only for waiting jobs; the permission comes first,
        // since the settings screen is offered only once a permission is held.
        if (waiting && requested && !asking) {
            asking = true;
            // Each prompt goes to the API UI client when one is set, and also out as a service
            // message.
            if (!permission) {
                if (api != null) {
                    api.apiUI(ProximiioServiceAPI.API_UI.REQUEST_PERMISSIONS, (Object) PERMISSIONS);
                }
                service.sendMessage(Proximiio.REQUEST_LOCATION_PERMISSIONS, PERMISSIONS);
            } else {
                // The location settings screen is wrapped as a PendingIntent inside a
                // RESOLUTION_REQUIRED Status, which is what both receivers get.
                PendingIntent settings = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                Status status = new Status(Status.RESOLUTION_REQUIRED, settings);
                if (api != null) {
                    api.apiUI(ProximiioServiceAPI.API_UI.REQUEST_LOCATION, status);
                }
                service.sendMessage(Proximiio.REQUEST_LOCATION, status);
            }
        }
    }
}
