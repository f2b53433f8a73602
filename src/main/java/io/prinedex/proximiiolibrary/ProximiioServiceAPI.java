/*
 * Sits between client code and the running ProximiioService and routes traffic both ways. Incoming
 * calls such as login, auth, register, application selection and object edits are forwarded to the
 * service, ProximiioNetwork, ProximiioStorage or ProximiioLocationPermissions. Outgoing events are
 * fanned out by api() to every registered listener, and by apiUI() to the most recently enabled UI
 * client only. The loaded lists are held by reference, so setListener can replay whatever has been
 * loaded so far when a listener joins late. While api() is dispatching, a lock flag makes
 * setListener and removeListener queue their changes, and api() applies the queues once its loop
 * ends.
 */
package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

class ProximiioServiceAPI {
    private static final String TAG = "ProximiioServiceAPI";

    private ProximiioService service;
    private Handler handler;
    private Runnable daemonRunnable;
    private Context context;
    private ProximiioNetwork proximiioNetwork;
    private ProximiioLocationPermissions proximiioLocationPermissions;
    /**
     * These lists are the ones passed to the constructor, held by reference and not copied, so
     * setListener and customInputPosition see whatever the owner adds to them later.
     */
    private ArrayList<ProximiioNetworkObject> places;
    private ArrayList<ProximiioNetworkObject> floors;
    private ArrayList<ProximiioNetworkObject> departments;
    private ArrayList<ProximiioNetworkObject> inputs;
    private ArrayList<ProximiioNetworkObject> geofences;
    private ArrayList<ProximiioApplication> applications;

    /**
     * Keyed by the caller's ID, so setting the same ID again replaces the earlier listener. Values
     * may be null, and api() skips null entries.
     */
    private HashMap<String, ProximiioListener> listeners;
    /**
     * Returns the map's live values view, so later put and remove calls show through it.
     */
    Collection<ProximiioListener> getListeners() {
        return listeners.values();
    }
    /**
     * Kept newest first: setUIEnabled inserts at index 0, and apiUI only ever talks to index 0.
     */
    private ArrayList<ProximiioAPI> uiClients;
    /**
     * The lock is true only inside api(). While it is set, changes go to these queues instead of
     * the map being iterated, which avoids a ConcurrentModificationException.
     */
    private HashSet<String> removalQueue;
    private HashMap<String, ProximiioListener> additionQueue;
    private boolean listenersLock;

    /**
     * Stores the collaborators and shared lists, and starts with no listeners, UI clients or
     * queued changes.
     */
    ProximiioServiceAPI(
            ProximiioService service,
            Context context,
            Handler handler,
            Runnable daemonRunnable,
            ProximiioNetwork proximiioNetwork,
            ProximiioLocationPermissions proximiioLocationPermissions,
            ArrayList<ProximiioNetworkObject> places,
            ArrayList<ProximiioNetworkObject> floors,
            ArrayList<ProximiioNetworkObject> departments,
            ArrayList<ProximiioNetworkObject> inputs,
            ArrayList<ProximiioNetworkObject> geofences,
            ArrayList<ProximiioApplication> applications) {
        this.service = service;
        this.handler = handler;
        this.daemonRunnable = daemonRunnable;
        this.context = context;
        this.proximiioNetwork = proximiioNetwork;
        this.proximiioLocationPermissions = proximiioLocationPermissions;
        this.places = places;
        this.floors = floors;
        this.departments = departments;
        this.inputs = inputs;
        this.geofences = geofences;
        this.applications = applications;

        listeners = new HashMap<>();
        uiClients = new ArrayList<>();
        removalQueue = new HashSet<>();
        additionQueue = new HashMap<>();
    }

