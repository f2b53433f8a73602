/*
 * Client-side facade that starts and binds ProximiioService and talks to it only through Android
 * Messenger messages, whose what codes are the integer constants below or bare numbers. Public
 * calls check their arguments, wrap them in model objects or arrays and pass them to sendMessage,
 * which queues them in messageList until onServiceConnected supplies the service Messenger and
 * replays the queue. Replies arrive on the nested MessageHandler, which either drives UI on the
 * most recently registered Activity (Bluetooth enable, permission and Play Services dialogs,
 * toasts, push notifications) or fans callbacks out to the ProximiioListener set. UI replies need
 * an Activity registered with setActivity, a listener joins the set only when its
 * ADD_LISTENER_RESPONSE is handled, and destroy unbinds and clears the shared state.
 */
package io.prinedex.proximiiolibrary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proximiio library main class.
 *
 * This class can be used to handle requesting permissions
 * and also it interacts with the Android system for accessing
 * Bluetooth and to show "install google play services" dialog.
 */
@Deprecated
public class Proximiio {
    private static final String TAG = "Proximiio";

    /**
     * Request codes handed to startActivityForResult, requestPermissions and the Play Services
     * resolution calls in MessageHandler; the host forwards the results to
     * onRequestPermissionsResult and onActivityResult, which switch on these same values, so each
     * pair must stay equal.
     */
    private static final int PERMISSION_REQUEST = 111;
    private static final int PLAY_SERVICE_REQUEST = 112;
    private static final int LOCATION_REQUEST = 113;
    private static final int BLUETOOTH_REQUEST = 115;


    /** Request user to enable Bluetooth. */
    static final int REQUEST_BLUETOOTH = 0;
    /** Ask the user to connect to the internet. */
    static final int REQUEST_NETWORK = 2;
    /** Request user to allow location permissions. */
    static final int REQUEST_LOCATION_PERMISSIONS = 3;
    /** Request user to install google play services. */
    static final int RESOLVE_PLAY_SERVICES = 4;
    /** Show the Google Play Services error dialog. */
    static final int ERROR_DIALOG = 5;
    /** Callback for entering a geofence. */
    static final int GEOFENCE_ENTER = 6;
    /** Callback for exiting a geofence. */
    static final int GEOFENCE_EXIT = 7;
    /** Callback for a failed login. */
    static final int ERROR = 9;
    /** Callback for a successful login. */
    static final int LOGGED_IN = 10;
    /** Callback for position. */
    static final int POSITION = 11;
    /** Callback for a found device. */
    static final int FOUND_DEVICE = 12;
    /** Callback for a lost device. */
    static final int LOST_DEVICE = 13;
    /** Callback for a found registered device. */
    static final int FOUND_REGISTERED_DEVICE = 14;
    /** Callback for a lost registered device. */
    static final int LOST_REGISTERED_DEVICE = 15;
    /** Message for toast. */
    static final int TOAST = 1;
    /** Message for push. */
    static final int PUSH = 21;
    /** Message for output. */
    static final int OUTPUT = 22;

    static final int REGISTRATION_OK = 24;
    static final int REGISTRATION_FAILED = 25;
    static final int REQUEST_LOCATION = 26;

    static final int CHANGED_FLOOR = 27;

    static final int ADDED_PLACE = 31;
    static final int UPDATED_PLACE = 32;
    static final int REMOVED_PLACE = 33;

    static final int ADDED_FLOOR = 34;
    static final int UPDATED_FLOOR = 35;
    static final int REMOVED_FLOOR = 36;

    static final int ADDED_DEPARTMENT = 37;
    static final int UPDATED_DEPARTMENT = 38;
    static final int REMOVED_DEPARTMENT = 39;

    static final int ADDED_INPUT = 40;
    static final int UPDATED_INPUT = 41;
    static final int REMOVED_INPUT = 42;

    static final int ADDED_GEOFENCE = 43;
    static final int UPDATED_GEOFENCE = 44;
    static final int REMOVED_GEOFENCE = 45;

    static final int ADDED_APPLICATION = 46;
    static final int UPDATED_APPLICATION = 47;
    static final int REMOVED_APPLICATION = 48;

    static final int ADD_LISTENER_RESPONSE = 49;

    static final int ITEMS_LOADED = 50;

    static final int ACTIVATED_APPLICATION = 51;

    static final int GEOFENCE_EVENT = 52;

    /**
     * Passed as replyTo on every outgoing message, so the service's replies land in MessageHandler
     * on this object; MessageHandler holds this object only weakly.
     */
    private final Messenger serviceMessenger = new Messenger(new MessageHandler(this));
    /**
     * Messenger to the bound service; null until onServiceConnected and again after
     * onServiceDisconnected, and sendMessage queues instead of sending while it is null.
     */
    private Messenger messenger;


    private ServiceConnection serviceConnection;

    /**
     * Used to start, bind and unbind the service and to read ProximiioStorage; it is kept for the
     * whole life of this object.
     */
    private Context context;

    /**
     * A HashSet, so the order of listener callbacks is not defined and a listener is held at most
     * once. Entries are added only in the ADD_LISTENER_RESPONSE case of MessageHandler, never
     * directly by addListener.
     */
    private HashSet<ProximiioListener> listeners = new HashSet<>();


    /**
     * Messages that could not be sent yet, in call order; onServiceConnected replays and clears
     * them, and destroy discards them.
     */
    private ArrayList<Message> messageList = new ArrayList<>();

    /**
     * Stack of host activities; only the last one added is used for UI, and each one stays
     * referenced until removeActivity or destroy.
     */
    private ArrayList<Activity> activities = new ArrayList<>();

    /**
     * True only between onServiceConnected and onServiceDisconnected or destroy; it guards
     * unbindService so destroy does not unbind a connection that never connected.
     */
    private boolean bound;


