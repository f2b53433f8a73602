/*
 * Gives every library callback an empty or default body, so a subclass overrides only what it
 * uses. Errors come as the nested enums, and each network object type has its own added, updated
 * and removed callbacks.
 */
package io.prinedex.proximiiolibrary;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Callbacks of the Prinedex.io library; override the ones you need.
 */
public abstract class ProximiioListener {
    /**
     * Cause passed to loginFailed.
     */
    public enum LoginError {
        LOGIN_FAILED,
        NETWORK_ERROR,
        UNKNOWN_ERROR
    }

    /**
     * Cause passed to registrationFailed.
     */
    public enum RegistrationError {
        INVALID_EMAIL,
        EMAIL_ALREADY_REGISTERED,
        NETWORK_ERROR,
        UNKNOWN_ERROR
    }

    /**
     * @param online false when logged in with a saved token before the server confirmed it
     */
    public void loggedIn(boolean online) {
    }

    public void loginFailed(LoginError loginError) {
    }

    public void registered() {
    }

    public void registrationFailed(RegistrationError registrationError) {
    }

    public void position(double lat, double lon, double accuracy) {
    }

    /**
     * The floor may be null.
     */
    public void changedFloor(@Nullable ProximiioFloor floor) {
    }

    public void geofenceEnter(ProximiioGeofence geofence) {
    }

    /**
     * @param dwellTime seconds spent inside the geofence
     */
    public void geofenceExit(ProximiioGeofence geofence, @Nullable Long dwellTime) {
    }

    /**
     * Returns extra data to be sent with a geofence event, or null
     */
    @Nullable
    public JSONObject geofenceEventMetadata(double lat, double lon, @Nullable Double accuracy, ProximiioGeofence geofence, @Nullable Long dwellTime, @Nullable ProximiioInput input, ProximiioGeofence.Event event, ProximiioGeofence.EventType eventType) {
        // The default adds no metadata to the event.
        return null;
    }

    public void foundDevice(ProximiioBLEDevice device, boolean registered) {
    }

    public void lostDevice(ProximiioBLEDevice device, boolean registered) {
    }

    /**
     * Returns true if the push was handled, false to let the library show it
     */
    public boolean push(String title) {
        // The default returns false, so the library shows every push itself.
        return false;
    }

    /**
     * Two overloads: one gets parsed JSON and one gets the text; override either or both.
     */
    public void output(JSONObject json) {
    }

    public void output(String json) {
    }

    public void addedPlace(ProximiioPlace place) {
    }

    public void updatedPlace(ProximiioPlace place) {
    }

    public void removedPlace(ProximiioPlace place) {
    }

    public void addedFloor(ProximiioFloor floor) {
    }

    public void updatedFloor(ProximiioFloor floor) {
    }

    public void removedFloor(ProximiioFloor floor) {
    }

    public void addedDepartment(ProximiioDepartment department) {
    }

    public void updatedDepartment(ProximiioDepartment department) {
    }

    public void removedDepartment(ProximiioDepartment department) {
    }

    public void addedInput(ProximiioInput input) {
    }

    public void updatedInput(ProximiioInput input) {
    }

    public void removedInput(ProximiioInput input) {
    }

    public void addedGeofence(ProximiioGeofence geofence) {
    }

    public void updatedGeofence(ProximiioGeofence geofence) {
    }

    public void removedGeofence(ProximiioGeofence geofence) {
    }

    public void addedApplication(ProximiioApplication application) {
    }

    public void updatedApplication(ProximiioApplication application) {
    }

    public void removedApplication(ProximiioApplication application) {
    }

    public void activatedApplication(ProximiioApplication application) {
    }

    public void itemsLoaded() {
    }
}