    void setListener(String ID, @Nullable ProximiioListener proximiioListener) {
        // Drops any pending post of daemonRunnable from the handler before the listener is
        // registered.
        handler.removeCallbacks(daemonRunnable);
        if (!listenersLock) {
            listeners.put(ID, proximiioListener);
        } else {
            // A listener queued during dispatch misses the event being dispatched, but the replay
            // below still reaches it directly.
            additionQueue.put(ID, proximiioListener);
        }
        if (proximiioListener != null) {
            // Replay the state loaded so far to the new listener
            int value = service.getInitStatus().toInt();
            // Init status is cumulative, so each higher value implies the earlier stages are done.
            // For example, a value of 4 replays login, applications, places and floors, but not
            // departments, inputs or geofences.
            if (value > 0) {
                // At status 1 or above, loggedIn(true) is sent for an online login and
                // loggedIn(false) for an offline one. Nothing is sent if neither has happened.
                if (service.isLoggedIn()) {
                    proximiioListener.loggedIn(true);
                } else if (service.isLoggedInOffline()) {
                    proximiioListener.loggedIn(false);
                }
            }
            if (value >= 2) {
                for (ProximiioApplication application : applications) {
                    proximiioListener.addedApplication(application);
                }
                if (service.getCurrentApplication() != null) {
                    proximiioListener.activatedApplication(service.getCurrentApplication());
                }
            }

            if (value >= 3) {
                for (ProximiioNetworkObject place : places) {
                    // The shared lists are typed as the base object, so each element is cast to
                    // its own subtype. An element of another type throws ClassCastException here.
                    proximiioListener.addedPlace((ProximiioPlace) place);
                }
            }
            if (value >= 4) {
                for (ProximiioNetworkObject floor : floors) {
                    proximiioListener.addedFloor((ProximiioFloor) floor);
                }
            }
            if (value >= 5) {
                for (ProximiioNetworkObject department : departments) {
                    proximiioListener.addedDepartment((ProximiioDepartment) department);
                }
            }
            if (value >= 6) {
                for (ProximiioNetworkObject input : inputs) {
                    proximiioListener.addedInput((ProximiioInput) input);
                }
            }
            if (value >= 7) {
                for (ProximiioNetworkObject geofence : geofences) {
                    proximiioListener.addedGeofence((ProximiioGeofence) geofence);
                }
            }

            // Status 8 or above means everything is loaded. After itemsLoaded, the live state
            // follows: the geofences currently entered, the current floor and the last position.
            if (value >= 8) {
                proximiioListener.itemsLoaded();

                for (ProximiioGeofence geofence : service.getGeofencesEntered()) {
                    proximiioListener.geofenceEnter(geofence);
                }

                if (service.getCurrentFloor() != null) {
                    proximiioListener.changedFloor(service.getCurrentFloor());
                }

                // A last position of exactly 0,0 is treated as no position yet and is not
                // replayed.
                if (service.getLastLat() != 0 || service.getLastLon() != 0) {
                    proximiioListener.position(service.getLastLat(), service.getLastLon(), service.getLastAccuracy());
                }
            }
        }
    }

    /**
     * Removing an unknown ID does nothing. During dispatch the ID is only queued, so that listener
     * still receives the event currently being sent.
     */
    void removeListener(String ID) {
        if (!listenersLock) {
            listeners.remove(ID);
        } else {
            removalQueue.add(ID);
        }
    }

    /**
     * Enabling puts api at the front so that apiUI addresses it. It then lets permissions, a
     * pending network need and any BLE scanner issue their UI requests now that a client exists.
     * Enabling the same api twice adds it twice, and each disable removes one occurrence.
     */
    void setUIEnabled(ProximiioAPI api, boolean enabled) {
        if (enabled) {
            uiClients.add(0, api);
            proximiioLocationPermissions.requestedProximiio();
            if (proximiioNetwork.getNeedsNetwork()) {
                apiUI(API_UI.REQUEST_NETWORK);
            }
            if (service.getProximiioBLEScan() != null) {
                service.getProximiioBLEScan().requestedProximiio();
            }
        } else {
            uiClients.remove(api);
        }
    }

    void login(String email, String password) {
        // If already logged in online or offline, the current state is just re-reported to
        // listeners. A login already in progress makes the call do nothing.
        if (!service.isLoggedIn() && !service.isLoggedInOffline()) {
            if (!service.isLoggingIn()) {
                service.setLoggingIn();

                // On SAME, the local database is opened with the saved token before the network
                // login starts. On DIFFERENT, the stored token, credentials, device ID and
                // selected app are cleared. Any other status changes nothing here.
                ProximiioService.LoginKeyStatus status = service.previousLogin(email, password);
                switch (status) {
                    case SAME:
                        String token = ProximiioStorage.getToken(context);
                        if (token != null) {
                            service.initDatabase(token);
                        }
                        break;
                    case DIFFERENT:
                        ProximiioStorage.clearLogin(context);
                        ProximiioStorage.clearAccount(context);
                        break;
                }

                proximiioNetwork.login(email, password, service.isLoggedInOffline());
            }
        } else {
            api(API.LOGGED_IN, service.isLoggedIn());
        }
    }

