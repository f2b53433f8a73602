/*
 * Gives client code a front end to a background service: the constructor starts and binds that
 * service, and until the binding delivers the service API object, requests are recorded as tasks
 * holding a method name, arguments and parameter types. The connection callback replays those
 * tasks in insertion order and then clears them; once bound, calls go straight to the API object.
 * A destroying flag, set by destroy, turns later public calls into no-ops, and the callback checks
 * it so a bind that completes after destroy is torn down at once. An optional Activity lets the
 * service ask the user for permissions, Bluetooth, Play services or location settings on the UI
 * thread, with answers routed back through onRequestPermissionsResult and onActivityResult. The
 * add, edit and delete methods check their input, build network objects and send them along the
 * same bound-or-queued path.
 */
package io.prinedex.proximiiolibrary;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class ProximiioAPI {
    private final static String TAG = "ProximiioAPI";

    /**
     * Request codes given to the Activity; they must stay distinct so onActivityResult and
     * onRequestPermissionsResult can tell which prompt is answering.
     */
    private final static int PERMISSION_REQUEST = 111;
    private final static int PLAY_SERVICE_REQUEST = 112;
    private final static int LOCATION_REQUEST = 113;
    private final static int BLUETOOTH_REQUEST = 114;

    /**
     * Always the application context, so holding it here does not keep a caller's Activity alive
     * after that Activity finishes.
     */
    private Context context;
    /**
     * Key under which this instance's listener is registered with the service, and removed again
     * on destroy.
     */
    private String id;
    /**
     * Set once by destroy and never cleared, so an instance cannot be reused after destroy; create
     * a new one instead.
     */
    private boolean destroying;
    /**
     * Remembered so that a bind completing after destroy can repeat destroy with the same choice
     * about keeping the listener.
     */
    private boolean backgroundListener;

    @Nullable
    private ProximiioListener listener;

    @Nullable
    private Activity activity;


    @Nullable
    private ProximiioServiceAPI api;

    /**
     * Null means a plain destroy that leaves service data alone; only destroyService sets it, and
     * then destroy passes it to the service's own destroy.
     */
    @Nullable
    private Boolean eraseData;

    /**
     * Calls made while api is null; filled by the public methods and drained in
     * onServiceConnected.
     */
    private ArrayList<ProximiioAPITask> tasks;

    /**
     * Binding is asynchronous, so api stays null for a while after this returns and every early
     * call lands in tasks.
     */
    public ProximiioAPI(@NonNull String id, @NonNull Context context) {
        this.context = context.getApplicationContext();
        this.id = id;
        this.tasks = new ArrayList<>();

        // Starting the service as well as binding it lets it keep running after unbindService,
        // which destroy relies on when it keeps a background listener.
        this.context.startService(new Intent(this.context, ProximiioService.class));
        int bindFlag;
        // BIND_ABOVE_CLIENT requires API level 14; on older systems no flag is passed.
        if (Build.VERSION.SDK_INT >= 14) {
            bindFlag = Context.BIND_ABOVE_CLIENT;
        } else {
            bindFlag = 0;
        }
        this.context.bindService(new Intent(this.context, ProximiioService.class).putExtra("newAPI", 0), this.serviceConnection, bindFlag);
    }

    /**
     * Passing true with a listener set keeps that listener registered in the service after this
     * object unbinds; otherwise it is removed. The service is only told about teardown if it is
     * bound; if not, the destroying flag makes onServiceConnected call this again once the bind
     * arrives.
     */
    public void destroy(boolean backgroundListener) {
        this.backgroundListener = backgroundListener;
        if (this.api != null) {
            // The UI is only turned off if an Activity was attached, matching setActivity, which
            // turned it on.
            if (this.activity != null) {
                this.api.setUIEnabled(this, false);
            }

            if (!backgroundListener || this.listener == null) {
                this.api.removeListener(this.id);
            }

            if (this.eraseData != null) {
                this.api.destroy(this.eraseData);
            }

            // After unbinding, api is nulled so no later path reaches the released service.
            this.context.unbindService(this.serviceConnection);
            this.api = null;
        }

        this.activity = null;
        this.listener = null;
        // Queued tasks are dropped, not run, since nothing should reach the service after destroy.
        this.tasks.clear();
        this.destroying = true;
    }

    /**
     * Ignored if destroy already ran, so eraseData cannot be set too late to matter; erase tells
     * the service whether to wipe its data as it shuts down.
     */
    public void destroyService(boolean erase) {
        if (!this.destroying) {
            this.eraseData = erase;
            destroy(false);
        }
    }

    /**
     * The listener is stored even when unbound; onServiceConnected registers it then, so it needs
     * no queued task.
     */
    public void setListener(@Nullable ProximiioListener listener) {
        if (!this.destroying) {
            this.listener = listener;
            if (this.api != null) {
                this.api.setListener(this.id, listener);
            }
        }
    }

    /**
     * Passing null detaches the Activity and turns the service UI off when bound. When unbound,
     * only a non-null Activity is queued, because an unbound service has no UI to turn off.
     */
    public void setActivity(@Nullable Activity activity) {
        if (!this.destroying) {
            this.activity = activity;
            if (this.api != null) {
                this.api.setUIEnabled(this, activity != null);
            } else {
                if (activity != null) {
                    this.tasks.add(new ProximiioAPITask("setUIEnabled", new Object[]{this, true}, new Class[]{ProximiioAPI.class, boolean.class}));
                }
            }
        }
    }

    public void setLogin(@NonNull String username, @NonNull String password) {
        if (!this.destroying) {
            if (this.api != null) {
                this.api.login(username, password);
            } else {
                this.tasks.add(new ProximiioAPITask("login", new Object[]{username, password}, new Class[]{String.class, String.class}));
            }
        }
    }

    public void setAuth(@NonNull String auth) {
        if (!this.destroying) {
            if (this.api != null) {
                this.api.auth(auth);
            } else {
                this.tasks.add(new ProximiioAPITask("auth", new Object[]{auth}, new Class[]{String.class}));
            }
        }
    }

    /**
     * Returns false when there is no stored token or the instance is destroyed; true only means a
     * saved-token login was sent or queued, not that it succeeded.
     */
    public boolean trySavedLogin() {
        if (ProximiioStorage.getToken(this.context) == null || this.destroying) {
            return false;
        }

        if (this.api != null) {
            this.api.loginWithSaved();
        } else {
            this.tasks.add(new ProximiioAPITask("loginWithSaved", null, null));
        }

        return true;
    }

    public void register(@NonNull String firstName, @NonNull String lastName, @NonNull String email, @NonNull String password, @NonNull String phone, @NonNull String country, @NonNull String company) {
        if (!this.destroying) {
            if (this.api != null) {
                this.api.register(firstName, lastName, email, password, phone, country, company);
            } else {
                this.tasks.add(new ProximiioAPITask("register", new Object[]{firstName, lastName, email, password, phone, country, company}, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class}));
            }
        }
    }

    /**
     * The one-element array is an out-parameter that the storage call can set to true; when it
     * does, the returned id is also sent to the service through createUser. The id is returned
     * even after destroy.
     */
    public String getVisitorID() {
        boolean[] data = new boolean[]{false};
        String id = ProximiioStorage.getID(this.context, data);

        if (data[0] && !this.destroying) {
            if (this.api != null) {
                this.api.createUser(id);
            } else {
                this.tasks.add(new ProximiioAPITask("createUser", new Object[]{id}, new Class[]{String.class}));
            }
        }

        return id;
    }

    /**
     * A null identifier is dropped without notice; the coordinates are boxed into the task array
     * and matched to double.class when it replays.
     */
    public void customInputPosition(String identifier, double lat, double lng, double alt) {
        if (identifier != null && !this.destroying) {
            if (this.api != null) {
                this.api.customInputPosition(identifier, lat, lng, alt);
            } else {
                this.tasks.add(new ProximiioAPITask("customInputPosition", new Object[]{identifier, lat, lng, alt}, new Class[]{String.class, double.class, double.class, double.class}));
            }
        }
    }

    /**
     * When unbound, only true is queued, so setForceBluetooth(false) before binding leaves the
     * service default in place.
     */
    public void setForceBluetooth(boolean forced) {
        if (!this.destroying) {
            if (this.api != null) {
                this.api.setBLEForced(forced);
            } else if (forced) {
                this.tasks.add(new ProximiioAPITask("setBLEForced", new Object[]{true}, new Class[]{boolean.class}));
            }
        }
    }

    public void setApplication(@Nullable String application) {
        if (!this.destroying) {
            if (this.api != null) {
                this.api.setApplication(application);
            } else {
                this.tasks.add(new ProximiioAPITask("setApplication", new Object[]{application}, new Class[]{String.class}));
            }
        }
    }

    /**
     * Forwarded only while bound, since results for a prompt can only come from a service that
     * asked. permissions and results are read pairwise by index, so results must be at least as
     * long as permissions. Example: ["CAMERA"] with [0] gives the map {CAMERA=0}.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (this.api != null && !this.destroying) {

            HashMap<String, Integer> resultObj = new HashMap<>(permissions.length);
            for (int i = 0; i < permissions.length; i++) {
                resultObj.put(permissions[i], results[i]);
            }


            // Codes other than PERMISSION_REQUEST are ignored, so permission requests made by the
            // host app under other codes never reach the service.
            switch (requestCode) {
                case PERMISSION_REQUEST:
                    this.api.permissionResult(resultObj);
                    break;
            }
        }
    }

    /**
     * Dispatches by request code to the matching service callback; the Bluetooth branch passes no
     * result code to the service, and unknown codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.api != null && !this.destroying) {
            switch (requestCode) {
                case LOCATION_REQUEST:
                    this.api.locationResult(resultCode);
                    break;
                case PLAY_SERVICE_REQUEST:
                    this.api.playServiceResult(resultCode);
                    break;
                case BLUETOOTH_REQUEST:
                    this.api.bluetoothResult();
                    break;
            }
        }
    }

    /**
     * This and the other request methods below do nothing without an attached Activity, and post
     * their work to its UI thread, so they may be called from any thread.
     */
    void requestNetwork() {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Connect to internet please!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The result comes back under BLUETOOTH_REQUEST only if the host Activity forwards its
     * onActivityResult here.
     */
    void requestBluetooth() {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BLUETOOTH_REQUEST);
                }
            });
        }
    }

    /**
     * Answered through onRequestPermissionsResult under PERMISSION_REQUEST, which the host
     * Activity must forward.
     */
    void requestPermissions(String[] permissions) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST);
                }
            });
        }
    }

    /**
     * Starts Play services' own fix-up flow for a resolvable connection failure; a failure to
     * launch it is only printed.
     */
    void requestPlayServices(ConnectionResult connectionResult) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connectionResult.startResolutionForResult(activity, PLAY_SERVICE_REQUEST);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Used when an error code has no resolution intent; the dialog from GoogleApiAvailability
     * reports back under PLAY_SERVICE_REQUEST.
     */
    void requestPlayServices(int errorCode) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity,
                            errorCode, PLAY_SERVICE_REQUEST);
                    errorDialog.show();

                }
            });
        }
    }

    /**
     * Shows the location settings resolution from a Status; on failure it logs and the request
     * ends there.
     */
    void requestLocation(Status status) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        status.startResolutionForResult(activity, LOCATION_REQUEST);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "SendIntentException!");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // A binder of another type means the service was bound through a different
                // interface, so the cast failure is turned into an error with guidance.
                ProximiioAPI.this.api = ((ProximiioService.Binder) iBinder).getServiceAPI();
            } catch (ClassCastException e) {
                throw new RuntimeException("Please switch to the new API if you use ProximiioGoogleMapHelper! See docs for more info.");
            }

            // The listener is registered before queued tasks replay, so events those tasks trigger
            // already have somewhere to go.
            if (!ProximiioAPI.this.destroying) {
                ProximiioAPI.this.api.setListener(ProximiioAPI.this.id, listener);

                for (ProximiioAPITask task : tasks) {
                    task.execute(api);
                }

                // Cleared only after all tasks ran; a task that throws ends the loop and leaves
                // the queue as it stands.
                tasks.clear();
            } else {
                // destroy was called before the bind finished, so the teardown skipped then
                // (listener removal, erase, unbind) runs now that api exists.
                destroy(backgroundListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Calls made after a disconnect are queued again and replayed on the next
            // onServiceConnected.
            ProximiioAPI.this.api = null;
        }
    };

    /**
     * Shared by addPlace (id null) and editPlace (id set); a blank name fails, while a blank
     * visibleID is stored as null rather than failing. address is passed as given, unlike in
     * validateFloor.
     */
    private boolean validatePlace(String name, double lat, double lng, @Nullable String address, @Nullable String visibleID, @Nullable String[] tags, @Nullable ArrayList<ProximiioPathfindingNode> nodes, @Nullable String id) {
        if (this.destroying || !this.validateString(name)) {
            return false;
        }

        if (!this.validateString(visibleID)) {
            visibleID = null;
        }

        editNetworkObject(new ProximiioPlace(name, lat, lng, id, address, visibleID, this.getTrimmedTags(tags), nodes));
        return true;
    }

    public boolean editPlace(String name, double lat, double lng, @Nullable String address, @Nullable String visibleID, @Nullable String[] tags, @Nullable ArrayList<ProximiioPathfindingNode> nodes, String id) {
        // An empty node list is treated as no nodes at all.
        if (nodes != null && nodes.isEmpty()) {
            nodes = null;
        }

        // editPlace needs a non-blank id, checked first so a bad id never builds an object.
        return this.validateString(id) && validatePlace(name, lat, lng, address, visibleID, tags, nodes, id);
    }

    public boolean addPlace(String name, double lat, double lng, @Nullable String address, @Nullable String visibleID, @Nullable String[] tags) {
        return validatePlace(name, lat, lng, address, visibleID, tags, null, null);
    }

    public void deletePlace(String id) {
        this.deleteNetworkObject(id, ProximiioNetworkObject.ObjectType.PLACES);
    }

    /**
     * The floor's parent id comes from place.getID() and the place object is also attached as its
     * parent, so place must not be null; blank visibleID and address become null.
     */
    private boolean validateFloor(String name, @Nullable String visibleID, @Nullable String address, ProximiioPlace place, @Nullable Integer floor, @Nullable String id) {
        if (this.destroying || !this.validateString(name) || place == null) {
            return false;
        }

        if (!this.validateString(visibleID)) {
            visibleID = null;
        }

        if (!this.validateString(address)) {
            address = null;
        }

        ProximiioFloor proximiioFloor = new ProximiioFloor(name, visibleID, address, place.getID(), id, null, floor, false);
        proximiioFloor.setParent(place);
        editNetworkObject(proximiioFloor);
        return true;
    }

    public boolean editFloor(String name, @Nullable String visibleID, @Nullable String address, ProximiioPlace place, @Nullable Integer floor, String id) {
        return this.validateString(id) && this.validateFloor(name, visibleID, address, place, floor, id);
    }

    public boolean addFloor(String name, @Nullable String visibleID, @Nullable String address, ProximiioPlace place, @Nullable Integer floor) {
        return this.validateFloor(name, visibleID, address, place, floor, null);
    }

    public void deleteFloor(String id) {
        this.deleteNetworkObject(id, ProximiioNetworkObject.ObjectType.FLOORS);
    }

    /**
     * Tags go through getTrimmedTags, and visible may be null.
     */
    private boolean validateDepartment(String name, ProximiioFloor floor, String[] tags, @Nullable Boolean visible, @Nullable String id) {
        if (this.destroying || !this.validateString(name) || floor == null) {
            return false;
        }

        ProximiioDepartment department = new ProximiioDepartment(name, id, floor.getID(), this.getTrimmedTags(tags), visible);
        department.setParent(floor);
        editNetworkObject(department);
        return true;
    }

    public boolean editDepartment(String name, ProximiioFloor floor, String[] tags, @Nullable Boolean visible, String id) {
        return this.validateString(id) && this.validateDepartment(name, floor, tags, visible, id);
    }

    public boolean addDepartment(String name, ProximiioFloor floor, String[] tags, @Nullable Boolean visible) {
        return this.validateDepartment(name, floor, tags, visible, null);
    }

    public void deleteDepartment(String id) {
        this.deleteNetworkObject(id, ProximiioNetworkObject.ObjectType.DEPARTMENTS);
    }

    /**
     * The BLE filter must fit the input type: IBEACON needs a UUID, EDDYSTONE a namespace and
     * instance ID, GENERIC_BLE a MAC, and CUSTOM must have no filter at all. Any other type leaves
     * extra false and is rejected. Example: IBEACON with a filter whose UUID is "  " fails.
     */
    private boolean validateInput(String name, @Nullable ProximiioDepartment department, ProximiioInput.InputType type, double lat, double lng, @Nullable ProximiioBLEDeviceFilter blefilter, @Nullable String id) {
        boolean extra = false;
        switch (type) {
            case IBEACON:
                extra = blefilter != null && this.validateString(blefilter.getUUID());
                break;
            case EDDYSTONE:
                extra = blefilter != null && this.validateString(blefilter.getNamespace()) && this.validateString(blefilter.getInstanceID());
                break;
            case CUSTOM:
                extra = (blefilter == null);
                break;
            case GENERIC_BLE:
                extra = (blefilter != null && this.validateString(blefilter.getMAC()));
                break;
        }

        if (this.destroying || !this.validateString(name) || !extra) {
            return false;
        }

        // The department may be null, giving the input no parent id.
        ProximiioInput input = new ProximiioInput(name, department != null ? department.getID() : null, id, type, lat, lng, blefilter);
        input.setParent(department);
        editNetworkObject(input);
        return true;
    }

    public boolean editInput(String name, @Nullable ProximiioDepartment department, ProximiioInput.InputType type, double lat, double lng, @Nullable ProximiioBLEDeviceFilter blefilter, String id) {
        return this.validateString(id) && this.validateInput(name, department, type, lat, lng, blefilter, id);
    }

    public boolean addInput(String name, @Nullable ProximiioDepartment department, ProximiioInput.InputType type, double lat, double lng, @Nullable ProximiioBLEDeviceFilter blefilter) {
        return this.validateInput(name, department, type, lat, lng, blefilter, null);
    }

    public void deleteInput(String id) {
        this.deleteNetworkObject(id, ProximiioNetworkObject.ObjectType.INPUTS);
    }

    /**
     * Circular geofence; written as !(radius > 0) so zero, negative and NaN radii all fail.
     */
    private boolean validateGeofence(String name, @Nullable ProximiioNetworkObject parent, double lat, double lng, double radius, @Nullable String event, @Nullable JSONObject payload, @Nullable String id) {
        if (this.destroying || !this.validateString(name) || !(radius > 0)) {
            return false;
        }

        ProximiioGeofence geofence = new ProximiioGeofence(name, id, parent != null ? parent.getID() : null, lat, lng, radius, null, event, null, null, payload);
        geofence.setParent(parent);
        editNetworkObject(geofence);
        return true;
    }

    /**
     * Polygon geofence: at least 3 points, each exactly {a, b}; lat, lng and radius are sent as 0
     * because the shape is held in the polygon. Example: {{1,2},{3,4}} fails with only 2 points.
     */
    private boolean validateGeofence(String name, @Nullable ProximiioNetworkObject parent, double[][] polygon, @Nullable String event, @Nullable JSONObject payload, @Nullable String id) {
        if (this.destroying || !this.validateString(name) || !this.validateCoordinates(polygon, 3)) {
            return false;
        }

        ProximiioGeofence geofence = new ProximiioGeofence(name, id, parent != null ? parent.getID() : null, 0, 0, 0, polygon, event, null, null, payload);
        geofence.setParent(parent);
        editNetworkObject(geofence);
        return true;
    }

    public boolean editGeofence(String name, @Nullable ProximiioNetworkObject parent, double lat, double lng, double radius, @Nullable String event, @Nullable JSONObject payload, String id) {
        return this.validateString(id) && this.validateGeofence(name, parent, lat, lng, radius, event, payload, id);
    }

    public boolean addGeofence(String name, @Nullable ProximiioNetworkObject parent, double lat, double lng, double radius, @Nullable String event, @Nullable JSONObject payload) {
        return this.validateGeofence(name, parent, lat, lng, radius, event, payload, null);
    }

    public boolean editGeofence(String name, @Nullable ProximiioNetworkObject parent, double[][] polygon, @Nullable String event, @Nullable JSONObject payload, String id) {
        return this.validateString(id) && this.validateGeofence(name, parent, polygon, event, payload, id);
    }

    public boolean addGeofence(String name, @Nullable ProximiioNetworkObject parent, double[][] polygon, @Nullable String event, @Nullable JSONObject payload) {
        return this.validateGeofence(name, parent, polygon, event, payload, null);
    }

    public void deleteGeofence(String id) {
        this.deleteNetworkObject(id, ProximiioNetworkObject.ObjectType.GEOFENCES);
    }

    /**
     * Applications skip editNetworkObject and go to the service's editApplication, queued under
     * that name when unbound; only name is checked, and every option is passed as given.
     */
    private boolean validateApplication(String name, boolean useLowEnergy, boolean useBackground, boolean useForeground, @Nullable String launchEvent, @Nullable String stopEvent, boolean suppressPermissionCheck, ProximiioApplication.NativeAccuracy nativeAccuracy, @Nullable Boolean locationPriorityHigh, @Nullable Boolean ignoreAccuracy, @Nullable Boolean serviceNotification, @Nullable Integer backgroundLocationSyncRadius, @Nullable Boolean backgroundLocationSyncInterval, @Nullable Integer backgroundLocationSyncMinDisplacement, @Nullable String id) {
        if (this.destroying || !this.validateString(name)) {
            return false;
        }

        ProximiioApplication application = new ProximiioApplication(id, name, useLowEnergy, useBackground, useForeground, launchEvent, stopEvent, suppressPermissionCheck, nativeAccuracy, locationPriorityHigh, ignoreAccuracy, serviceNotification, backgroundLocationSyncRadius, backgroundLocationSyncInterval, backgroundLocationSyncMinDisplacement);
        if (this.api != null) {
            this.api.editApplication(application);
        } else {
            this.tasks.add(new ProximiioAPITask("editApplication", new Object[]{application}, new Class[]{ProximiioApplication.class}));
        }

        return true;
    }

    public boolean editApplication(String name, boolean useLowEnergy, boolean useBackground, boolean useForeground, @Nullable String launchEvent, @Nullable String stopEvent, boolean suppressPermissionCheck, ProximiioApplication.NativeAccuracy nativeAccuracy, @Nullable Boolean locationPriorityHigh, @Nullable Boolean ignoreAccuracy, @Nullable Boolean serviceNotification, @Nullable Integer backgroundLocationSyncRadius, @Nullable Boolean backgroundLocationSyncInterval, @Nullable Integer backgroundLocationSyncMinDisplacement, String id) {
        return this.validateString(id) && this.validateApplication(name, useLowEnergy, useBackground, useForeground, launchEvent, stopEvent, suppressPermissionCheck, nativeAccuracy, locationPriorityHigh, ignoreAccuracy, serviceNotification, backgroundLocationSyncRadius, backgroundLocationSyncInterval, backgroundLocationSyncMinDisplacement, id);
    }

    public boolean addApplication(String name, boolean useLowEnergy, boolean useBackground, boolean useForeground, @Nullable String launchEvent, @Nullable String stopEvent, boolean suppressPermissionCheck, ProximiioApplication.NativeAccuracy nativeAccuracy, @Nullable Boolean locationPriorityHigh, @Nullable Boolean ignoreAccuracy, @Nullable Boolean serviceNotification, @Nullable Integer backgroundLocationSyncRadius, @Nullable Boolean backgroundLocationSyncInterval, @Nullable Integer backgroundLocationSyncMinDisplacement) {
        return this.validateApplication(name, useLowEnergy, useBackground, useForeground, launchEvent, stopEvent, suppressPermissionCheck, nativeAccuracy, locationPriorityHigh, ignoreAccuracy, serviceNotification, backgroundLocationSyncRadius, backgroundLocationSyncInterval, backgroundLocationSyncMinDisplacement, null);
    }

    /**
     * Unlike the other delete methods, this one goes to the service's deleteApplication.
     */
    public void deleteApplication(String id) {
        if (!this.destroying) {
            if (this.api != null) {
                this.api.deleteApplication(id);
            } else {
                this.tasks.add(new ProximiioAPITask("deleteApplication", new Object[]{id}, new Class[]{String.class}));
            }
        }
    }

    /**
     * True only for a non-null string that still has characters after trimming, so "  " fails.
     */
    private boolean validateString(@Nullable String str) {
        return !(str == null || str.trim().isEmpty());
    }

    /**
     * Checks count and shape only, not value ranges; min sets the fewest points allowed.
     */
    private boolean validateCoordinates(@Nullable double[][] coordinates, int min) {
        if (coordinates == null || coordinates.length < min) {
            return false;
        }

        for (double[] cc : coordinates) {
            if (cc.length != 2) {
                return false;
            }
        }

        return true;
    }

    /**
     * Null gives an empty array; otherwise each tag is trimmed and empty ones are dropped.
     * Example: [" a ", " ", "b"] gives ["a", "b"].
     */
    private String[] getTrimmedTags(@Nullable String[] tags) {
        if (tags == null) {
            tags = new String[0];
        } else {
            ArrayList<String> trimmed = new ArrayList<>(Arrays.asList(tags));
            // Walking from the end lets remove(i) shift only entries already visited, so no tag is
            // skipped.
            for (int i = trimmed.size() - 1; i >= 0; i--) {
                String tag = trimmed.get(i);
                tag = tag.trim();
                if (tag.equals("")) {
                    trimmed.remove(i);
                } else {
                    trimmed.set(i, tag);
                }
            }
            tags = trimmed.toArray(new String[0]);
        }

        return tags;
    }

    /**
     * Common path for every add and edit of a network object: sent at once when bound, else
     * queued.
     */
    private void editNetworkObject(ProximiioNetworkObject networkObject) {
        if (this.destroying) {
            return;
        }

        if (this.api != null) {
            this.api.editNetworkObject(networkObject);
        } else {
            this.tasks.add(new ProximiioAPITask("editNetworkObject", new Object[]{networkObject}, new Class[]{ProximiioNetworkObject.class}));
        }
    }

    /**
     * Common path for the delete methods; the id is not checked and the type tells the service
     * which collection to remove it from.
     */
    private void deleteNetworkObject(String id, ProximiioNetworkObject.ObjectType type) {
        if (this.destroying) {
            return;
        }

        if (this.api != null) {
            this.api.deleteNetworkObject(id, type);
        } else {
            this.tasks.add(new ProximiioAPITask("deleteNetworkObject", new Object[]{id, type}, new Class[]{String.class, ProximiioNetworkObject.ObjectType.class}));
        }
    }
}