    /* package */ Proximiio(Context context) {
        this.context = context;
        final Proximiio proximiio = this;
        // Once the binding connects, the Bluetooth request goes first with this object as its
        // payload, then queued messages follow in their original order.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                messenger = new Messenger(service);
                sendMessage(REQUEST_BLUETOOTH, proximiio);
                // Messages are resent by what and obj rather than reused, so each gets a fresh
                // Message and a new replyTo from sendMessage.
                for (Message message : messageList) {
                    sendMessage(message.what, message.obj);
                }
                messageList.clear();
                bound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Dropping the Messenger makes later sendMessage calls queue again until the
                // service reconnects.
                bound = false;
                messenger = null;
            }
        };

        // Started as well as bound, so the service is not tied only to this binding.
        Intent intent = new Intent(context, ProximiioService.class);
        context.startService(intent);

        // BIND_ABOVE_CLIENT exists only from API 14; on older versions the bind uses no flags.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flags = Context.BIND_ABOVE_CLIENT;
        }

        Intent serviceIntent = new Intent(context, ProximiioService.class);
        context.bindService(serviceIntent, serviceConnection, flags);
    }

    /**
     * Returns the most recently added activity, e.g. after setActivity(A) then setActivity(B) it
     * returns B, and after removeActivity(B) it returns A; null when none is registered.
     */
    @Nullable
    private Activity getActivity() {
        if (activities.isEmpty()) {
            return null;
        } else {
            return activities.get(activities.size() - 1);
        }
    }

    private void sendMessage(int what) {
        sendMessage(what, null);
    }

    /**
     * Every outgoing message carries serviceMessenger as replyTo. With no connection yet, or when
     * the send throws RemoteException, the message is queued for replay in onServiceConnected
     * instead of being lost.
     */
    private void sendMessage(int what, @Nullable Object obj) {
        Message message = Message.obtain(null, what, obj);
        message.replyTo = serviceMessenger;
        if (messenger != null) {
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                messageList.add(message);
                Log.e(TAG, "RemoteException!");
                e.printStackTrace();
            }
        } else {
            messageList.add(message);
        }
    }

    /**
     * Requests permissions from the user.
     */
    @Deprecated
    public void checkPermissions() {
        // Sends code 3 with no payload; the permission prompt itself is shown only when the
        // REQUEST_LOCATION_PERMISSIONS reply reaches MessageHandler with a registered activity.
        sendMessage(REQUEST_LOCATION_PERMISSIONS);
    }

    /**
     * Sets the application.
     *
     * @param application Application ID
     */
    @Deprecated
    public void setApplication(@Nullable String application) {
        // Passes the application ID, possibly null, as the payload of code 24.
        sendMessage(REGISTRATION_OK, application);
    }

    /**
     * Simple login with e-mail and password.
     *
     * @param email E-mail
     * @param password Password
     */
    @Deprecated
    public void setLogin(@NonNull String email, @NonNull String password) {
        // Credentials travel as a two-element array, e-mail first, under code 6.
        sendMessage(GEOFENCE_ENTER, new String[] {email, password});
    }

    /**
     * Token based authentication.
     *
     * @param token Token
     */
    @Deprecated
    public void setAuth(@NonNull String token) {
        // Sends the token as the payload of code 7.
        sendMessage(GEOFENCE_EXIT, token);
    }

    /**
     * Tries to load a previous login.
     *
     * @return boolean If the token was saved, the login will start.
     */
    @Deprecated
    public boolean trySavedLogin() {
        // A stored token only triggers code 8 without a payload; the token itself is not sent, and
        // false means nothing was sent.
        if (ProximiioStorage.getToken(context) != null) {
            sendMessage(8);
            return true;
        } else {
            return false;
        }
    }

    @Deprecated
    public void register(@NonNull String email, @NonNull String password,
                         @NonNull String firstName, @NonNull String lastName,
                         @NonNull String phone, @NonNull String organization,
                         @NonNull String name) {
        // All seven fields go in one array in parameter order, so the receiver depends on that
        // order.
        sendMessage(28, new String[] {email, password, firstName, lastName, phone, organization, name});
    }

    /**
     * You need to call this method with each activity
     * that you want to show the errors, location and bluetooth permissions on.
     *
     * You need to call this method before you call checkPermissions.
     *
     * @param activity Activity.
     */
    @Deprecated
    public void setActivity(@NonNull Activity activity) {
        // No duplicate check: adding the same activity twice means it must be removed twice before
        // it stops being the UI target.
        activities.add(activity);
    }

    /**
     * You need to call this method, when you no longer
     * need the reference to activity.
     *
     * Not calling this method may result in memory leak.
     *
     * @param activity Activity.
     */
    @Deprecated
    public void removeActivity(@NonNull Activity activity) {
        // Removes only the first matching entry from the stack.
        activities.remove(activity);
    }
 
    /**
     * Adds listener to library.
     *
     * @param listener Listener to add.
     */
    @Deprecated
    public void addListener(@NonNull ProximiioListener listener) {
        // The listener is only offered to the service here under code 33; it joins listeners when
        // the ADD_LISTENER_RESPONSE reply for it is handled, so until then it gets no broadcasts.
        if (!listeners.contains(listener)) {
            sendMessage(REMOVED_PLACE, listener);
        }
    }

    /**
     * Removes listener from library.
     *
     * @param listener Listener to remove.
     */
    @Deprecated
    public void removeListener(@NonNull ProximiioListener listener) {
        // Removal is local only; no message goes to the service.
        listeners.remove(listener);
    }

    /**
     * Removes all listeners.
     */
    @Deprecated
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Sets whether the use of Bluetooth is forced.
     *
     * @param forceBluetooth true to force Bluetooth.
     */
    @Deprecated
    public void setForceBluetooth(boolean forceBluetooth) {
        // The boolean is sent boxed as the payload of code 35.
        sendMessage(UPDATED_FLOOR, forceBluetooth);
    }

    /**
     * Should be called as last step for destroying everything in Prinedex.io SDK.
     *
     * @param finishing        is the actual activity finishing.
     */
    @Deprecated
    public void destroy(boolean finishing) {
        // Sent before unbinding so that it can still use the open connection; if there is no
        // connection yet, it is only queued, and the clear below drops it.
        sendMessage(2, finishing);
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
        // Clearing the queue and the activity stack releases the held Activity references;
        // messenger itself is not reset here.
        messageList.clear();
        activities.clear();
        // Lets ProximiioFactory drop its instance, so later use goes through a fresh Proximiio.
        ProximiioFactory.destroy();
    }

    /**
     * Handles permission callback.
     *
     * You should forward all requestPermission calls into
     * this method.
     *
     * @param requestCode Request code
     * @param permissions Permissions
     * @param grantResults Grant results
     */
    @Deprecated
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Pairs each permission with its grant value by index, so both arrays must have the same
        // length. For example, permissions {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION} with
        // grants {0, -1} give a map of fine to granted and coarse to denied.
        HashMap<String, Integer> permissionMap = new HashMap<>(permissions.length);
        for (int i = 0; i < permissions.length; i++) {
            permissionMap.put(permissions[i], grantResults[i]);
        }
        // Only results for PERMISSION_REQUEST, the code used by MessageHandler, are forwarded as
        // code 4; results for the host's own requests are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST:
                sendMessage(4, permissionMap);
                break;
        }
    }

    /**
     * Handles activity result callback.
     *
     * @param requestCode Request code
     * @param resultCode Result code
     */
    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case matches a request code used by MessageHandler; the data Intent is not read,
        // and other request codes are ignored.
        switch (requestCode) {
            case PLAY_SERVICE_REQUEST:
                sendMessage(5, resultCode);
                break;
            case BLUETOOTH_REQUEST:
                // For Bluetooth only the fact that the screen returned is sent, as code 36 without
                // the result code.
                sendMessage(36);
                break;
            case LOCATION_REQUEST:
                sendMessage(29, resultCode);
                break;
        }
    }

    /**
     * Shared by addPlace and editPlace: a null id means a new place (code 9), otherwise an update
     * (code 14). A blank name rejects the call, while a blank country is turned into null and the
     * description is passed through unchecked.
     */
    private boolean validatePlace(String name, double latitude, double longitude, @Nullable String description, @Nullable String country, @Nullable String[] tags, @Nullable ArrayList<ProximiioPathfindingNode> nodes, @Nullable String id) {
        if (!validateString(name)) {
            return false;
        }

        if (!validateString(country)) {
            country = null;
        }

        // Tags are trimmed and blank ones dropped, so a null tags array becomes an empty array.
        ProximiioPlace place = new ProximiioPlace(name, latitude, longitude, id, description, country, getTrimmedTags(tags), nodes);
        if (id == null) {
            sendMessage(9, place);
        } else {
            sendMessage(14, place);
        }
        return true;
    }

    @Deprecated
    public boolean editPlace(String name, double latitude, double longitude, @Nullable String description, @Nullable String country, @Nullable String[] tags, @Nullable ArrayList<ProximiioPathfindingNode> nodes, String id) {
        // An empty node list is sent as null, the same as passing no nodes.
        if (nodes != null && nodes.isEmpty()) {
            nodes = null;
        }

        // An edit needs a non-blank id; an add reaches validatePlace with a null id, which selects
        // the add code.
        if (!validateString(id)) return false;
        return validatePlace(name, latitude, longitude, description, country, tags, nodes, id);
    }

    @Deprecated
    public boolean addPlace(String name, double latitude, double longitude, @Nullable String description, @Nullable String country, @Nullable String[] tags) {
        return validatePlace(name, latitude, longitude, description, country, tags, null, null);
    }

    @Deprecated
    public void deletePlace(String id) {
        sendMessage(19, id);
    }

    /**
     * Shared by addFloor and editFloor: the name must be non-blank and a parent place must be
     * given. A blank description or georeference image becomes null, and a null floorIndex is
     * allowed.
     */
    private boolean validateFloor(String name, @Nullable String description, @Nullable String georefImage, ProximiioPlace parent, @Nullable Integer floorIndex, @Nullable String id) {
        if (!validateString(name) || parent == null) {
            return false;
        }

        if (!validateString(description)) {
            description = null;
        }

        if (!validateString(georefImage)) {
            georefImage = null;
        }

        // The floor gets the parent's ID as its parent id and also the parent object itself
        // through setParent.
        ProximiioFloor floor = new ProximiioFloor(name, description, georefImage, parent.getID(), id, null, floorIndex, false);
        floor.setParent(parent);
        if (id == null) {
            // A null id selects the add code 10; an id selects the update code 15.
            sendMessage(10, floor);
        } else {
            sendMessage(15, floor);
        }
        return true;
    }

    @Deprecated
    public boolean editFloor(String name, @Nullable String description, @Nullable String georefImage, ProximiioPlace parent, @Nullable Integer floorIndex, String id) {
        // A blank or null id rejects the edit before any other check.
        if (!validateString(id)) return false;
        return validateFloor(name, description, georefImage, parent, floorIndex, id);
    }

    @Deprecated
    public boolean addFloor(String name, @Nullable String description, @Nullable String georefImage, ProximiioPlace parent, @Nullable Integer floorIndex) {
        return validateFloor(name, description, georefImage, parent, floorIndex, null);
    }

    @Deprecated
    public void deleteFloor(String id) {
        sendMessage(20, id);
    }

    /**
     * Shared by add and edit: the name must be non-blank and the parent floor non-null; visible
     * may be null. A null id sends code 11, otherwise code 16.
     */
    private boolean validateDepartment(String name, ProximiioFloor parent, String[] tags, @Nullable Boolean visible, @Nullable String id) {
        if (!validateString(name) || parent == null) {
            return false;
        }

        ProximiioDepartment department = new ProximiioDepartment(name, id, parent.getID(), getTrimmedTags(tags), visible);
        department.setParent(parent);
        if (id == null) {
            sendMessage(11, department);
        } else {
            sendMessage(16, department);
        }
        return true;
    }

    @Deprecated
    public boolean editDepartment(String name, ProximiioFloor parent, String[] tags, @Nullable Boolean visible, String id) {
        if (!validateString(id)) return false;
        return validateDepartment(name, parent, tags, visible, id);
    }

    @Deprecated
    public boolean addDepartment(String name, ProximiioFloor parent, String[] tags, @Nullable Boolean visible) {
        return validateDepartment(name, parent, tags, visible, null);
    }

    @Deprecated
    public void deleteDepartment(String id) {
        sendMessage(21, id);
    }

    /**
     * The filter has to fit the input type. IBEACON needs a non-blank UUID, EDDYSTONE needs both
     * namespace and instance ID, GENERIC_BLE needs a MAC, and CUSTOM needs no filter at all. Any
     * other type leaves valid false and is rejected, and a null type throws NullPointerException
     * from the switch.
     */
    private boolean validateInput(String name, @Nullable ProximiioDepartment parent, ProximiioInput.InputType type, double x, double y, @Nullable ProximiioBLEDeviceFilter filter, @Nullable String id) {
        boolean valid = false;
        switch (type) {
            case IBEACON:
                valid = filter != null && validateString(filter.getUUID());
                break;
            case EDDYSTONE:
                valid = filter != null && validateString(filter.getNamespace()) && validateString(filter.getInstanceID());
                break;
            case CUSTOM:
                // With CUSTOM, passing any filter rejects the input, even an empty one.
                valid = filter == null;
                break;
            case GENERIC_BLE:
                valid = filter != null && validateString(filter.getMAC());
                break;
        }

        if (!validateString(name) || !valid) {
            return false;
        }

        // The department is optional; without one the input has a null parent id and a null
        // parent.
        ProximiioInput input = new ProximiioInput(name, parent != null ? parent.getID() : null, id, type, x, y, filter);
        input.setParent(parent);
        if (id == null) {
            // A null id selects the add code 12; an id selects the update code 17.
            sendMessage(12, input);
        } else {
            sendMessage(17, input);
        }
        return true;
    }

    @Deprecated
    public boolean editInput(String name, @Nullable ProximiioDepartment department,  ProximiioInput.InputType type, double x, double y, @Nullable ProximiioBLEDeviceFilter filter, String id) {
        if (!validateString(id)) return false;
        return validateInput(name, department, type, x, y, filter, id);
    }

    @Deprecated
    public boolean addInput(String name, @Nullable ProximiioDepartment department,  ProximiioInput.InputType type, double x, double y, @Nullable ProximiioBLEDeviceFilter filter) {
        return validateInput(name, department, type, x, y, filter, null);
    }

    @Deprecated
    public void deleteInput(String id) {
        sendMessage(22, id);
    }

    /**
     * Circular form: the name must be non-blank and the radius strictly positive. Writing !(radius
     * > 0) also rejects NaN, so 0, -5 and NaN all return false while 0.1 passes. The polygon
     * coordinates are passed as null.
     */
    private boolean validateGeofence(String name, @Nullable ProximiioNetworkObject parent, double latitude, double longitude, double radius, @Nullable String description, @Nullable JSONObject metadata, @Nullable String id) {
        if (!validateString(name) || !(radius > 0)) {
            return false;
        }

        ProximiioGeofence geofence;
        geofence = new ProximiioGeofence(name, id, parent != null ? parent.getID() : null, latitude, longitude, radius, null, description, null, null, metadata);
        geofence.setParent(parent);
        if (id == null) {
            // Both geofence forms share the add code 13 and the update code 18; the payload tells
            // circle from polygon.
            sendMessage(13, geofence);
        } else {
            sendMessage(18, geofence);
        }
        return true;
    }

    /**
     * Polygon form: it needs at least three points of exactly two numbers each. Latitude,
     * longitude and radius are sent as zero, so the coordinates array carries the shape.
     */
    private boolean validateGeofence(String name, @Nullable ProximiioNetworkObject parent, double[][] coordinates, @Nullable String description, @Nullable JSONObject metadata, @Nullable String id) {
        if (!validateString(name) || !validateCoordinates(coordinates, 3)) {
            return false;
        }

        ProximiioGeofence geofence;
        geofence = new ProximiioGeofence(name, id, parent != null ? parent.getID() : null, 0, 0, 0, coordinates, description, null, null, metadata);
        geofence.setParent(parent);
        if (id == null) {
            sendMessage(13, geofence);
        } else {
            sendMessage(18, geofence);
        }
        return true;
    }

    @Deprecated
    public boolean editGeofence(String name, @Nullable ProximiioNetworkObject parent, double latitude, double longitude, double radius, @Nullable String description, @Nullable JSONObject metadata, String id) {
        if (!validateString(id)) return false;
        return validateGeofence(name, parent, latitude, longitude, radius, description, metadata, id);
    }

    @Deprecated
    public boolean addGeofence(String name, @Nullable ProximiioNetworkObject parent, double latitude, double longitude, double radius, @Nullable String description, @Nullable JSONObject metadata) {
        return validateGeofence(name, parent, latitude, longitude, radius, description, metadata, null);
    }

    @Deprecated
    public boolean editGeofence(String name, @Nullable ProximiioNetworkObject parent, double[][] coordinates, @Nullable String description, @Nullable JSONObject metadata, String id) {
        // The id check comes first, so a polygon edit with a blank id is rejected without checking
        // the points.
        if (!validateString(id)) return false;
        return validateGeofence(name, parent, coordinates, description, metadata, id);
    }

    @Deprecated
    public boolean addGeofence(String name, @Nullable ProximiioNetworkObject parent, double[][] coordinates, @Nullable String description, @Nullable JSONObject metadata) {
        return validateGeofence(name, parent, coordinates, description, metadata, null);
    }

    @Deprecated
    public void deleteGeofence(String id) {
        sendMessage(23, id);
    }

    /**
     * Only the name is checked; every other setting, including the nullable ones, is passed on to
     * ProximiioApplication as given. A null id sends code 25 (REGISTRATION_FAILED), otherwise code
     * 26 (REQUEST_LOCATION).
     */
    private boolean validateApplication(String name, boolean sendPositionData, boolean leaveGeofencesOutside, boolean rssiEnabled, @Nullable String namespace, @Nullable String instanceId, boolean namespaceAllPackage, ProximiioApplication.NativeAccuracy accuracy, @Nullable Boolean inputsEnabled, @Nullable Boolean geofencesEnabled, @Nullable Boolean pushEnabled, @Nullable Integer volumeOfClouds, @Nullable Boolean distanceEnabled, @Nullable Integer decimals, @Nullable String id) {
        if (!validateString(name)) {
            return false;
        }

        ProximiioApplication application = new ProximiioApplication(id, name, sendPositionData, leaveGeofencesOutside, rssiEnabled, namespace, instanceId, namespaceAllPackage, accuracy, inputsEnabled, geofencesEnabled, pushEnabled, volumeOfClouds, distanceEnabled, decimals);
        if (id == null) {
            sendMessage(REGISTRATION_FAILED, application);
        } else {
            sendMessage(REQUEST_LOCATION, application);
        }
        return true;
    }

    @Deprecated
    public boolean editApplication(String name, boolean sendPositionData, boolean leaveGeofencesOutside, boolean rssiEnabled, @Nullable String namespace, @Nullable String instanceId, boolean namespaceAllPackage, ProximiioApplication.NativeAccuracy accuracy, @Nullable Boolean inputsEnabled, @Nullable Boolean geofencesEnabled, @Nullable Boolean pushEnabled, @Nullable Integer volumeOfClouds, @Nullable Boolean distanceEnabled, @Nullable Integer decimals, String id) {
        if (!validateString(id)) return false;
        return validateApplication(name, sendPositionData, leaveGeofencesOutside, rssiEnabled, namespace, instanceId, namespaceAllPackage, accuracy, inputsEnabled, geofencesEnabled, pushEnabled, volumeOfClouds, distanceEnabled, decimals, id);
    }

    @Deprecated
    public boolean addApplication(String name, boolean sendPositionData, boolean leaveGeofencesOutside, boolean rssiEnabled, @Nullable String namespace, @Nullable String instanceId, boolean namespaceAllPackage, ProximiioApplication.NativeAccuracy accuracy, @Nullable Boolean inputsEnabled, @Nullable Boolean geofencesEnabled, @Nullable Boolean pushEnabled, @Nullable Integer volumeOfClouds, @Nullable Boolean distanceEnabled, @Nullable Integer decimals) {
        return validateApplication(name, sendPositionData, leaveGeofencesOutside, rssiEnabled, namespace, instanceId, namespaceAllPackage, accuracy, inputsEnabled, geofencesEnabled, pushEnabled, volumeOfClouds, distanceEnabled, decimals, null);
    }

    @Deprecated
    public void deleteApplication(String id) {
        sendMessage(27, id);
    }

    /**
     * Blank means null or whitespace only: "  " fails and " a " passes. The value itself is not
     * trimmed.
     */
    private boolean validateString(@Nullable String name) {
        return name != null && !name.trim().isEmpty();
    }

    /**
     * Needs at least minLength points and exactly two numbers per point. With a minimum of 3,
     * {{1,2},{3,4},{5,6}} passes, two points fail, and a point {1,2,3} fails.
     */
    private boolean validateCoordinates(@Nullable double[][] coordinates, int minLength) {
        if (coordinates == null || coordinates.length < minLength) {
            return false;
        }

        for (double[] coordinate : coordinates) {
            if (coordinate.length != 2) {
                return false;
            }
        }

        return true;
    }

    /**
     * Walks the list from the end so that removing index i does not shift entries not yet visited.
     * For example, {" a ", " ", "b"} becomes {"a", "b"}. Each element must be non-null, because
     * trim is called on it.
     */
    private String[] getTrimmedTags(@Nullable String[] tags) {
        if (tags == null) {
            return new String[]{};
        } else {
            ArrayList<String> tagList = new ArrayList<String>(Arrays.asList(tags));
            for (int i = tagList.size() - 1; i >= 0; i--) {
                String tag = tagList.get(i).trim();
                if (tag.equals("")) {
                    tagList.remove(i);
                } else {
                    tagList.set(i, tag);
                }
            }
            return tagList.toArray(new String[]{});
        }
    }

    @Deprecated
    public String getVisitorID() {
        // ProximiioStorage sets the flag when the ID has to be passed on to the service
        boolean[] isNew = {false};
        String visitorId = ProximiioStorage.getID(context, isNew);
        if (isNew[0]) {
            // Only a newly created ID is sent, as code 38; an existing ID is returned without any
            // message.
            sendMessage(38, visitorId);
        }
        return visitorId;
    }

    @Deprecated
    public void customInputPosition(String id, double latitude, double longitude, double accuracy) {
        // A null id is ignored without any message; otherwise the four values go as one array in
        // the order id, latitude, longitude, accuracy, with the doubles boxed.
        if (id != null) {
            sendMessage(37, new Object[] {id, latitude, longitude, accuracy});
        }
    }

    /**
     * Static and holding the client through a WeakReference, so pending messages do not keep
     * Proximiio alive. Built with the no-argument Handler constructor, it runs on the looper of
     * the thread that created the Proximiio.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<Proximiio> clientRef;

        MessageHandler(Proximiio client) {
            clientRef = new WeakReference<>(client);
        }

        @Override
            public void handleMessage(Message message) {
                Proximiio client = clientRef.get();
                // Once the client has been collected, replies are only logged and passed to the
                // base Handler, which does nothing with them.
                if (client == null) {
                    Log.e(TAG, "No weak reference!");
                    super.handleMessage(message);
                } else {
                    switch (message.what) {
                        case REQUEST_BLUETOOTH:
                            // Each UI case needs a registered activity and posts its work to that
                            // activity's UI thread; with no activity the reply is dropped and is
                            // not queued.
                            if (client.getActivity() != null) {
                                client.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        client.getActivity().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BLUETOOTH_REQUEST);
                                    }
                                });
                            }
                            break;
                        case TOAST:
                            if (client.getActivity() != null) {
                                client.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(client.getActivity(), (String)message.obj, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            break;
                        case REQUEST_NETWORK:
                            if (client.getActivity() != null) {
                                client.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(client.getActivity(), "Connect to internet please!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            break;
                        case REQUEST_LOCATION_PERMISSIONS:
                            if (client.getActivity() != null) {
                                client.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The payload is the String[] of permissions to ask for;
                                        // the answer comes back through onRequestPermissionsResult
                                        // with PERMISSION_REQUEST.
                                        ActivityCompat.requestPermissions(client.getActivity(), (String[])message.obj, PERMISSION_REQUEST);
                                    }
                                });
                            }
                            break;
                        case RESOLVE_PLAY_SERVICES:
                            if (client.getActivity() != null) {
                                client.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The payload must be a ConnectionResult. A failed
                                        // resolution launch is only printed, and a result from it
                                        // returns through onActivityResult as code 5.
                                        ConnectionResult result = (ConnectionResult) message.obj;
                                        try {
                                            result.startResolutionForResult(client.getActivity(), PLAY_SERVICE_REQUEST);
                                        } catch (IntentSender.SendIntentException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            break;
                        case ERROR_DIALOG:
                            if (client.getActivity() != null) {
                                client.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The payload is the Integer error code for the Play
                                        // Services dialog; it uses the same request code as the
                                        // resolution case.
                                        GoogleApiAvailability.getInstance().getErrorDialog(client.getActivity(), (Integer)message.obj, PLAY_SERVICE_REQUEST).show();
                                    }
                                });
                            }
                            break;
                        case GEOFENCE_ENTER:
                            for (ProximiioListener listener : client.listeners) {
                                listener.geofenceEnter((ProximiioGeofence) message.obj);
                            }
                            break;
                        case GEOFENCE_EXIT: {
                            // The payload is a two-element array: the geofence, then the time
                            // spent inside as a Long.
                            Object[] obj = (Object[]) message.obj;
                            ProximiioGeofence geofence = (ProximiioGeofence)obj[0];
                            Long duration = (Long)obj[1];
                            for (ProximiioListener listener : client.listeners) {
                                listener.geofenceExit(geofence, duration);
                            }
                            break;
                        }
                        case ERROR:
                            for (ProximiioListener listener : client.listeners) {
                                listener.loginFailed((ProximiioListener.LoginError) message.obj);
                            }
                            break;
                        case LOGGED_IN: {
                            // Unboxing the payload means it must be a non-null Boolean.
                            boolean firstLogin = (Boolean)message.obj;
                            for (ProximiioListener listener : client.listeners) {
                                listener.loggedIn(firstLogin);
                            }
                            break;
                        }
                        case POSITION:
                            for (ProximiioListener listener : client.listeners) {
                                // The payload is a double array with at least three values, passed
                                // on as its first three entries in order.
                                double[] position = (double[]) message.obj;
                                listener.position(position[0], position[1], position[2]);
                            }
                            break;
                        case FOUND_DEVICE:
                            for (ProximiioListener listener : client.listeners) {
                                // Found and lost device replies share one callback each; the
                                // boolean tells registered devices from other devices.
                                listener.foundDevice((ProximiioBLEDevice) message.obj, false);
                            }
                            break;
                        case LOST_DEVICE:
                            for (ProximiioListener listener : client.listeners) {
                                listener.lostDevice((ProximiioBLEDevice) message.obj, false);
                            }
                            break;
                        case FOUND_REGISTERED_DEVICE:
                            for (ProximiioListener listener : client.listeners) {
                                listener.foundDevice((ProximiioBLEDevice) message.obj, true);
                            }
                            break;
                        case LOST_REGISTERED_DEVICE:
                            for (ProximiioListener listener : client.listeners) {
                                listener.lostDevice((ProximiioBLEDevice) message.obj, true);
                            }
                            break;
                        case PUSH:
                            // Each listener may take the push by returning true from push. The
                            // first one that returns false, while an activity is registered,
                            // causes one snackbar and one notification, and the break after it
                            // stops the loop, so later listeners are not asked.
                            for (ProximiioListener listener : client.listeners) {
                                final String title = (String) message.obj;
                                if (!listener.push(title) && client.getActivity() != null) {
                                    client.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The snackbar attaches to the activity's content
                                                // view; its text view is looked up by the support
                                                // library ID and colored white only if found.
                                                Snackbar snackbar = Snackbar.make(client.getActivity().findViewById(android.R.id.content), title, Snackbar.LENGTH_LONG);
                                                View sbView = snackbar.getView();
                                                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                                                if (textView != null) {
                                                    textView.setTextColor(Color.WHITE);
                                                }
                                                snackbar.show();
                                            } catch (Exception ex) {
                                                Log.e(TAG, "Exception at snackbar!");
                                                ex.printStackTrace();
                                            }

                                            // A separate try lets the notification be posted even
                                            // when the snackbar failed.
                                            try {
                                                // Tapping the notification reopens the same activity
                                                // class; SINGLE_TOP reuses it when it is already on
                                                // top, and FLAG_CANCEL_CURRENT replaces any earlier
                                                // PendingIntent with request code 0.
                                                Intent newIntent = new Intent(client.getActivity(), client.getActivity().getClass());
                                                newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                PendingIntent contentIntent = PendingIntent.getActivity(client.getActivity(), 0, newIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                NotificationManager nm = (NotificationManager) client.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(client.getActivity())
                                                        .setContentIntent(contentIntent)
                                                        .setSmallIcon(R.drawable.notification)
                                                        .setContentTitle(title);

                                                // Priority is set only from API 16.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                    notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                                                }

                                                Notification notification = notificationBuilder.build();
                                                // Auto-cancel removes the notification when tapped,
                                                // and the fixed notification ID 1 makes each push
                                                // replace the previous one.
                                                notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                                                nm.notify(1, notification);
                                            } catch (Exception ex) {
                                                Log.e(TAG, "Exception at push message!");
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    break;
                                }
                            }
                            break;
                        case OUTPUT:
                            for (ProximiioListener listener : client.listeners) {
                                JSONObject json = (JSONObject) message.obj;
                                // Every listener gets both forms of the output, the JSONObject and
                                // its string.
                                listener.output(json);
                                listener.output(json.toString());
                            }
                            break;
                        case REGISTRATION_OK:
                            for (ProximiioListener listener : client.listeners) {
                                listener.registered();
                            }
                            break;
                        case REGISTRATION_FAILED:
                            for (ProximiioListener listener : client.listeners) {
                                listener.registrationFailed((ProximiioListener.RegistrationError) message.obj);
                            }
                            break;
                        case REQUEST_LOCATION:
                            if (client.getActivity() != null) {
                                // A null Status is only logged; otherwise its resolution is
                                // started, and the result returns through onActivityResult as code
                                // 29.
                                final Status status = (Status) message.obj;
                                if (status != null) {
                                    client.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                status.startResolutionForResult(client.getActivity(), LOCATION_REQUEST);
                                            } catch (IntentSender.SendIntentException e) {
                                                Log.e(TAG, "SendIntentException!");
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    Log.w(TAG, "Unable to resolve Google Play Services!");
                                }
                            }
                            break;
                        case CHANGED_FLOOR:
                            for (ProximiioListener listener : client.listeners) {
                                listener.changedFloor((ProximiioFloor) message.obj);
                            }
                            break;
                        case ADDED_PLACE:
                            for (ProximiioListener listener : client.listeners) {
                                listener.addedPlace((ProximiioPlace) message.obj);
                            }
                            break;
                        case UPDATED_PLACE:
                            for (ProximiioListener listener : client.listeners) {
                                listener.updatedPlace((ProximiioPlace) message.obj);
                            }
                            break;
                        case REMOVED_PLACE:
                            for (ProximiioListener listener : client.listeners) {
                                listener.removedPlace((ProximiioPlace) message.obj);
                            }
                            break;
                        case ADDED_FLOOR:
                            for (ProximiioListener listener : client.listeners) {
                                listener.addedFloor((ProximiioFloor) message.obj);
                            }
                            break;
                        case UPDATED_FLOOR:
                            for (ProximiioListener listener : client.listeners) {
                                listener.updatedFloor((ProximiioFloor) message.obj);
                            }
                            break;
                        case REMOVED_FLOOR:
                            for (ProximiioListener listener : client.listeners) {
                                listener.removedFloor((ProximiioFloor) message.obj);
                            }
                            break;
                        case ADDED_DEPARTMENT:
                            for (ProximiioListener listener : client.listeners) {
                                listener.addedDepartment((ProximiioDepartment) message.obj);
                            }
                            break;
                        case UPDATED_DEPARTMENT:
                            for (ProximiioListener listener : client.listeners) {
                                listener.updatedDepartment((ProximiioDepartment) message.obj);
                            }
                            break;
                        case REMOVED_DEPARTMENT:
                            for (ProximiioListener listener : client.listeners) {
                                listener.removedDepartment((ProximiioDepartment) message.obj);
                            }
                            break;
                        case ADDED_INPUT:
                            for (ProximiioListener listener : client.listeners) {
                                listener.addedInput((ProximiioInput) message.obj);
                            }
                            break;
                        case UPDATED_INPUT:
                            for (ProximiioListener listener : client.listeners) {
                                listener.updatedInput((ProximiioInput) message.obj);
                            }
                            break;
                        case REMOVED_INPUT:
                            for (ProximiioListener listener : client.listeners) {
                                listener.removedInput((ProximiioInput) message.obj);
                            }
                            break;
                        case ADDED_GEOFENCE:
                            for (ProximiioListener listener : client.listeners) {
                                listener.addedGeofence((ProximiioGeofence) message.obj);
                            }
                            break;
                        case UPDATED_GEOFENCE:
                            for (ProximiioListener listener : client.listeners) {
                                listener.updatedGeofence((ProximiioGeofence) message.obj);
                            }
                            break;
                        case REMOVED_GEOFENCE:
                            for (ProximiioListener listener : client.listeners) {
                                listener.removedGeofence((ProximiioGeofence) message.obj);
                            }
                            break;
                        case ADDED_APPLICATION:
                            for (ProximiioListener listener : client.listeners) {
                                listener.addedApplication((ProximiioApplication) message.obj);
                            }
                            break;
                        case UPDATED_APPLICATION:
                            for (ProximiioListener listener : client.listeners) {
                                listener.updatedApplication((ProximiioApplication) message.obj);
                            }
                            break;
                        case REMOVED_APPLICATION:
                            for (ProximiioListener listener : client.listeners) {
                                listener.removedApplication((ProximiioApplication) message.obj);
                            }
                            break;
                        case ADD_LISTENER_RESPONSE: {
                            // The payload is a 13-element array in a fixed order: places, floors,
                            // departments, inputs, geofences, applications, current geofences,
                            // login state, position, visitor floor, activated application, loading
                            // flag, then the listener being added. Only the loading flag must be
                            // non-null, since it is unboxed.
                            Object[] objects = (Object[]) message.obj;
                            ArrayList<ProximiioPlace> places = (ArrayList<ProximiioPlace>) objects[0];
                            ArrayList<ProximiioFloor> floors = (ArrayList<ProximiioFloor>) objects[1];
                            ArrayList<ProximiioDepartment> departments = (ArrayList<ProximiioDepartment>) objects[2];
                            ArrayList<ProximiioInput> inputs = (ArrayList<ProximiioInput>) objects[3];
                            ArrayList<ProximiioGeofence> geofences = (ArrayList<ProximiioGeofence>) objects[4];
                            ArrayList<ProximiioApplication> applications = (ArrayList<ProximiioApplication>) objects[5];
                            ProximiioGeofence[] currentGeofences = (ProximiioGeofence[]) objects[6];
                            Boolean loggedIn = (Boolean) objects[7];
                            double[] position = (double[]) objects[8];
                            ProximiioFloor visitorFloor = (ProximiioFloor) objects[9];
                            ProximiioApplication activatedApplication = (ProximiioApplication) objects[10];
                            boolean isLoading = (boolean)objects[11];
                            ProximiioListener listener = (ProximiioListener) objects[12];

                            // The replay goes to the new listener only, in this order: login,
                            // applications, activated application, places, floors, departments,
                            // inputs and geofences; then itemsLoaded when loading is flagged, the
                            // current geofences as enter events, the current floor and the
                            // position.
                            if (loggedIn != null) {
                                listener.loggedIn(loggedIn);
                            }
                            if (applications != null) {
                                for (ProximiioApplication application : applications) {
                                    listener.addedApplication(application);
                                }
                            }
                            if (activatedApplication != null) {
                                listener.activatedApplication(activatedApplication);
                            }
                            if (places != null) {
                                for (ProximiioPlace place : places) {
                                    listener.addedPlace(place);
                                }
                            }
                            if (floors != null) {
                                for (ProximiioFloor floor : floors) {
                                    listener.addedFloor(floor);
                                }
                            }
                            if (departments != null) {
                                for (ProximiioDepartment department : departments) {
                                    listener.addedDepartment(department);
                                }
                            }
                            if (inputs != null) {
                                for (ProximiioInput input : inputs) {
                                    listener.addedInput(input);
                                }
                            }
                            if (geofences != null) {
                                for (ProximiioGeofence worldGeofence : geofences) {
                                    listener.addedGeofence(worldGeofence);
                                }
                            }
                            if (isLoading) {
                                listener.itemsLoaded();
                            }
                            if (currentGeofences != null) {
                                for (ProximiioGeofence geofence1 : currentGeofences) {
                                    listener.geofenceEnter(geofence1);
                                }
                            }
                            if (visitorFloor != null) {
                                listener.changedFloor(visitorFloor);
                            }
                            // A position of exactly 0,0 is not replayed: {0, 0, 5} is skipped
                            // while {0, 1, 5} is delivered.
                            if (position != null && !(position[0] == 0 && position[1] == 0)) {
                                listener.position(position[0], position[1], position[2]);
                            }

                            // The listener joins the set only after its replay, so broadcasts
                            // handled later reach it and none interleave with the snapshot.
                            client.listeners.add(listener);
                            break;
                        }
                        case ITEMS_LOADED:
                            for (ProximiioListener listener : client.listeners) {
                                listener.itemsLoaded();
                            }
                            break;
                        case ACTIVATED_APPLICATION:
                            for (ProximiioListener listener : client.listeners) {
                                listener.activatedApplication((ProximiioApplication) message.obj);
                            }
                            break;
                        case GEOFENCE_EVENT: {
                            // The payload is a nine-element array: latitude, longitude, radius,
                            // geofence, duration, input, event, event type, and the event JSON to
                            // send back. Latitude and longitude are unboxed and must be non-null.
                            Object[] eventObj = (Object[])message.obj;
                            final double eventLatitude = (double)eventObj[0];
                            final double eventLongitude = (double)eventObj[1];
                            final Double eventRadius = (Double)eventObj[2];
                            final ProximiioGeofence eventGeofence = (ProximiioGeofence)eventObj[3];
                            final Long eventDuration = (Long)eventObj[4];
                            final ProximiioInput eventInput = (ProximiioInput)eventObj[5];
                            final ProximiioGeofence.Event eventEvent = (ProximiioGeofence.Event)eventObj[6];
                            final ProximiioGeofence.EventType eventType = (ProximiioGeofence.EventType)eventObj[7];

                            final JSONObject config = (JSONObject)eventObj[8];

                            // Keys from every listener's metadata go into one object; a key given
                            // by several listeners keeps the value from whichever ran last, and
                            // that order is not defined because listeners is a HashSet.
                            final JSONObject newMetadata = new JSONObject();
                            try {
                                for (ProximiioListener eventListener : client.listeners) {
                                    JSONObject metadata = eventListener.geofenceEventMetadata(eventLatitude, eventLongitude, eventRadius, eventGeofence, eventDuration, eventInput, eventEvent, eventType);
                                    if (metadata != null) {
                                        Iterator<String> keys = metadata.keys();
                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            newMetadata.put(key, metadata.get(key));
                                        }
                                    }
                                }
                                // The merged object is written under data.metadata of the event
                                // JSON; if config has no "data" object, the JSONException is only
                                // logged.
                                config.getJSONObject("data").put("metadata", newMetadata);
                            } catch (JSONException ex) {
                                Log.e(TAG, "Event is missing data! WTF!");
                                ex.printStackTrace();
                            }

                            // The event is sent back as code 39 even when merging failed, with
                            // whatever metadata was set.
                            client.sendMessage(39, config);
                            break;
                        }
                        default:
                            // Unknown codes go to the base Handler, which ignores them.
                            super.handleMessage(message);
                            break;
                    }
                }
            }
        }
}