    /**
     * Follows the same flow as login, but with a single auth key. On SAME, that key itself is used
     * as the database token instead of the stored one.
     */
    void auth(String auth) {
        if (!service.isLoggedIn() && !service.isLoggedInOffline()) {
            if (!service.isLoggingIn()) {
                service.setLoggingIn();

                ProximiioService.LoginKeyStatus status = service.previousLogin(auth);
                switch (status) {
                    case SAME:
                        service.initDatabase(auth);
                        break;
                    case DIFFERENT:
                        ProximiioStorage.clearLogin(context);
                        ProximiioStorage.clearAccount(context);
                        break;
                }

                proximiioNetwork.auth(auth, service.isLoggedInOffline());
            }
        } else {
            api(API.LOGGED_IN, service.isLoggedIn());
        }
    }

    /**
     * Unlike login and auth, there is no in-progress check and no setLoggingIn call here.
     */
    void loginWithSaved() {
        if (!service.isLoggedIn() && !service.isLoggedInOffline()) {
            service.loginWithExisting(false);
        } else {
            api(API.LOGGED_IN, service.isLoggedIn());
        }
    }

    void destroy(boolean erase) {
        service.setEraseData(erase);
        service.stopSelf();
    }

    /**
     * Each edit or delete first calls service.firebaseNeeded() and then hands the change to the
     * network layer. The local lists are not touched here.
     */
    void editNetworkObject(ProximiioNetworkObject networkObject) {
        service.firebaseNeeded();
        proximiioNetwork.editNetworkObject(networkObject);
    }

    void editApplication(ProximiioApplication application) {
        service.firebaseNeeded();
        proximiioNetwork.editApplication(application);
    }

    void deleteNetworkObject(String id, ProximiioNetworkObject.ObjectType type) {
        service.firebaseNeeded();
        proximiioNetwork.deleteNetworkObject(id, type);
    }

    void deleteApplication(String id) {
        service.firebaseNeeded();
        proximiioNetwork.deleteApplication(id);
    }

    /**
     * Applies an external position only to an input whose ID matches and whose type is CUSTOM.
     * Unknown IDs and non-custom inputs are ignored. The floor is checked before the position
     * update, and the loop stops at the first match.
     */
    void customInputPosition(String id, double latitude, double longitude, double accuracy) {
        for (ProximiioNetworkObject networkObject : inputs) {
            ProximiioInput input = (ProximiioInput) networkObject;
            if (input.getID().equals(id) && input.getInputType() == ProximiioInput.InputType.CUSTOM) {
                service.clearLastDevice();

                service.checkCurrentFloor(input, latitude, longitude, accuracy, ProximiioGeofence.EventType.CUSTOM);
                service.positionUpdate(latitude, longitude, accuracy, input, ProximiioGeofence.EventType.CUSTOM, false);
                break;
            }
        }
    }

    void createUser(String type) {
        proximiioNetwork.createUser(type);
    }

    /**
     * The isRegistering guard drops repeated calls while a registration is pending. The network
     * call takes email and password first, so the argument order differs from this method's.
     */
    void register(String firstName, String lastName, String email, String password, String company, String mobileNumber, String inviteCode) {
        if (!service.isRegistering()) {
            service.setRegistering();

            proximiioNetwork.register(email, password, firstName, lastName, company, mobileNumber, inviteCode);
        }
    }

    /**
     * Acts only when the value changes. Turning forcing on creates the BLE scanner first so that
     * setForced reaches it. Turning it off only updates a scanner that already exists.
     */
    void setBLEForced(boolean forced) {
        if (forced != service.isForceBluetooth()) {
            service.setForceBluetooth(forced);
            if (forced) {
                service.createBLEScan();
            }
            if (service.getProximiioBLEScan() != null) {
                service.getProximiioBLEScan().setForced(forced);
            }
        }
    }

    void setApplication(@Nullable String appId) {
        String previous = ProximiioStorage.getApp(context);
        // The comparison is null-aware, so null to null counts as no change and nothing is
        // written.
        if (!(appId == null ? previous == null : appId.equals(previous))) {
            ProximiioStorage.setApp(appId, context);

            boolean found = false;
            if (appId != null) {
                for (ProximiioApplication application : applications) {
                    if (application.getID().equals(appId)) {
                        service.setCurrentApplication(application);
                        found = true;
                        break;
                    }
                }
            }

            // A null or unmatched ID clears the current application, but only once applications
            // are loaded. For example, setApplication("a") with loaded apps [b] stores "a" and
            // clears the current app, while with no apps loaded it only stores "a".
            if (!found && !applications.isEmpty()) {
                service.setCurrentApplication(null);
            }
        }
    }

    void permissionResult(HashMap<String, Integer> permissionResults) {
        proximiioLocationPermissions.permissionResult(permissionResults);
    }

    void playServiceResult(int result) {
        proximiioLocationPermissions.playServiceResult(result);
    }

    void locationResult(int result) {
        proximiioLocationPermissions.locationResult(result);
    }

    void bluetoothResult() {
        // Ignored when no BLE scanner exists.
        if (service.getProximiioBLEScan() != null) {
            service.getProximiioBLEScan().bluetoothRequestResult();
        }
    }

    /**
     * Events that api() fans out. Each constant fixes the args it needs: GEOFENCE_EXIT takes a
     * ProximiioGeofence and a Long dwell, POSITION takes three doubles, and FOUND_DEVICE and
     * LOST_DEVICE take a device and a boolean.
     */
    enum API {
        LOGGED_IN,
        GEOFENCE_ENTER,
        GEOFENCE_EXIT,
        LOGIN_ERROR,
        POSITION,
        FOUND_DEVICE,
        LOST_DEVICE,
        OUTPUT,
        REGISTRATION_OK,
        REGISTRATION_FAILED,
        CHANGED_FLOOR,
        ADDED_PLACE,
        ADDED_FLOOR,
        ADDED_DEPARTMENT,
        ADDED_INPUT,
        ADDED_GEOFENCE,
        ADDED_APPLICATION,
        UPDATED_PLACE,
        UPDATED_FLOOR,
        UPDATED_DEPARTMENT,
        UPDATED_INPUT,
        UPDATED_GEOFENCE,
        UPDATED_APPLICATION,
        REMOVED_PLACE,
        REMOVED_FLOOR,
        REMOVED_DEPARTMENT,
        REMOVED_INPUT,
        REMOVED_GEOFENCE,
        REMOVED_APPLICATION,
        ITEMS_LOADED,
        ACTIVATED_APPLICATION,
    }

    /**
     * Calls the matching method on every non-null listener, in the map's iteration order. The args
     * are cast per event, so their types and count must match the cases below.
     */
    void api(API api, Object... args) {
        // Listener changes made during dispatch are queued and applied afterwards
        listenersLock = true;

        for (ProximiioListener listener : listeners.values()) {
            if (listener != null) {
                switch (api) {
                    case LOGGED_IN:
                        listener.loggedIn((boolean) args[0]);
                        break;
                    case GEOFENCE_ENTER:
                        ProximiioGeofence geofence = (ProximiioGeofence) args[0];

                        listener.geofenceEnter(geofence);
                        break;
                    case GEOFENCE_EXIT:
                        ProximiioGeofence geofenceExit = (ProximiioGeofence) args[0];
                        Long exitDwell = (Long) args[1];

                        listener.geofenceExit(geofenceExit, exitDwell);
                        break;
                    case LOGIN_ERROR:
                        listener.loginFailed((ProximiioListener.LoginError) args[0]);
                        break;
                    case POSITION:
                        listener.position((double) args[0], (double) args[1], (double) args[2]);
                        break;
                    case FOUND_DEVICE:
                        listener.foundDevice((ProximiioBLEDevice) args[0], (boolean) args[1]);
                        break;
                    case LOST_DEVICE:
                        listener.lostDevice((ProximiioBLEDevice) args[0], (boolean) args[1]);
                        break;
                    case OUTPUT:
                        JSONObject arg = (JSONObject) args[0];
                        listener.output(arg);
                        // OUTPUT reaches each listener twice, once as the JSONObject and once as
                        // its string form.
                        listener.output(arg.toString());
                        break;
                    case REGISTRATION_OK:
                        listener.registered();
                        break;
                    case REGISTRATION_FAILED:
                        listener.registrationFailed((ProximiioListener.RegistrationError) args[0]);
                        break;
                    case CHANGED_FLOOR:
                        listener.changedFloor((ProximiioFloor) args[0]);
                        break;
                    case ADDED_PLACE:
                        listener.addedPlace((ProximiioPlace) args[0]);
                        break;
                    case ADDED_FLOOR:
                        listener.addedFloor((ProximiioFloor) args[0]);
                        break;
                    case ADDED_DEPARTMENT:
                        listener.addedDepartment((ProximiioDepartment) args[0]);
                        break;
                    case ADDED_INPUT:
                        listener.addedInput((ProximiioInput) args[0]);
                        break;
                    case ADDED_GEOFENCE:
                        listener.addedGeofence((ProximiioGeofence) args[0]);
                        break;
                    case ADDED_APPLICATION:
                        listener.addedApplication((ProximiioApplication) args[0]);
                        break;
                    case UPDATED_PLACE:
                        listener.updatedPlace((ProximiioPlace) args[0]);
                        break;
                    case UPDATED_FLOOR:
                        listener.updatedFloor((ProximiioFloor) args[0]);
                        break;
                    case UPDATED_DEPARTMENT:
                        listener.updatedDepartment((ProximiioDepartment) args[0]);
                        break;
                    case UPDATED_INPUT:
                        listener.updatedInput((ProximiioInput) args[0]);
                        break;
                    case UPDATED_GEOFENCE:
                        listener.updatedGeofence((ProximiioGeofence) args[0]);
                        break;
                    case UPDATED_APPLICATION:
                        listener.updatedApplication((ProximiioApplication) args[0]);
                        break;
                    case REMOVED_PLACE:
                        listener.removedPlace((ProximiioPlace) args[0]);
                        break;
                    case REMOVED_FLOOR:
                        listener.removedFloor((ProximiioFloor) args[0]);
                        break;
                    case REMOVED_DEPARTMENT:
                        listener.removedDepartment((ProximiioDepartment) args[0]);
                        break;
                    case REMOVED_INPUT:
                        listener.removedInput((ProximiioInput) args[0]);
                        break;
                    case REMOVED_GEOFENCE:
                        listener.removedGeofence((ProximiioGeofence) args[0]);
                        break;
                    case REMOVED_APPLICATION:
                        listener.removedApplication((ProximiioApplication) args[0]);
                        break;
                    case ITEMS_LOADED:
                        listener.itemsLoaded();
                        break;
                    case ACTIVATED_APPLICATION:
                        listener.activatedApplication((ProximiioApplication) args[0]);
                        break;
                }
            }
        }

        // The lock is released before the queues are applied, and additions go in before removals.
        // An ID that is both set and removed during one dispatch therefore ends up removed,
        // whichever call came first.
        listenersLock = false;
        for (Map.Entry<String, ProximiioListener> pair : additionQueue.entrySet()) {
            listeners.put(pair.getKey(), pair.getValue());
        }
        additionQueue.clear();
        for (String ID : removalQueue) {
            listeners.remove(ID);
        }
        removalQueue.clear();
    }

    /**
     * Requests that need a UI client. apiUI sends each one to a single client.
     */
    enum API_UI {
        REQUEST_NETWORK,
        REQUEST_BLUETOOTH,
        REQUEST_PERMISSIONS,
        REQUEST_PLAY_SERVICES,
        REQUEST_PLAY_SERVICES_BY_ERROR,
        REQUEST_LOCATION,
    }

    void apiUI(final API_UI type, final Object... args) {
        // With no UI client enabled, the request is dropped, not queued. args must match the
        // request: a String[] for permissions, a ConnectionResult or int for Play services, and a
        // Status for location.
        if (!uiClients.isEmpty()) {
            ProximiioAPI api = uiClients.get(0);
            switch (type) {
                case REQUEST_NETWORK:
                    api.requestNetwork();
                    break;
                case REQUEST_BLUETOOTH:
                    api.requestBluetooth();
                    break;
                case REQUEST_PERMISSIONS:
                    api.requestPermissions((String[]) args[0]);
                    break;
                case REQUEST_PLAY_SERVICES:
                    api.requestPlayServices((ConnectionResult)args[0]);
                    break;
                case REQUEST_PLAY_SERVICES_BY_ERROR:
                    api.requestPlayServices((int)args[0]);
                    break;
                case REQUEST_LOCATION:
                    api.requestLocation((Status)args[0]);
                    break;
            }
        }
    }
}
