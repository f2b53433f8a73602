/*
 * Runs the background Android service that keeps the location model (places, floors, departments,
 * inputs, geofences and applications) and merges native, AlriRex, beacon and custom fixes into one
 * position stream. It also tracks the current floor and the entered geofences, and reports every
 * change to clients. A client reaches it through one of two bindings: a Messenger whose incoming
 * codes MessageHandler dispatches, or a local Binder that exposes ProximiioServiceAPI. Outgoing
 * events go both to the registered Messenger through sendMessage and to the api listeners. A login
 * leads to initDatabase, and each loader callback raises initStatus one stage until itemsLoaded;
 * positionUpdate holds fixes back until then. One Handler created in onCreate drives all the
 * timers: the login daemon, the cloud-connection interval runnables and the native-location pause.
 */
package io.prinedex.proximiiolibrary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prinedex.io Android Library inner/private service
 */
public class ProximiioService extends Service {
    private static final String TAG = "ProximiioService";

    /**
     * Main messages between client and service
     */

    static final String VERSION = "2.5.4";
    /**
     * Codes a client puts in Message.what, which MessageHandler.handleMessage switches on. The
     * codes the service sends back are plain numbers given to sendMessage and travel through the
     * client's replyTo Messenger, so equal values in the two directions never meet in one switch.
     */
    static final int REGISTER_PROXIMIIO = 0;
    static final int UNREGISTER_PROXIMIIO = 1;
    static final int KILL_SERVICE = 2;
    static final int CHECK_PERMISSIONS = 3;
    static final int LOCATION_PERMISSION_RESULT = 4;
    static final int PLAY_SERVICE_RESULT = 5;
    static final int LOGIN = 6;
    static final int AUTH = 7;
    static final int LOGIN_WITH_EXISTING = 8;
    static final int ADD_PLACE = 9;
    static final int ADD_FLOOR = 10;
    static final int ADD_DEPARTMENT = 11;
    static final int ADD_INPUT = 12;
    static final int ADD_GEOFENCE = 13;
    static final int EDIT_PLACE = 14;
    static final int EDIT_FLOOR = 15;
    static final int EDIT_DEPARTMENT = 16;
    static final int EDIT_INPUT = 17;
    static final int EDIT_GEOFENCE = 18;
    static final int DELETE_PLACE = 19;
    static final int DELETE_FLOOR = 20;
    static final int DELETE_DEPARTMENT = 21;
    static final int DELETE_INPUT = 22;
    static final int DELETE_GEOFENCE = 23;
    static final int SET_APP = 24;
    static final int ADD_APPLICATION = 25;
    static final int EDIT_APPLICATION = 26;
    static final int DELETE_APPLICATION = 27;
    static final int REGISTER_ACCOUNT = 28;
    static final int LOCATION_RESULT = 29;
    static final int ADDED_LISTENER = 33;
    static final int SET_BLE_FORCED = 35;
    static final int BLUETOOTH_REQUEST_RESULT = 36;
    static final int CUSTOM_INPUT = 37;
    static final int CREATE_USER = 38;
    static final int GEOFENCE_EVENT_REPLY = 39;

    /**
     * Seconds after a CUSTOM fix during which positionUpdate drops fixes of every other type. The
     * elapsed nanoseconds are divided down to whole seconds, so 9.9 s counts as 9 and is still
     * inside the window, while 10.0 s is outside it.
     */
    private static final int CUSTOM_POSITION_DURATION = 10;

    /**
     * Map updating
     * Minimum distance moved for AlriRex positions to trigger a cloud update
     */
    private static final float ALRIREX_CLOUD_UPDATE_TRIGGER = 1f;
    /**
     * Accuracy multiplier for cloud update distance triggers
     */
    private static final float ACCURACY_MULTIPLIER_CLOUD_UPDATE_TRIGGER = .5f;
    /**
     * Default AlriRex accuracy
     */
    private static final float DEFAULT_ALRIREX_ACCURACY = 2f;
    /**
     * Filter for nearest device algorithm
     */
    private static final float NEAREST_DEVICE_CHALLENGER_ACCURACY_MULTIPLIER = 1.4f;
    /**
     * Accuracy multiplier for trilaterated positions
     */
    private static final float TRILATERATION_ACCURACY_MULTIPLIER = 1.1f;
    /**
     * Minimum search radius for nearby places and Bluetooth inputs
     */
    private static final float POWER_SAVE_TRIGGER_DISTANCE = 150f;
    /**
     * Lower bound in metres for both accuracy-based sync distances in positionUpdate. A fix with 1
     * m accuracy still needs max(0.5, 1) = 1 m of movement before it is sent.
     */
    private static final float MIN_CLOUD_UPDATE_TRIGGER = 1f;
    /**
     * Seconds that must pass between two NATIVE fixes before the later one may reach
     * proximiioNetwork.setPosition.
     */
    private static final int NATIVE_POSITION_UPDATE_TIME = 60;
    /**
     * A NATIVE fix whose accuracy value is this many metres or more is dropped, unless
     * NATIVE_BAD_ACCURACY_IGNORE_TIME has passed since the last accepted native fix.
     */
    private static final float NATIVE_BAD_ACCURACY = 50f;
    /**
     * Seconds after the last accepted native fix when a poor-accuracy native fix is let through.
     * For example, a 70 m fix arriving 30 s after the last accepted one is dropped, while one
     * arriving 95 s after it is used.
     */
    private static final int NATIVE_BAD_ACCURACY_IGNORE_TIME = 90;


    /**
     * @see InitStatus
     */
    private InitStatus initStatus;

    /**
     * @see ProximiioApplication
     */
    private ArrayList<ProximiioApplication> applications;

    /**
     * @see ProximiioGeofence
     */
    private ArrayList<ProximiioGeofence> geofencesEntered;

    /**
     * @see ProximiioInput
     */
    private ArrayList<ProximiioInput> filters;

    /**
     * Database
     */
    private HashMap<ProximiioNetworkObject.ObjectType, ArrayList<ProximiioNetworkObject>> networkMap;
    /**
     * Per-type object lists. The same list instances are registered in networkMap and handed to
     * ProximiioServiceAPI in onCreate, so they are only ever changed in place and never
     * reassigned.
     */
    private ArrayList<ProximiioNetworkObject> places;
    private ArrayList<ProximiioNetworkObject> floors;
    private ArrayList<ProximiioNetworkObject> departments;
    private ArrayList<ProximiioNetworkObject> inputs;
    private ArrayList<ProximiioNetworkObject> geofences;
    /**
     * Maps each object type to the type its parentID refers to. PLACES maps to null, so setParent
     * never links a place to a parent.
     */
    private HashMap<ProximiioNetworkObject.ObjectType, ProximiioNetworkObject.ObjectType> parents;
    /**
     * Inverse of parents, filled in onCreate: each type maps to the types whose parent it is.
     * addNetworkObject uses it to adopt orphans.
     */
    private HashMap<ProximiioNetworkObject.ObjectType, ProximiioNetworkObject.ObjectType[]> children;

    /**
     * @see #getCurrentFloor()
     */
    @Nullable
    private ProximiioFloor currentFloor;

    /**
     * @see #getCurrentApplication()
     * @see #setCurrentApplication(ProximiioApplication)
     */
    @Nullable
    private ProximiioApplication currentApplication;

    /**
     * While true, checkBluetoothNeeded leaves the BLE scan running whatever the distance. It is
     * toggled only through SET_BLE_FORCED.
     */
    private boolean forceBluetooth;

    /**
     * Set when a ProximiioClientAPI client registers
     * If null, no service client connected
     *
     * @see ProximiioClientAPI
     * @see #onBind(Intent)
     */
    @Nullable
    private Messenger proximiio;

    /**
     * Inside service messaging posting callbacks, updates, etc.
     *
     * @see #messenger
     */
    private Handler handler;

    /**
     * Background Daemon runnable
     */
    private Runnable daemonRunnable;

    /**
     * @see MessageHandler
     * Messaging gateway between proximiio and service
     */
    private final Messenger messenger = new Messenger(new MessageHandler(this));

    /**
     * Messages to be sent to proximiio when an active connection is established
     *
     * @see #sendMessage(int, Object)
     */
    private ArrayList<Message> messageList;

    /**
     * Application context
     *
     * @see #onCreate()
     */
    private Context context;

    /**
     * @see ProximiioServiceAPI
     */
    private final Binder binder = new Binder();
    /**
     * Built at the end of onCreate. Its listener list decides whether sendMessage queues a message
     * and whether login failures stop the service.
     */
    private ProximiioServiceAPI api;

    /**
     * Location callback registered while native location is paused, so that a location request
     * stays registered with the permission helper. nativeIgnoreRunnable removes it when
     * ProximiioLocation is recreated.
     */
    private ProximiioLocationPermissions.LocationCallback tempNativePermissions;
    /**
     * nanoTime of the last accepted NATIVE fix, used as the start of the bad-accuracy window.
     */
    private long nativeBadAccuracyTimer;
    /**
     * nanoTime of the last NATIVE fix that was allowed into the cloud-sync step, used for the
     * NATIVE_POSITION_UPDATE_TIME throttle.
     */
    private long nativePositionUpdateTimer;
    private Runnable nativeIgnoreRunnable;

    /**
     * Prinedex.io Background Services
     */
    private ProximiioNetwork proximiioNetwork;

    /**
     * @see #getProximiioBLEScan()
     */
    @Nullable
    private ProximiioBLEScan proximiioBLEScan;

    /**
     * Native location source. It is null while setNativeIgnore has paused it, and whenever the
     * application uses neither native positioning nor remote mode.
     */
    @Nullable
    private ProximiioLocation proximiioLocation;

    /**
     * Exists only while the current application has AlriRex on with a key and a secret.
     * destroyAlriRex nulls it and resets lastAlriRexLat and lastAlriRexLon to zero.
     */
    @Nullable
    private ProximiioAlriRex proximiioAlriRex;
    /**
     * Replaced by initDatabase whenever the login token changes; the previous instance is
     * destroyed first.
     */
    private ProximiioDatabase proximiioDatabase;
    /**
     * Created by initFirebase only when null and torn down by destroyFirebase, so for interval
     * applications it lives only between the interval runnables.
     */
    private ProximiioFirebase proximiioFirebase;

    /**
     * Permission posting doer
     */
    private ProximiioLocationPermissions proximiioLocationPermissions;

    /**
     * Status flags
     *
     * @see #isLoggingIn()
     * @see #setLoggingIn()
     */
    private boolean firstApplication;
    /**
     * loggedIn is set by a login the server confirmed. loggedInOffline means a stored token is
     * already in use before confirmation. LOGIN, AUTH and LOGIN_WITH_EXISTING proceed only while
     * both are false.
     */
    private boolean loggedIn;
    private boolean loggedInOffline;
    /**
     * loggingIn and registering stop a second login or registration from starting while one is in
     * flight. The success and failure callbacks clear them.
     */
    private boolean loggingIn;
    private boolean registering;
    /**
     * In remote mode this is true from the first application until a NATIVE fix starts
     * proximiioNetwork.load around that position. While it is true, positionUpdate runs before
     * loading is done and setNativeIgnore never pauses native location.
     */
    private boolean tempLocationing;
    /**
     * Whether the latest BLE scans saw devices; evaluateDevices maintains it.
     */
    private boolean devicesAvailable;
    /**
     * Set by KILL_SERVICE. onDestroy then passes it to the network teardown and clears the stored
     * login and account.
     */
    private boolean eraseData;

    /**
     * Firebase and data flags
     *
     * @see #firebasePrimaryRunnable
     * @see #firebaseSecondaryRunnable
     * @see #firebaseThirdRunnable
     */
    private boolean firebaseNeeded;
    /**
     * Set when geofences are added or updated, so the next fix goes through the geofence and sync
     * path even if its coordinates repeat.
     */
    private boolean geofencesUpdated;
    /**
     * True when the latest processed fix was NATIVE. It makes repeated device or AlriRex
     * coordinates count as new, and it lets input changes re-check whether BLE is needed.
     */
    private boolean nativeUpdated;
    /**
     * Set when a fix arrives before initStatus is DONE; itemsLoaded replays the stored last fix
     * once.
     */
    private boolean updatePositionWhenLoaded;

    /**
     * Cloud endpoint and token received at login, read by initFirebase.
     */
    private String firebaseURL;
    private String firebaseToken;

    /**
     * Firebase interval runnables
     */

    private Runnable firebasePrimaryRunnable;
    private Runnable firebaseSecondaryRunnable;
    private Runnable firebaseThirdRunnable;

    /**
     * Locations
     */
    private double lastLat;
    /**
     * Last reported position. Events raised without a fresh fix reuse it: deletions, input changes
     * and the DISCONNECT exits in onDestroy.
     */
    private double lastLon;
    private double lastAccuracy;
    private ProximiioGeofence.EventType lastType;

    /**
     * Last AlriRex and device coordinates, compared with new fixes to spot repeats. Zero means
     * none, which clearLastDevice and destroyAlriRex restore.
     */
    private double lastAlriRexLat;
    private double lastAlriRexLon;
    private double lastDeviceLat;
    private double lastDeviceLon;
    /**
     * Device currently chosen as nearest. lastDevices holds how many devices the scan that picked
     * it saw.
     */
    private ProximiioBLEDevice lastDevice;
    private int lastDevices;

    /**
     * Position and accuracy last sent through proximiioNetwork.setPosition, the reference point
     * for the distance triggers.
     */
    private double lastSyncedLat;
    private double lastSyncedLon;
    private double lastSyncedAccuracy;

    /**
     * Custom input event timer
     */
    private long customPositionTimer;

    boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * @see #loggingIn
     */
    boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * @see #loggedInOffline
     */
    boolean isLoggedInOffline() {
        return loggedInOffline;
    }

    /**
     * @see #loggingIn
     */
    void setLoggingIn() {
        loggingIn = true;
    }

    boolean isRegistering() {
        return registering;
    }

    void setRegistering() {
        registering = true;
    }

    boolean isForceBluetooth() {
        return forceBluetooth;
    }

    void setForceBluetooth(boolean forceBluetooth) {
        this.forceBluetooth = forceBluetooth;
    }

    void setEraseData(boolean eraseData) {
        this.eraseData = eraseData;
    }

    @Nullable
    ProximiioBLEScan getProximiioBLEScan() {
        return proximiioBLEScan;
    }

    @Nullable
    ProximiioApplication getCurrentApplication() {
        return currentApplication;
    }

    ArrayList<ProximiioGeofence> getGeofencesEntered() {
        return geofencesEntered;
    }

    ArrayList<ProximiioInput> getFilters() {
        return filters;
    }

    InitStatus getInitStatus() {
        return initStatus;
    }

    @Nullable
    ProximiioFloor getCurrentFloor() {
        return currentFloor;
    }

    double getLastLat() {
        return lastLat;
    }

    double getLastLon() {
        return lastLon;
    }

    double getLastAccuracy() {
        return lastAccuracy;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // An intent carrying the newAPI extra gets the in-process Binder exposing
        // ProximiioServiceAPI. Any other bind gets the Messenger served by MessageHandler.
        if (intent.hasExtra("newAPI")) return binder;
        else return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();

        places = new ArrayList<>();
        floors = new ArrayList<>();
        departments = new ArrayList<>();
        inputs = new ArrayList<>();
        geofences = new ArrayList<>();

        applications = new ArrayList<>();
        filters = new ArrayList<>();
        geofencesEntered = new ArrayList<>();

        // Lets type-driven code such as updateNetworkObject and setParent reach the right list
        // from an ObjectType without a switch.
        networkMap = new HashMap<>();
        networkMap.put(ProximiioNetworkObject.ObjectType.PLACES, places);
        networkMap.put(ProximiioNetworkObject.ObjectType.FLOORS, floors);
        networkMap.put(ProximiioNetworkObject.ObjectType.DEPARTMENTS, departments);
        networkMap.put(ProximiioNetworkObject.ObjectType.INPUTS, inputs);
        networkMap.put(ProximiioNetworkObject.ObjectType.GEOFENCES, geofences);

        // Hierarchy: a place holds floors, a floor holds departments, and a department holds both
        // inputs and geofences.
        parents = new HashMap<>();
        parents.put(ProximiioNetworkObject.ObjectType.PLACES, null);
        parents.put(ProximiioNetworkObject.ObjectType.FLOORS, ProximiioNetworkObject.ObjectType.PLACES);
        parents.put(ProximiioNetworkObject.ObjectType.DEPARTMENTS, ProximiioNetworkObject.ObjectType.FLOORS);
        parents.put(ProximiioNetworkObject.ObjectType.INPUTS, ProximiioNetworkObject.ObjectType.DEPARTMENTS);
        parents.put(ProximiioNetworkObject.ObjectType.GEOFENCES, ProximiioNetworkObject.ObjectType.DEPARTMENTS);

        // Inverts parents by scanning it once per enum value. DEPARTMENTS gets INPUTS and
        // GEOFENCES, INPUTS gets an empty array, and the order inside an array follows HashMap
        // iteration.
        children = new HashMap<>();
        for (ProximiioNetworkObject.ObjectType type1 : ProximiioNetworkObject.ObjectType.values()) {
            ArrayList<ProximiioNetworkObject.ObjectType> a = new ArrayList<>();
            for (Map.Entry<ProximiioNetworkObject.ObjectType, ProximiioNetworkObject.ObjectType> entry : parents.entrySet()) {
                if (entry.getValue() == type1) a.add(entry.getKey());
            }
            ProximiioNetworkObject.ObjectType[] b = new ProximiioNetworkObject.ObjectType[a.size()];
            children.put(type1, a.toArray(b));
        }

        proximiioNetwork = new ProximiioNetwork(this, context);
        proximiioLocationPermissions = new ProximiioLocationPermissions(context, this);

        messageList = new ArrayList<>();

        // Opens a fresh cloud connection, schedules its shutdown 20 s later and, while the
        // application still uses an interval, reschedules itself one interval later. With a 60000
        // ms interval the connection is open for 20 s out of every 60 s.
        firebasePrimaryRunnable = new Runnable() {
            @Override
            public void run() {
                destroyFirebase();
                initFirebase();
                handler.postDelayed(firebaseSecondaryRunnable, 20 * 1000);
                if (currentApplication != null && currentApplication.isNetworkInterval())
                    handler.postDelayed(this, currentApplication.getNetworkInterval());
            }
        };
        firebaseSecondaryRunnable = new Runnable() {
            @Override
            public void run() {
                destroyFirebase();
            }
        };
        // Ends the 30 s burst started by firebaseNeeded and returns to the normal interval
        // schedule.
        firebaseThirdRunnable = new Runnable() {
            @Override
            public void run() {
                firebaseNeeded = false;
                syncNetworkInterval();
            }
        };
        // Restarts native location after a pause, but only if none is running and the current app
        // still wants native or remote positioning. The temporary permission callback is removed
        // first because ProximiioLocation takes over the request.
        nativeIgnoreRunnable = new Runnable() {
            @Override
            public void run() {
                if (proximiioLocation == null &&
                        currentApplication != null &&
                        (currentApplication.isNativePositioning() || currentApplication.isRemoteMode())) {
                    if (tempNativePermissions != null) {
                        proximiioLocationPermissions.removeCallback(tempNativePermissions);
                        tempNativePermissions = null;
                    }
                    proximiioLocation = new ProximiioLocation(ProximiioService.this, proximiioLocationPermissions);
                }
            }
        };

        initStatus = InitStatus.NONE;

        // Runs once, 5 s after creation. If no Messenger client and no api listener has attached,
        // it logs in with the stored token; without a token, loginWithExisting(true) stops the
        // service. REGISTER_PROXIMIIO cancels it.
        daemonRunnable = new Runnable() {
            @Override
            public void run() {
                if (proximiio == null && api.getListeners().isEmpty()) loginWithExisting(true);
            }
        };

        // Created on the thread running onCreate. It has to exist before ProximiioServiceAPI is
        // built and before any runnable above is posted.
        handler = new Handler();
        handler.postDelayed(daemonRunnable, 5 * 1000);

        api = new ProximiioServiceAPI(
                ProximiioService.this,
                context,
                handler,
                daemonRunnable,
                proximiioNetwork,
                proximiioLocationPermissions,
                places,
                floors,
                departments,
                inputs,
                geofences,
                applications
        );

        // The permissions helper was built before api existed, so it receives api afterwards.
        proximiioLocationPermissions.setAPI(api);
    }

    @Override
    public void onDestroy() {
        // Exits every entered geofence with a DISCONNECT event while the database and network
        // still exist, then tears down each source. Removing all handler callbacks stops timers
        // that would otherwise run after teardown.
        lostGeofences(lastLat, lastLon, null, null, ProximiioGeofence.EventType.DISCONNECT, true);
        destroyAlriRex();
        destroyBLEScan();
        if (proximiioLocation != null) proximiioLocation.destroy();
        destroyFirebase();
        proximiioLocationPermissions.destroy();
        proximiioNetwork.destroy(eraseData);
        handler.removeCallbacksAndMessages(null);

        if (eraseData) {
            ProximiioStorage.clearLogin(context);
            ProximiioStorage.clearAccount(context);
        }

        proximiio = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed, after which the
        // daemon in onCreate logs back in from storage.
        return START_STICKY;
    }

    /**
     * @see #sendMessage(int, Object)
     */
    void sendMessage(int code) {
        sendMessage(code, null);
    }

    /**
     * Universal messaging to Prinedex.io
     */
    void sendMessage(int code, @Nullable Object o) {
        // With a Messenger client the message is sent at once, and a failed send is queued.
        // Without one, the message is queued only when there is no api listener either, and
        // REGISTER_PROXIMIIO replays the queue. With listeners but no Messenger it is dropped,
        // because most callers pair it with an api.api call.
        Message m = Message.obtain(null, code, o);
        if (proximiio != null) {
            try {
                proximiio.send(m);
            } catch (RemoteException e) {
                messageList.add(m);
                Log.e(TAG, "RemoteException!");
                e.printStackTrace();
            }
        } else if (api.getListeners().isEmpty()) {
            messageList.add(m);
        }
    }

    /**
     * Initializes database after a successful login, called by login(), loginWithExisting() and auth()
     *
     * @see #loginSucceeded(String, String, String)
     */
    void initDatabase(@NonNull String token) {
        // Keeps the current database when its auth key equals the token, so repeated logins with
        // one token do nothing here. A new database that reports isFirst asks the network for
        // applications. Otherwise it loads stored data and sets firstApplication, so
        // setCurrentApplication will not start another load.
        if (proximiioDatabase == null || !proximiioDatabase.getAuthKey().equals(token)) {
            if (proximiioDatabase != null) proximiioDatabase.destroy(false);
            proximiioDatabase = new ProximiioDatabase(context, token, this, proximiioNetwork);
            proximiioNetwork.setDatabase(proximiioDatabase);

            if (proximiioDatabase.isFirst()) {
                proximiioNetwork.getApplications();
            } else {
                firstApplication = true;
                proximiioDatabase.load();
            }
        }
    }

    /**
     * Called when all database items have been loaded
     */
    void itemsLoaded() {
        // Marks loading done and replays the single fix that positionUpdate held back meanwhile,
        // with its stored coordinates and type.
        initStatus = InitStatus.DONE;
        sendMessage(50);
        api.api(ProximiioServiceAPI.API.ITEMS_LOADED);

        if (updatePositionWhenLoaded) {
            updatePositionWhenLoaded = false;
            positionUpdate(lastLat, lastLon, lastAccuracy, lastType);
        }
    }

    /**
     * Initialize cloud updates manager and network connector if it isn't already on
     */
    private void initFirebase() {
        // Reads the URL and token that loginSucceeded stored, plus the saved event timestamp, so
        // it gives a usable connection only after a login.
        if (proximiioFirebase == null) {
            String owner = proximiioNetwork.getID();
            proximiioFirebase = new ProximiioFirebase(context, firebaseURL, firebaseToken, this, proximiioDatabase, owner, ProximiioStorage.getDatabaseEventTimestamp(context), api);
        }
    }

    /**
     * Manage Firebase shutdown and idle intervals
     */
    private void syncNetworkInterval() {
        // Outside a firebaseNeeded burst, an interval application closes the connection and wakes
        // firebasePrimaryRunnable 10 s before the interval ends, at 50000 ms for a 60000 ms
        // interval; other applications keep one connection open. During a burst the network gets a
        // null application until firebaseThirdRunnable calls back here.
        if (!firebaseNeeded) {
            handler.removeCallbacks(firebasePrimaryRunnable);
            handler.removeCallbacks(firebaseSecondaryRunnable);
            if (currentApplication != null && currentApplication.isNetworkInterval()) {
                destroyFirebase();
                handler.postDelayed(firebasePrimaryRunnable, (int) (currentApplication.getNetworkInterval() - (10.0f * 1000f)));
            } else {
                initFirebase();
            }
            proximiioNetwork.setApplication(currentApplication);
        } else {
            proximiioNetwork.setApplication(null);
        }
    }

    /**
     * For interval applications only, a client edit opens the connection at once and keeps it open
     * for 30 s, cancelling the interval runnables. A repeated edit restarts the 30 s.
     */
    void firebaseNeeded() {
        if (currentApplication != null && currentApplication.isNetworkInterval()) {
            firebaseNeeded = true;
            handler.removeCallbacks(firebasePrimaryRunnable);
            handler.removeCallbacks(firebaseSecondaryRunnable);
            handler.removeCallbacks(firebaseThirdRunnable);
            initFirebase();
            handler.postDelayed(firebaseThirdRunnable, 30 * 1000);
        }
    }

    /**
     * Checks if previous login is same in context or different
     */
    LoginKeyStatus previousLogin(String token) {
        // Compares with the stored token. On a match it reports an offline login at once (code 10
        // with false, and LOGGED_IN false) before the server answers. NEW_KEY means no token is
        // stored.
        String oldToken = ProximiioStorage.getToken(context);
        if (oldToken == null) return LoginKeyStatus.NEW_KEY;
        else if (token.equals(oldToken)) {
            loggedInOffline = true;
            sendMessage(10, false);
            api.api(ProximiioServiceAPI.API.LOGGED_IN, false);
            return LoginKeyStatus.SAME;
        } else return LoginKeyStatus.DIFFERENT;
    }

    /**
     * Checks if previous login credentials exists
     */
    LoginKeyStatus previousLogin(String email, String password) {
        // SAME requires a stored token and stored email and password equal to the given ones, so a
        // token with no saved credentials yields DIFFERENT. Unlike the token variant, it reports
        // nothing.
        String oldToken = ProximiioStorage.getToken(context);
        String[] oldLogin = ProximiioStorage.getEmailPassword(context);
        if (oldToken == null) return LoginKeyStatus.NEW_KEY;
        else if (oldLogin != null && oldLogin[0].equals(email) && oldLogin[1].equals(password))
            return LoginKeyStatus.SAME;
        else return LoginKeyStatus.DIFFERENT;
    }

    /**
     * With no client or listener to tell, the service stops itself. Code 401 and unknown codes
     * drop the offline login; 0 maps to NETWORK_ERROR and leaves loggedInOffline as it was. The
     * notification is posted to the handler rather than sent inline.
     */
    void loginFailed(int error) {
        loggingIn = false;
        loggedIn = false;
        if (proximiio == null && api.getListeners().isEmpty()) stopSelf();
        else {
            final ProximiioListener.LoginError e;
            switch (error) {
                case 401:
                    loggedInOffline = false;
                    e = ProximiioListener.LoginError.LOGIN_FAILED;
                    break;
                case 0:
                    e = ProximiioListener.LoginError.NETWORK_ERROR;
                    break;
                default:
                    loggedInOffline = false;
                    e = ProximiioListener.LoginError.UNKNOWN_ERROR;
                    Log.w(TAG, "Login encountered an unknown error code: " + error);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendMessage(9, e);
                    api.api(ProximiioServiceAPI.API.LOGIN_ERROR, e);
                }
            });
        }
    }

    void unAuthorized() {
        // Clears the stored login so the rejected token is not used again, then either stops or
        // reports LOGIN_FAILED in the same way as loginFailed.
        ProximiioStorage.clearLogin(context);
        loggedIn = false;
        loggedInOffline = false;
        loggingIn = false;
        if (proximiio == null && api.getListeners().isEmpty()) stopSelf();
        else handler.post(new Runnable() {
            @Override
            public void run() {
                sendMessage(9, ProximiioListener.LoginError.LOGIN_FAILED);
                api.api(ProximiioServiceAPI.API.LOGIN_ERROR, ProximiioListener.LoginError.LOGIN_FAILED);
            }
        });
    }

    /**
     * Called by network after a successful email/password login
     *
     * @see ProximiioNetwork#login(String, String, boolean)
     */
    void loginSucceeded(String token, String email, String password, String firebaseURL, String firebaseToken) {
        // Saves the credentials only on the first success. previousLogin(email, password) compares
        // later LOGIN messages against them.
        if (!loggedIn) {
            ProximiioStorage.setEmailPassword(email, password, context);
            loginSucceeded(token, firebaseURL, firebaseToken);
        }
    }

    /**
     * @see #loginSucceeded(String, String, String, String, String)
     */
    void loginSucceeded(String token, String firebaseURL, String firebaseToken) {
        // Ignored once loggedIn is set. initStatus is raised to LOGIN but never lowered, so a
        // confirmation that arrives after loading keeps the later stage. Sync starts here only if
        // an application is already chosen; otherwise setCurrentApplication starts it, because
        // loggedIn is now true.
        if (!loggedIn) {
            loggedIn = true;
            loggingIn = false;
            ProximiioStorage.setToken(token, context);
            this.firebaseURL = firebaseURL;
            this.firebaseToken = firebaseToken;
            if (initStatus.toInt() < InitStatus.LOGIN.toInt())
                initStatus = InitStatus.LOGIN;
            initDatabase(token);

            if (currentApplication != null) syncNetworkInterval();

            sendMessage(10, true);
            api.api(ProximiioServiceAPI.API.LOGGED_IN, true);
        }
    }

    /**
     * With a stored token it reports an offline login, loads the database and asks the server to
     * confirm the token; the reply arrives in loginSucceeded or a failure callback. Without a
     * token, a client request (manual false) reports unauthorized, and the daemon (manual true)
     * stops the service.
     */
    void loginWithExisting(boolean manual) {
        if (!loggingIn) {
            loggingIn = true;
            String token = ProximiioStorage.getToken(context);
            if (token != null) {
                loggedInOffline = true;
                sendMessage(10, false);
                api.api(ProximiioServiceAPI.API.LOGGED_IN, false);
                initStatus = InitStatus.LOGIN;
                initDatabase(token);
                proximiioNetwork.auth(token, loggedInOffline);
            } else if (!manual) unAuthorized();
            else stopSelf();
        }
    }

    void registrationSucceeded() {
        registering = false;
        sendMessage(24);
        api.api(ProximiioServiceAPI.API.REGISTRATION_OK);
    }

    /**
     * The failure report is posted to the handler, so it reaches clients after the current call
     * returns.
     */
    void registrationFailed(final ProximiioListener.RegistrationError error) {
        this.registering = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProximiioService.this.sendMessage(25, error);
                ProximiioService.this.api.api(ProximiioServiceAPI.API.REGISTRATION_FAILED, error);
            }
        });
    }

    @Deprecated
    void push(String text) {
        if (text != null) sendMessage(21, text);
        else Log.e(TAG, "Push with null title!");
    }

    void output(JSONObject json) {
        sendMessage(22, json);
    }

    /**
     * Pauses native location for time ms after a non-native fix. Each call cancels the pending
     * restart, so a steady stream of beacon or AlriRex fixes keeps it off: with a 60000 ms
     * activation time, native location resumes 60 s after the last such fix. A time of 0, or
     * remote mode still waiting for its first fix, restarts it at once.
     */
    private void setNativeIgnore(int time) {
        handler.removeCallbacks(nativeIgnoreRunnable);
        if (currentApplication != null && (currentApplication.isNativePositioning() || currentApplication.isRemoteMode())) {
            if (time > 0 && !tempLocationing) {
                if (proximiioLocation != null) {
                    proximiioLocation.destroy();
                    proximiioLocation = null;
                }

                // Registered only once per pause, so a location request stays registered with the
                // permission helper while ProximiioLocation is destroyed.
                if (tempNativePermissions == null) {
                    ProximiioLocation.refreshLocationRequest(ProximiioService.this);
                    tempNativePermissions = new ProximiioLocationPermissions.LocationCallback() {
                        @Nullable
                        @Override
                        public LocationRequest getLocationRequest() {
                            return ProximiioLocation.getLocationRequest();
                        }

                        @Override
                        public void locationRequestSuccess(@NonNull GoogleApiClient client) {
                        }

                        @Override
                        public boolean needsBluetooth() {
                            return false;
                        }
                    };
                    proximiioLocationPermissions.addCallback(tempNativePermissions);
                }
                handler.postDelayed(nativeIgnoreRunnable, time);
            } else nativeIgnoreRunnable.run();
        }
    }

    void positionUpdate(double lat, double lon, double accuracy, ProximiioGeofence.EventType type) {
        positionUpdate(lat, lon, accuracy, null, type, false);
    }

    void positionUpdate(double lat, double lon, double accuracy, @Nullable ProximiioInput customInput, ProximiioGeofence.EventType type, boolean includeDisabledDevices) {
        // Before loading finishes, only the latest fix is kept, for itemsLoaded to replay. In
        // remote mode before the first native fix, processing continues so that fix can start the
        // load.
        if (initStatus != InitStatus.DONE) {
            lastLat = lat;
            lastLon = lon;
            lastAccuracy = accuracy;
            lastType = type;
            updatePositionWhenLoaded = true;
            if (!tempLocationing) return;
        }

        // A CUSTOM fix restarts the CUSTOM_POSITION_DURATION window, and any other fix inside that
        // window is dropped entirely.
        if (type == ProximiioGeofence.EventType.CUSTOM) customPositionTimer = System.nanoTime();
        else if ((System.nanoTime() - customPositionTimer) / 1000000000 < CUSTOM_POSITION_DURATION)
            return;


        // Set when a device fix repeats the last coordinates. Geofences are still checked, but
        // cloud sync and the database check are skipped.
        boolean alreadyChecked = false;

        switch (type) {
            case NATIVE:
                if (tempLocationing) {
                    // First native position in remote mode triggers loading around it
                    if (!proximiioDatabase.isLoading()) {
                        proximiioNetwork.load(lat, lon);
                        tempLocationing = false;
                    }
                    return;
                }
                long now = System.nanoTime();
                // A native fix is used if the previous processed fix was not native, if its
                // accuracy is under 50 m, or if 90 s have passed since the last accepted one. An
                // accepted fix decides BLE scanning and picks the floor.
                if (!nativeUpdated || accuracy < NATIVE_BAD_ACCURACY || (now - nativeBadAccuracyTimer) / 1000000000 >= NATIVE_BAD_ACCURACY_IGNORE_TIME) {
                    nativeBadAccuracyTimer = now;
                    checkBluetoothNeeded(lat, lon, accuracy, null);

                    if (currentApplication != null && currentApplication.isAlriRex())
                        changeFloorToNearestAlriRexFloor(lat, lon, accuracy, type);
                    else changeFloorToNearest(lat, lon, accuracy, type);
                } else return;
                break;

            case ALRIREX:
                lastAccuracy = accuracy;
                // Every AlriRex fix postpones native location by the app's activation time, or by
                // 60000 ms when there is no app.
                setNativeIgnore(currentApplication != null ? currentApplication.getNativeActivationTime() : 60 * 1000);
                // A repeated AlriRex coordinate is dropped unless geofences changed or the
                // previous fix was native.
                if (lat == lastAlriRexLat && lon == lastAlriRexLon && !nativeUpdated && !geofencesUpdated)
                    return;
                lastAlriRexLat = lat;
                lastAlriRexLon = lon;

                if (currentApplication != null) {
                    // When beacons are enabled and present and trilateration is on,
                    // evaluateDevices blends lastAlriRexLat and lastAlriRexLon in, so the fix
                    // stops here. Without devices, the fix goes on only while the current floor
                    // has an AlriRex plan.
                    if ((currentApplication.isIBeacons() || currentApplication.isEddystones()) && devicesAvailable) {
                        if (currentApplication.isBluetoothTrilateration()) return;
                    } else {
                        if (!changeFloorToNearestAlriRexFloor(lat, lon, accuracy, type))
                            return;
                    }
                }
                break;

            case BEACON:
            case CUSTOM:
            case TRILATERATED:
                lastAccuracy = accuracy;
                setNativeIgnore(currentApplication != null ? currentApplication.getNativeActivationTime() : 60 * 1000);
                if (lat == lastDeviceLat && lon == lastDeviceLon && !nativeUpdated && !geofencesUpdated)
                    alreadyChecked = true;
                else {
                    lastDeviceLat = lat;
                    lastDeviceLon = lon;
                }
                break;
        }

        // A final-scan trilateration fix (includeDisabledDevices true) skips the geofence and sync
        // steps and is only reported.
        if (!includeDisabledDevices) {
            if (type == ProximiioGeofence.EventType.NATIVE) {
                lastAccuracy = accuracy;
                nativeUpdated = true;
            } else nativeUpdated = false;

            for (ProximiioNetworkObject obj : geofences) {
                ProximiioGeofence geofence = (ProximiioGeofence) obj;
                if (geofence.atFloor(currentFloor)) {
                    // Only BEACON fixes give checkEntered their accuracy; every other type passes
                    // null.
                    ProximiioGeofence.EnterState state = geofence.checkEntered(lat, lon, type == ProximiioGeofence.EventType.BEACON ? accuracy : null);
                    switch (state) {
                        case ENTER:
                            geofence.setEntered(true, proximiioDatabase);
                            geofenceEvent(lat, lon, accuracy, geofence, customInput, ProximiioGeofence.Event.ENTER, type);
                            sendMessage(6, geofence);
                            api.api(ProximiioServiceAPI.API.GEOFENCE_ENTER, geofence);
                            geofencesEntered.add(geofence);
                            break;
                        case EXIT:
                            // The EXIT event is raised before the entered flag is cleared, and the
                            // dwell time it returns goes to both client channels.
                            Long dwellTime = geofenceEvent(lat, lon, accuracy, geofence, customInput, ProximiioGeofence.Event.EXIT, type);
                            sendMessage(7, new Object[]{geofence, dwellTime});
                            api.api(ProximiioServiceAPI.API.GEOFENCE_EXIT, geofence, dwellTime);
                            geofence.setEntered(false, proximiioDatabase);
                            geofencesEntered.remove(geofence);
                            break;
                    }
                }
            }
            geofencesUpdated = false;

            if (!alreadyChecked) {
                // Applications with geofence positioning sync positions only while at least one
                // geofence is entered.
                if (currentApplication == null ||
                        !currentApplication.isGeofencePositioning() ||
                        geofencesEntered.size() > 0) {
                    float[] dist = new float[1];
                    Location.distanceBetween(lat, lon, lastSyncedLat, lastSyncedLon, dist);
                    long now = System.nanoTime();

                    // Non-native fixes are always considered. Native ones are considered at most
                    // once per NATIVE_POSITION_UPDATE_TIME, and the timer restarts on every fix
                    // that gets through.
                    if (type != ProximiioGeofence.EventType.NATIVE ||
                            ((now - nativePositionUpdateTimer) / 1000000000 >= NATIVE_POSITION_UPDATE_TIME)) {
                        nativePositionUpdateTimer = now;

                        // A sync happens when the move from the last synced point reaches half of
                        // either the new or the last synced accuracy (at least 1 m), or 1 m for
                        // AlriRex. Example: the last sync had 4 m accuracy and the new fix has 8 m
                        // and is 3 m away. Then max(4, 1) = 4 fails, but max(2, 1) = 2 holds, so
                        // the fix is sent.
                        boolean accuracyUpdate = dist[0] >= Math.max(accuracy * ACCURACY_MULTIPLIER_CLOUD_UPDATE_TRIGGER, MIN_CLOUD_UPDATE_TRIGGER);
                        boolean oldAccuracyUpdate = dist[0] >= Math.max(lastSyncedAccuracy * ACCURACY_MULTIPLIER_CLOUD_UPDATE_TRIGGER, MIN_CLOUD_UPDATE_TRIGGER);
                        boolean alriRexCheck = (type == ProximiioGeofence.EventType.ALRIREX && dist[0] >= ALRIREX_CLOUD_UPDATE_TRIGGER);
                        if (accuracyUpdate || oldAccuracyUpdate || alriRexCheck) {
                            lastSyncedLat = lat;
                            lastSyncedLon = lon;
                            lastSyncedAccuracy = accuracy;
                            proximiioNetwork.setPosition(lat, lon, accuracy, type, currentFloor);
                        }
                    }
                }

                // Until the stored database is marked complete, each new position lets the
                // database check whether data around it still needs loading.
                if (!ProximiioStorage.getDatabaseComplete(context))
                    proximiioDatabase.checkUpdate(lat, lon);
            }
        }

        // Every fix that gets this far updates lastLat and lastLon and is reported on both
        // channels, even when the sync was skipped.
        lastLat = lat;
        lastLon = lon;

        sendMessage(11, new double[]{lat, lon, accuracy});
        api.api(ProximiioServiceAPI.API.POSITION, lat, lon, accuracy);
    }

    /**
     * The floor is set first, so lostGeofences compares against the new floor and exits entered
     * geofences on other floors. AlriRex is then pointed at the new floor's plan.
     */
    private void changeFloor(@Nullable ProximiioFloor floor, double lat, double lon, @Nullable Double accuracy, @Nullable ProximiioInput customInput, ProximiioGeofence.EventType type) {
        currentFloor = floor;
        lostGeofences(lat, lon, accuracy, customInput, type, false);
        updateAlriRex();
        sendMessage(27, currentFloor);
        api.api(ProximiioServiceAPI.API.CHANGED_FLOOR, currentFloor);
    }

    /**
     * Native GPS Algorithm
     */
    private void changeFloorToNearest(double lat, double lon, double accuracy, ProximiioGeofence.EventType type) {
        // Switches floors only when the nearest floor-plan floor differs, which can be null when
        // no place is in range.
        ProximiioFloor oldFloor = currentFloor;
        currentFloor = getNearestFloorPlanFloor(lat, lon, accuracy);
        if (oldFloor != currentFloor) changeFloor(currentFloor, lat, lon, accuracy, null, type);
    }

    /**
     * Native Position Algorithm
     */
    private boolean changeFloorToNearestAlriRexFloor(double lat, double lon, double accuracy, ProximiioGeofence.EventType type) {
        // Searches only while the current floor has no AlriRex plan, so once on such a floor the
        // AlriRex fixes never change the floor here. A found floor is taken only when it belongs
        // to a different place. The return value says whether the floor now in effect has a plan,
        // which the ALRIREX case requires.
        if (currentFloor == null || currentFloor.getAlriRexFloorPlanID() == null) {
            @Nullable
            ProximiioFloor floor = getNearestAlriRexFloorPlanFloor(lat, lon, accuracy);
            if (floor != currentFloor && floor != null && (currentFloor == null || floor.getParent() != currentFloor.getParent())) {
                changeFloor(floor, lat, lon, accuracy, null, type);
            }
        }
        return (currentFloor != null && currentFloor.getAlriRexFloorPlanID() != null);
    }

    @Nullable
    private ProximiioPlace getNearestPlace(double lat, double lon, double accuracy) {
        // The search radius is max(2 × accuracy, 150 m) and shrinks to each closer hit, so the
        // closest place inside it wins. Accuracy 100 gives 200 m and accuracy 20 gives 150 m. The
        // result is null when no place lies inside.
        float dist = (float) Math.max(accuracy * 2.0, POWER_SAVE_TRIGGER_DISTANCE);
        float[] dists = new float[1];
        ProximiioPlace building = null;

        for (ProximiioNetworkObject o : places) {
            ProximiioPlace place = (ProximiioPlace) o;
            Location.distanceBetween(lat, lon, place.getLat(), place.getLon(), dists);
            if (dists[0] < dist) {
                dist = dists[0];
                building = place;
            }
        }
        return building;
    }

    /**
     * Native GPS Algorithm
     */
    @Nullable
    private ProximiioFloor getNearestFloorPlanFloor(double lat, double lon, double accuracy) {
        ProximiioPlace building = getNearestPlace(lat, lon, accuracy);

        if (building != null) {
            ArrayList<ProximiioNetworkObject> floors = building.getChildren();
            // A single floor counts only if it has a floor plan; a place with no floors gives
            // null.
            switch (floors.size()) {
                case 0:
                    return null;

                case 1:
                    ProximiioFloor floor = (ProximiioFloor) floors.get(0);
                    if (floor.hasFloorPlan()) return floor;
                    else return null;

                default:
                    // Floor ordering and selecting based on floor index numbers, preferring the floor closest to zero
                    floor = null;
                    boolean validFloor = false;
                    for (ProximiioNetworkObject object : floors) {
                        ProximiioFloor f = (ProximiioFloor) object;
                        Integer num = f.getFloorNumber();
                        if (num != null && f.hasFloorPlan()) {
                            validFloor = true;
                            // The first numbered floor with a plan is taken, and a pick only moves
                            // toward zero on its own side. From 3, a later 1 or 0 replaces it;
                            // from -2, a later -1 or 0 does. A later 1 does not replace -2, and 0
                            // is never replaced.
                            if (floor == null || floor.getFloorNumber() != null &&
                                    ((floor.getFloorNumber() < 0 && num <= 0 && num > floor.getFloorNumber()) ||
                                            (floor.getFloorNumber() > 0 && num >= 0 && num < floor.getFloorNumber()))) {
                                floor = f;
                            }
                        }
                    }
                    // If no floor has both a number and a plan, the first floor with a plan is
                    // used, or null.
                    if (validFloor) return floor;
                    else return getFirstFloorPlanFloor(floors);
            }
        } else return null;
    }

    /**
     * Native Position Algorithm
     */
    @Nullable
    private ProximiioFloor getNearestAlriRexFloorPlanFloor(double lat, double lon, double accuracy) {
        // Returns the first floor, in child order, of the nearest place that has an AlriRex plan
        // id, or null.
        ProximiioPlace building = getNearestPlace(lat, lon, accuracy);
        if (building != null) {
            ArrayList<ProximiioNetworkObject> floors = building.getChildren();
            for (ProximiioNetworkObject o : floors) {
                ProximiioFloor f = (ProximiioFloor) o;
                if (f.getAlriRexFloorPlanID() != null) return f;
            }
        }
        return null;
    }

    @Nullable
    private ProximiioFloor getFirstFloorPlanFloor(ArrayList<ProximiioNetworkObject> floors) {
        for (ProximiioNetworkObject o : floors) {
            ProximiioFloor f = (ProximiioFloor) o;
            if (f.hasFloorPlan()) return f;
        }
        return null;
    }

    /**
     * For beacon applications not forced into BLE, starts the scan when any input with a device
     * filter lies within max(2 × accuracy, 150 m) and stops it otherwise. For example, accuracy
     * 100 m gives a 200 m range.
     */
    private void checkBluetoothNeeded(double lat, double lon, double accuracy, @Nullable ProximiioInput input) {
        if (currentApplication != null && (currentApplication.isEddystones() || currentApplication.isIBeacons()) && !forceBluetooth) {
            boolean needsBLE = bluetoothNeeded(lat, lon, accuracy);
            if (!needsBLE && proximiioBLEScan != null) destroyBLEScan();
            else if (needsBLE && proximiioBLEScan == null) createBLEScan();
        }
    }

    /**
     * @see #checkBluetoothNeeded(double, double, double, ProximiioInput)
     */
    private boolean bluetoothNeeded(double lat, double lon, double accuracy, ProximiioInput input) {
        // An input without a device filter never counts toward needing BLE.
        if (input.getDeviceFilter() != null) {
            float[] dists = new float[1];
            Location.distanceBetween(lat, lon, input.getLat(), input.getLon(), dists);
            if (dists[0] < Math.max(accuracy * 2.0, POWER_SAVE_TRIGGER_DISTANCE)) return true;
        }

        return false;
    }

    /**
     * @see #checkBluetoothNeeded(double, double, double, ProximiioInput)
     */
    private boolean bluetoothNeeded(double lat, double lon, double accuracy) {
        for (ProximiioNetworkObject object : inputs) {
            if (bluetoothNeeded(lat, lon, accuracy, (ProximiioInput) object)) return true;
        }
        return false;
    }

    /**
     * BLE Algorithm
     */
    void evaluateDevices(Set<ProximiioBLEDevice> devices, boolean finalScan) {
        // An empty final scan keeps the previous devicesAvailable value, while an empty regular
        // scan clears it.
        devicesAvailable = (!devices.isEmpty() || devicesAvailable && finalScan);
        if (currentApplication != null && !devices.isEmpty()) {
            // A final scan is used only if it saw at least as many devices as the scan that chose
            // lastDevice. It skips nearest-device selection and goes straight to trilateration.
            if (!finalScan || devices.size() >= lastDevices) {
                if (!finalScan) {
                    ProximiioBLEDevice oldDevice = lastDevice;
                    for (ProximiioBLEDevice device : devices) {
                        // A challenger replaces the nearest device only when its distance × 1.4 is
                        // below the current one. Against 5 m, a 3.5 m device gives 4.9 and wins,
                        // while 3.6 m gives 5.04 and does not. A nearest device without an input
                        // or a distance is always replaced.
                        if (lastDevice == null || lastDevice.getInput() == null || lastDevice.getDistance() == null ||
                                device.getDistance() * NEAREST_DEVICE_CHALLENGER_ACCURACY_MULTIPLIER < lastDevice.getDistance()) {
                            lastDevice = device;
                        }
                    }
                    lastDevices = devices.size();
                    ProximiioInput activeInput = lastDevice.getInput();

                    // The floor is re-checked only when the nearest device actually changed.
                    if (activeInput != null && oldDevice != lastDevice)
                        checkCurrentFloor();

                    // Without trilateration, the position is the nearest input's own location,
                    // with the measured distance as its accuracy.
                    if (!currentApplication.isBluetoothTrilateration() && activeInput != null)
                        positionUpdate(activeInput.getLat(), activeInput.getLon(), lastDevice.getDistance(), activeInput, ProximiioGeofence.EventType.BEACON, false);
                }
                if (lastDevice != null && lastDevice.getInput() != null && currentApplication.isBluetoothTrilateration()) {
                    ArrayList<double[]> positions = new ArrayList<>();
                    ProximiioDepartment deviceDepartment = (ProximiioDepartment) lastDevice.getInput().getParent();

                    Set<ProximiioBLEDevice> validDevices = devices;
                    // The department's type of trilateration picks the filter. An exclusive
                    // department that has a parent keeps only devices in that same department. A
                    // non-exclusive one keeps devices whose level-2 ancestor equals the
                    // department's parent. With no department, every device is used.
                    if (deviceDepartment != null && (!deviceDepartment.isExclusiveTrilateration() || deviceDepartment.getParent() != null)) {
                        validDevices = filterDevicesByParent(validDevices, deviceDepartment.isExclusiveTrilateration() ? deviceDepartment : deviceDepartment.getParent(), deviceDepartment.isExclusiveTrilateration() ? 1 : 2);
                    }

                    int i = 0;

                    for (ProximiioBLEDevice device : validDevices) {
                        int q = 0;
                        for (ProximiioBLEDevice device2 : validDevices) {
                            q++;
                            if (q > i) break; // Pairs each device with the devices before it
                            ProximiioInput device1Input = device.getInput();
                            ProximiioInput device2Input = device2.getInput();
                            if (device1Input != null && device2Input != null) {
                                double d1lon = device1Input.getLon();
                                double d1lat = device1Input.getLat();
                                double d1dist = device.getDistance();
                                double d2lon = device2Input.getLon();
                                double d2lat = device2Input.getLat();
                                double d2dist = device2.getDistance();
                                float[] latLon = new float[3];
                                Location.distanceBetween(d1lat, d1lon, d2lat, d2lon, latLon);
                                // The estimate lies on the line from device 1 toward device 2,
                                // placed in proportion to their distances. Inputs 10 m apart with
                                // distances 2 and 3 give a point 10 × 2/5 = 4 m from device 1. The
                                // bearing averages the initial and final bearings, and metres
                                // become degrees at 111111 m per degree of latitude, scaled by
                                // cos(latitude) for longitude.
                                double dist = latLon[0] * (d1dist / (d1dist + d2dist));
                                double bearing = Math.toRadians((latLon[1] + latLon[2]) * 0.5);
                                double resultX = d1lat + dist * Math.cos(bearing) / 111111.0;
                                double resultY = d1lon + dist * Math.sin(bearing) / (111111.0 * Math.cos(Math.toRadians(d1lat)));
                                // The weight is 1/min(d1, d2), so the closer device of a pair sets
                                // it; distances 2 and 3 give 0.5.
                                positions.add(new double[]{resultX, resultY, 1f / Math.min(d1dist, d2dist)}); // double[] {lat, lon, weight}
                            }
                        }
                        i++;
                    }

                    // A lone device forms no pair, so its own input location is used, weighted by
                    // 1/distance.
                    if (validDevices.size() == 1) {
                        ProximiioBLEDevice device = validDevices.iterator().next();
                        if (device.getInput() != null) {
                            positions.add(new double[]{device.getInput().getLat(), device.getInput().getLon(), 1f / device.getDistance()});
                        }
                    }

                    // The last AlriRex fix joins the blend with a fixed weight of 0.5, but only
                    // when one exists, that is when its coordinates are not both zero.
                    if (currentApplication != null && currentApplication.isAlriRex() && (lastAlriRexLat != 0 || lastAlriRexLon != 0)) {
                        positions.add(new double[]{lastAlriRexLat, lastAlriRexLon, 0.5});
                    }

                    // Weighted mean: weights are divided by their sum, so 0.5 and 0.25 become 2/3
                    // and 1/3 of the position.
                    if (!positions.isEmpty()) {
                        double acc = 0;
                        for (double[] d : positions) {
                            acc += d[2];
                        }
                        double x = 0, y = 0;
                        for (double[] d : positions) {
                            double c = d[2] / acc;
                            x += c * d[0];
                            y += c * d[1];
                        }

                        // Accuracy is 1.1 × the nearest device's distance. The type is BEACON only
                        // when a single device was the only source; otherwise it is TRILATERATED.
                        positionUpdate(x, y, lastDevice.getDistance() * TRILATERATION_ACCURACY_MULTIPLIER, lastDevice.getInput(),
                                (validDevices.size() == 1 && positions.size() == 1) ?
                                        ProximiioGeofence.EventType.BEACON
                                        : ProximiioGeofence.EventType.TRILATERATED,
                                finalScan);
                    }
                }
            }
        }
    }

    /**
     * Keeps the devices whose input's ancestor at parentLevel is parent, compared by identity: 1
     * is the input's department and 2 its floor. Devices without an input are dropped, and the
     * given set is not changed.
     */
    private Set<ProximiioBLEDevice> filterDevicesByParent(Set<ProximiioBLEDevice> odevices, ProximiioNetworkObject parent, int parentLevel) {
        Set<ProximiioBLEDevice> devices = new HashSet<>(odevices.size());
        for (ProximiioBLEDevice device : odevices) {
            ProximiioInput input = device.getInput();
            if (input != null) {
                ProximiioNetworkObject[] p = input.getParents(parentLevel);
                if (p[parentLevel - 1] == parent)
                    devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Uses the nearest device's input location as the position and its distance as the accuracy.
     */
    private void checkCurrentFloor() {
        ProximiioInput distanceInput = lastDevice.getInput();
        if (distanceInput != null) checkCurrentFloor(distanceInput, distanceInput.getLat(), distanceInput.getLon(), lastDevice.getDistance(), ProximiioGeofence.EventType.BEACON);
    }

    /**
     * BLE Algorithm
     */
    void checkCurrentFloor(ProximiioInput distanceInput, double lat, double lon, @Nullable Double accuracy, ProximiioGeofence.EventType type) {
        // The input's second ancestor is its floor. If it differs from the current floor, the
        // floor changes, with this position and input as the cause.
        if (distanceInput != null) {
            ProximiioFloor nearestFloor = (ProximiioFloor) distanceInput.getParents(2)[1];
            if (currentFloor != nearestFloor) changeFloor(nearestFloor, lat, lon, accuracy, distanceInput, type);
        }
    }

    /**
     * BLE Algorithm
     */
    void lostDevice(ProximiioBLEDevice device) {
        if (device == lastDevice) clearLastDevice();
    }

    /**
     * BLE Algorithm
     */
    void clearLastDevice() {
        // Forgets the nearest device and the last device coordinates, so the next device fix is
        // neither compared with stale values nor taken as a repeat.
        lastDevice = null;
        lastDeviceLat = 0;
        lastDeviceLon = 0;
        lastDevices = 0;
    }

    /**
     * Enables and disables requested services for applications and restarts anything based on settings
     */
    private void setCurrentApplication(@Nullable ProximiioApplication app, boolean force) {
        // Runs only for a different application, unless force is set. updateApplication uses force
        // to re-apply changed settings to the same object.
        if (app != currentApplication || force) {
            currentApplication = app;
            if (app != null) {
                // The first application ever set starts the data load. In remote mode the load
                // waits for a native fix (tempLocationing); other modes load at once.
                if (!firstApplication) {
                    firstApplication = true;
                    if (app.isRemoteMode()) tempLocationing = true;
                    else proximiioNetwork.load();
                }

                // if Native
                if (app.isNativePositioning() || app.isRemoteMode()) {
                    // A beacon app with native positioning starts with native location paused for
                    // half the activation time, so beacons get a head start. Other apps restart
                    // native location at once. appRefresh then applies the new settings to
                    // whatever was running before.
                    if (app.isEddystones() || app.isIBeacons()) {
                        boolean wasTempNativePermission = tempNativePermissions != null;
                        setNativeIgnore(app.getNativeActivationTime() / 2);
                        if (wasTempNativePermission) {
                            ProximiioLocation.appRefresh(ProximiioService.this, null, proximiioLocationPermissions);
                        }
                    } else {
                        boolean wasLocation = proximiioLocation != null;
                        setNativeIgnore(0);
                        if (wasLocation) {
                            ProximiioLocation.appRefresh(ProximiioService.this, proximiioLocation, proximiioLocationPermissions);
                        }
                    }
                }
            }

            // Stops native location for an app that uses neither native positioning nor remote
            // mode, and when the app is null.
            if ((app == null || (!app.isNativePositioning() && !app.isRemoteMode())) && proximiioLocation != null) {
                proximiioLocation.destroy();
                proximiioLocation = null;
            }

            // A running scan is told about the new application rather than rebuilt.
            if (app != null && (app.isEddystones() || app.isIBeacons())) {
                if (proximiioBLEScan == null) createBLEScan();
                else proximiioBLEScan.setApplication();
            } else if (proximiioBLEScan != null) {
                destroyBLEScan();
            }

            // ProximiioAlriRex is rebuilt only when the key or the secret changed, and it gets the
            // current floor's plan right away.
            if (app != null && app.isAlriRex()) {
                if (app.getAlriRexApiKey() == null || app.getAlriRexApiKeySecret() == null) {
                    destroyAlriRex();
                    Log.w(TAG, "App is trying to turn AlriRex on, but has api key and/or secret null!");
                } else if ((proximiioAlriRex != null && (!app.getAlriRexApiKey().equals(proximiioAlriRex.getApiKey()) || !app.getAlriRexApiKeySecret().equals(proximiioAlriRex.getApiSecret()))) || proximiioAlriRex == null) {
                    if (proximiioAlriRex != null) proximiioAlriRex.destroy();
                    proximiioAlriRex = new ProximiioAlriRex(context, app.getAlriRexApiKey(), app.getAlriRexApiKeySecret(), this);
                    if (currentFloor != null) updateAlriRex();
                }
            } else destroyAlriRex();

            // Sync starts here only when already logged in; loginSucceeded covers the case where
            // login completes later.
            if (loggedIn) syncNetworkInterval();

            proximiioLocationPermissions.applicationLoaded();
            if (app != null) {
                sendMessage(51, app);
                api.api(ProximiioServiceAPI.API.ACTIVATED_APPLICATION, app);
            }
        }
    }

    void setCurrentApplication(@Nullable ProximiioApplication app) {
        setCurrentApplication(app, false);
    }

    /**
     * The new app is selected when no app id is stored and none is current, or when its id equals
     * the stored one.
     */
    void addApplication(ProximiioApplication obj) {
        applications.add(obj);
        sendMessage(46, obj);
        api.api(ProximiioServiceAPI.API.ADDED_APPLICATION, obj);

        String name = ProximiioStorage.getApp(context);
        if (name == null && currentApplication == null) setCurrentApplication(obj);
        else if (name != null && obj.getID().equals(name)) setCurrentApplication(obj);
    }

    /**
     * Changing the trilateration flag of the current app forgets the nearest device, so selection
     * restarts under the new mode. An unknown id is added instead.
     */
    void updateApplication(ProximiioApplication obj) {
        ProximiioApplication old = null;
        for (ProximiioApplication app : applications) {
            if (app.getID().equals(obj.getID())) {
                old = app;
                boolean oldBluetoothTrilateration = app.isBluetoothTrilateration();
                app.update(obj);
                if (currentApplication == old && oldBluetoothTrilateration != old.isBluetoothTrilateration())
                    lastDevice = null;
                if (currentApplication == old) setCurrentApplication(old, true);
                break;
            }
        }
        if (old != null) {
            sendMessage(47, old);
            api.api(ProximiioServiceAPI.API.UPDATED_APPLICATION, old);
        } else {
            Log.w(TAG, "Received ProximiioApplication update but no corresponding ID was found! Adding instead.");
            addApplication(obj);
        }
    }

    /**
     * Only the first app with a matching id is removed. Removing the current app falls back to the
     * first remaining one, or to null when none remain.
     */
    void deleteApplication(String id) {
        for (int i = 0; i < applications.size(); i++) {
            ProximiioApplication app = applications.get(i);
            if (app.getID().equals(id)) {
                applications.remove(i);
                if (currentApplication == app) {
                    if (applications.isEmpty()) setCurrentApplication(null);
                    else setCurrentApplication(applications.get(0));
                }
                sendMessage(48, app);
                api.api(ProximiioServiceAPI.API.REMOVED_APPLICATION, app);
                return;
            }
        }
    }

    /**
     * If an app id is stored but loading selected nothing, the first application is chosen.
     */
    void applicationsLoaded() {
        String app = ProximiioStorage.getApp(context);
        if (app != null && currentApplication == null && !applications.isEmpty()) {
            Log.w(TAG, "Selected application not found, selecting the first application");
            setCurrentApplication(applications.get(0));
        }

        initStatus = InitStatus.APPLICATIONS;
    }

    /**
     * Each loader callback sets initStatus to its stage, and ADDED_LISTENER uses the stage to
     * decide which lists to send.
     */
    void placesLoaded() {
        initStatus = InitStatus.PLACES;
    }

    void floorsLoaded() {
        initStatus = InitStatus.FLOORS;
    }

    void departmentsLoaded() {
        initStatus = InitStatus.DEPARTMENTS;
    }

    void inputsLoaded() {
        initStatus = InitStatus.INPUTS;
    }

    void geofencesLoaded() {
        initStatus = InitStatus.GEOFENCES;
    }

    /**
     * The stored instance is updated in place so references held elsewhere stay valid. update
     * returns true when the parent changed, and the object is then re-linked. The descriptions of
     * every object from getAllChildren are rebuilt, since they contain ancestor names. An unknown
     * id is added instead.
     */
    void updateNetworkObject(ProximiioNetworkObject obj) {
        ProximiioNetworkObject old = null;
        ArrayList<ProximiioNetworkObject> a = networkMap.get(obj.getType());
        for (ProximiioNetworkObject o : a) {
            if (o.getID().equals(obj.getID())) {
                old = o;
                boolean updateParents = old.update(obj);
                if (updateParents) setParent(old);
                for (ProximiioNetworkObject o1 : old.getAllChildren()) setDescription(o1);
                switch (old.getType()) {
                    case FLOORS:
                        // An update to the current floor re-applies its AlriRex plan and announces
                        // the floor again.
                        if (currentFloor == old) {
                            updateAlriRex();
                            sendMessage(27, currentFloor);
                            api.api(ProximiioServiceAPI.API.CHANGED_FLOOR, currentFloor);
                        }
                        break;
                    case INPUTS:
                        ProximiioInput input = (ProximiioInput) old;
                        ProximiioBLEDeviceFilter f = input.getDeviceFilter();
                        if (f != null) {
                            // The floor is re-checked when the input moved under a new parent, its
                            // filter equals the nearest device, and the scan did not handle the
                            // change itself.
                            if ((proximiioBLEScan == null || !proximiioBLEScan.inputChanged(input)) && updateParents &&
                                    lastDevice != null && f.equals(lastDevice)) {
                                checkCurrentFloor();
                            }
                            // After a native fix, the BLE need is re-checked from the last
                            // position.
                            if (nativeUpdated) {
                                checkBluetoothNeeded(lastLat, lastLon, lastAccuracy, input);
                            }
                        }
                        break;
                    case GEOFENCES:
                        geofencesUpdated = true;
                        break;
                }
                break;
            }
        }
        if (old != null) {
            dataChanged(obj.getType(), ProximiioFirebase.Request.UPDATE, old);
        } else addNetworkObject(obj);
    }

    /**
     * Unlinks the object, runs its type-specific cleanup, then removes it from its list and
     * returns it; returns null when the id is unknown. Deleting an entered geofence raises an EXIT
     * of type DELETED at the last position.
     */
    @Nullable
    ProximiioNetworkObject deleteNetworkObject(String id, ProximiioNetworkObject.ObjectType type) {
        ArrayList<ProximiioNetworkObject> a = networkMap.get(type);
        for (int i = 0; i < a.size(); i++) {
            ProximiioNetworkObject o = a.get(i);
            if (o.getID().equals(id)) {
                deleteNetworkObject(o);
                switch (type) {
                    case INPUTS:
                        ProximiioInput input = (ProximiioInput) o;
                        if (input.getDeviceFilter() != null) {
                            if (proximiioBLEScan != null) proximiioBLEScan.inputRemoved(input);
                            filters.remove(input);
                            if (nativeUpdated) {
                                checkBluetoothNeeded(lastLat, lastLon, lastAccuracy, input);
                            }
                        }
                        break;
                    case GEOFENCES:
                        ProximiioGeofence geofence = (ProximiioGeofence) o;
                        if (geofence.isEntered()) {
                            Long dwellTime = geofenceEvent(lastLat, lastLon, lastAccuracy, geofence, null, ProximiioGeofence.Event.EXIT, ProximiioGeofence.EventType.DELETED);
                            sendMessage(7, new Object[]{geofence, dwellTime});
                            api.api(ProximiioServiceAPI.API.GEOFENCE_EXIT, geofence, dwellTime);
                            geofencesEntered.remove(geofence);
                        }
                        break;
                }
                a.remove(i);
                return o;
            }
        }
        return null;
    }

    /**
     * Children stay in their own lists but lose their parent, and addNetworkObject re-links them
     * if an object with their parentID arrives. They are removed from the end because removeChild
     * shrinks the list being walked.
     */
    private void deleteNetworkObject(ProximiioNetworkObject o) {
        ProximiioNetworkObject parent = o.getParent();
        if (parent != null) {
            parent.removeChild(o);
            o.setParent(null);
        }
        for (int i = o.getChildren().size() - 1; i >= 0; i--) {
            ProximiioNetworkObject c = o.getChildren().get(i);
            c.setParent(null);
            o.removeChild(c);
        }
    }

    /**
     * Adds the object to its type list, links it to an existing parent, then adopts every orphan
     * of a child type whose parentID is this id, so objects may arrive in any order.
     */
    void addNetworkObject(ProximiioNetworkObject object) {
        ProximiioNetworkObject.ObjectType type = object.getType();
        networkMap.get(type).add(object);

        setParent(object);

        // Set child value to anything that doesn't have a parent
        for (ProximiioNetworkObject.ObjectType q : children.get(type)) {
            for (ProximiioNetworkObject c : networkMap.get(q)) {
                String parent = c.getParentID();
                if (parent != null && c.getParent() == null) {
                    if (parent.equals(object.getID())) {
                        setParentChild(object, c);
                    }
                }
            }
        }

        switch (type) {
            case INPUTS:
                ProximiioInput input = (ProximiioInput) object;
                if (input.getDeviceFilter() != null) {
                    filters.add(input);
                    if (proximiioBLEScan != null) proximiioBLEScan.inputAdded(input);
                    if (nativeUpdated) {
                        checkBluetoothNeeded(lastLat, lastLon, lastAccuracy, input);
                    }
                }
                break;
            case GEOFENCES:
                geofencesUpdated = true;
                ProximiioGeofence geofence = (ProximiioGeofence) object;
                // A geofence that already carries the entered flag goes straight into
                // geofencesEntered.
                if (geofence.isEntered()) geofencesEntered.add(geofence);
                break;
        }

        dataChanged(type, ProximiioFirebase.Request.CREATE, object);
    }

    /**
     * Links the object to the first object of the parent type with a matching id. If that parent
     * has not arrived yet, the object stays an orphan.
     */
    private void setParent(ProximiioNetworkObject object) {
        String parentID = object.getParentID();
        if (parentID != null) {
            ProximiioNetworkObject.ObjectType type = parents.get(object.getType());
            if (type != null) {
                for (ProximiioNetworkObject o : networkMap.get(type)) {
                    if (parentID.equals(o.getID())) {
                        setParentChild(o, object);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The description is rebuilt after linking because it depends on the new ancestor chain.
     */
    private void setParentChild(ProximiioNetworkObject parent, ProximiioNetworkObject child) {
        child.setParent(parent);
        parent.addChild(child);

        setDescription(child);
    }

    /**
     * Joins the names of up to three ancestors, nearest first, and stops at the first missing one.
     * An input under department D, floor F and place P gets "D, F, P", and a floor gets just its
     * place's name.
     */
    private void setDescription(ProximiioNetworkObject o) {
        StringBuilder en = new StringBuilder();
        ProximiioNetworkObject[] parents1 = o.getParents(3);
        for (ProximiioNetworkObject p : parents1) {
            if (p == null) break;
            else {
                if (en.length() != 0) en.append(", ");
                en.append(p.getName());
            }
        }
        o.setExtraDescription(en.toString());
    }

    /**
     * Sends each type and request as a client message plus the matching api event. Codes 31 to 45
     * run in groups of three per type, in the order create, update, delete.
     */
    void dataChanged(ProximiioNetworkObject.ObjectType type, ProximiioFirebase.Request method, ProximiioNetworkObject object) {
        switch (type) {
            case PLACES:
                switch (method) {
                    case CREATE:
                        sendMessage(31, object);
                        api.api(ProximiioServiceAPI.API.ADDED_PLACE, object);
                        break;
                    case UPDATE:
                        sendMessage(32, object);
                        api.api(ProximiioServiceAPI.API.UPDATED_PLACE, object);
                        break;
                    case DELETE:
                        sendMessage(33, object);
                        api.api(ProximiioServiceAPI.API.REMOVED_PLACE, object);
                        break;
                }
                break;
            case FLOORS:
                switch (method) {
                    case CREATE:
                        sendMessage(34, object);
                        api.api(ProximiioServiceAPI.API.ADDED_FLOOR, object);
                        break;
                    case UPDATE:
                        sendMessage(35, object);
                        api.api(ProximiioServiceAPI.API.UPDATED_FLOOR, object);
                        break;
                    case DELETE:
                        sendMessage(36, object);
                        api.api(ProximiioServiceAPI.API.REMOVED_FLOOR, object);
                        break;
                }
                break;
            case DEPARTMENTS:
                switch (method) {
                    case CREATE:
                        sendMessage(37, object);
                        api.api(ProximiioServiceAPI.API.ADDED_DEPARTMENT, object);
                        break;
                    case UPDATE:
                        sendMessage(38, object);
                        api.api(ProximiioServiceAPI.API.UPDATED_DEPARTMENT, object);
                        break;
                    case DELETE:
                        sendMessage(39, object);
                        api.api(ProximiioServiceAPI.API.REMOVED_DEPARTMENT, object);
                        break;
                }
                break;
            case INPUTS:
                switch (method) {
                    case CREATE:
                        sendMessage(40, object);
                        api.api(ProximiioServiceAPI.API.ADDED_INPUT, object);
                        break;
                    case UPDATE:
                        sendMessage(41, object);
                        api.api(ProximiioServiceAPI.API.UPDATED_INPUT, object);
                        break;
                    case DELETE:
                        sendMessage(42, object);
                        api.api(ProximiioServiceAPI.API.REMOVED_INPUT, object);
                        break;
                }
                break;
            case GEOFENCES:
                switch (method) {
                    case CREATE:
                        sendMessage(43, object);
                        api.api(ProximiioServiceAPI.API.ADDED_GEOFENCE, object);
                        break;
                    case UPDATE:
                        sendMessage(44, object);
                        api.api(ProximiioServiceAPI.API.UPDATED_GEOFENCE, object);
                        break;
                    case DELETE:
                        sendMessage(45, object);
                        api.api(ProximiioServiceAPI.API.REMOVED_GEOFENCE, object);
                        break;
                }
        }
    }

    /*
    AlriRex Updating
     */

    private void updateAlriRex() {
        // AlriRex runs only when the app has it on with both a key and a secret and the current
        // floor has a plan id; in every other case it is torn down.
        if (currentApplication == null ||
                !currentApplication.isAlriRex() ||
                currentApplication.getAlriRexApiKey() == null ||
                currentApplication.getAlriRexApiKeySecret() == null ||
                currentFloor == null) {
            destroyAlriRex();
        } else {
            String alriRexID = currentFloor.getAlriRexFloorPlanID();
            if (alriRexID != null) {
                if (proximiioAlriRex == null) {
                    proximiioAlriRex = new ProximiioAlriRex(context, currentApplication.getAlriRexApiKey(), currentApplication.getAlriRexApiKeySecret(), this);
                }
                proximiioAlriRex.setFloorPlanID(alriRexID);
            } else {
                destroyAlriRex();
            }
        }
    }

    /*
    Destructors
     */

    private void destroyFirebase() {
        if (proximiioFirebase != null) {
            proximiioFirebase.destroy();
            proximiioFirebase = null;
        }
    }

    /**
     * Resetting the coordinates to zero stops evaluateDevices from blending in an old AlriRex fix.
     */
    private void destroyAlriRex() {
        if (proximiioAlriRex != null) {
            proximiioAlriRex.destroy();
            proximiioAlriRex = null;
            lastAlriRexLat = 0;
            lastAlriRexLon = 0;
        }
    }

    /**
     * Clearing the last device means a restarted scan picks its nearest device from scratch.
     */
    private void destroyBLEScan() {
        if (proximiioBLEScan != null) {
            proximiioBLEScan.destroy();
            proximiioBLEScan = null;
            clearLastDevice();
        }
    }

    /*
    Restarters
     */

    void createBLEScan() {
        // Keeps a scan that is already running.
        if (proximiioBLEScan == null) {
            proximiioBLEScan = new ProximiioBLEScan(this, context, proximiioNetwork, proximiioLocationPermissions, proximiioDatabase, api);
        }
    }

    /**
     * Walks backwards because entries are removed by index. complete exits every entered geofence;
     * otherwise only those whose floor is not the current floor are exited.
     */
    private void lostGeofences(double lat, double lon, @Nullable Double accuracy, @Nullable ProximiioInput input, ProximiioGeofence.EventType type, boolean complete) {
        for (int i = geofencesEntered.size() - 1; i >= 0; i--) {
            ProximiioGeofence g = geofencesEntered.get(i);
            ProximiioNetworkObject floor = g.getParents(2)[1];
            if (g.isEntered() && (complete || currentFloor != floor)) {
                Long dwellTime = geofenceEvent(lat, lon, accuracy, g, input, ProximiioGeofence.Event.EXIT, type);
                sendMessage(7, new Object[]{g, dwellTime});
                api.api(ProximiioServiceAPI.API.GEOFENCE_EXIT, g, dwellTime);
                g.setEntered(false, proximiioDatabase);
                geofencesEntered.remove(i);
            }
        }
    }

    void setDatabaseEventTimestamp(String timestamp) {
        ProximiioStorage.setDatabaseEventTimestamp(timestamp, context);
    }

    /**
     * Handles Geofence events and outputs them to main app or to JSON
     *
     * @see ProximiioListener#geofenceEventMetadata(double, double, Double, ProximiioGeofence, Long, ProximiioInput, ProximiioGeofence.Event, ProximiioGeofence.EventType)
     */
    @Nullable
    Long geofenceEvent(double lat, double lon, @Nullable Double accuracy, ProximiioGeofence geofence, @Nullable ProximiioInput input, ProximiioGeofence.Event event, ProximiioGeofence.EventType type) {
        // Builds the event JSON and reads its dwellTime. A Messenger client gets all the event
        // details plus the JSON and can hand it back through GEOFENCE_EVENT_REPLY. Without one,
        // each listener's metadata is merged into data.metadata, with later listeners overwriting
        // equal keys, and the event goes to the network.
        JSONObject o = ProximiioJSONHelper.getEventJSON(lat, lon, accuracy, geofence, input, event, type, proximiioNetwork.getID());
        Long dwellTime = null;
        if (o != null) {
            if (o.has("dwellTime")) {
                try {
                    dwellTime = o.getLong("dwellTime");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (proximiio != null) {
                sendMessage(52, new Object[]{lat, lon, accuracy, (geofence), dwellTime, input, event, type, o});
            } else {
                if (!api.getListeners().isEmpty()) {
                    JSONObject metaData = new JSONObject();
                    try {
                        for (ProximiioListener p : api.getListeners()) {
                            if (p != null) {
                                JSONObject meta = p.geofenceEventMetadata(lat, lon, accuracy, geofence, dwellTime, input, event, type);
                                if (meta != null)
                                    for (Iterator<String> iterator = meta.keys(); iterator.hasNext(); ) {
                                        String k = iterator.next();
                                        metaData.put(k, meta.get(k));
                                    }
                            }
                        }
                        o.getJSONObject("data").put("metadata", metaData);
                    } catch (JSONException e) {
                        Log.e(TAG, "Event is missing data! WTF!");
                        e.printStackTrace();
                        proximiioNetwork.geofenceEvent(o);
                    }
                }
                proximiioNetwork.geofenceEvent(o);
            }
        }
        return dwellTime;
    }

    /**
     * Loading stages in the order they are reached. The order values let code compare stages, as
     * loginSucceeded and ADDED_LISTENER do.
     */
    enum InitStatus {
        NONE(0), LOGIN(1), APPLICATIONS(2), PLACES(3), FLOORS(4), DEPARTMENTS(5), INPUTS(6), GEOFENCES(7), DONE(8);

        int order;

        InitStatus(int order) {
            this.order = order;
        }

        final int toInt() {
            return order;
        }
    }

    /**
     * Result of previousLogin: no stored token, same login as stored, or a different one.
     */
    enum LoginKeyStatus {
        NEW_KEY, SAME, DIFFERENT
    }

    /**
     * @see ProximiioServiceAPI
     */
    class Binder extends android.os.Binder {
        ProximiioServiceAPI getServiceAPI() {
            return api;
        }
    }

    /**
     * @see ProximiioClientAPI
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<ProximiioService> proximiioService;

        MessageHandler(ProximiioService proximiioService) {
            this.proximiioService = new WeakReference<>(proximiioService);
        }

        @Override
        public void handleMessage(Message message) {
            ProximiioService service = proximiioService.get();
            if (service != null) {
                switch (message.what) {
                    case REGISTER_PROXIMIIO:
                        // The queue is copied and cleared before being replayed, because
                        // sendMessage puts a message back on the queue if sending fails.
                        service.proximiio = message.replyTo;
                        service.handler.removeCallbacks(service.daemonRunnable);
                        ArrayList<Message> pending = new ArrayList<>(service.messageList);
                        service.messageList.clear();
                        for (Message q : pending) {
                            service.sendMessage(q.what, q.obj);
                        }
                        break;

                    case UNREGISTER_PROXIMIIO:
                        service.proximiio = null;
                        break;

                    case KILL_SERVICE:
                        // The erase flag is stored before stopSelf so that onDestroy sees it.
                        service.eraseData = (boolean) message.obj;
                        service.stopSelf();
                        break;

                    case CHECK_PERMISSIONS:
                        // Also sends code 2 when the network reports it needs network access.
                        service.proximiioLocationPermissions.requestedProximiio();
                        if (service.proximiioNetwork.getNeedsNetwork())
                            service.sendMessage(2);
                        if (service.proximiioBLEScan != null)
                            service.proximiioBLEScan.requestedProximiio();
                        break;

                    case LOCATION_PERMISSION_RESULT:
                        service.proximiioLocationPermissions.permissionResult((HashMap) message.obj);
                        break;

                    case PLAY_SERVICE_RESULT:
                        service.proximiioLocationPermissions.playServiceResult((Integer) message.obj);
                        break;

                    case LOGIN:
                        // Runs only when not logged in at all. Otherwise the current state is
                        // answered with code 10. SAME reuses the stored token's database,
                        // DIFFERENT wipes the stored login and account, and the network login
                        // always follows.
                        if (!service.loggedIn && !service.loggedInOffline) {
                            if (!service.loggingIn) {
                                service.loggingIn = true;
                                String[] loginCreds = (String[]) message.obj;
                                LoginKeyStatus oldLogin = service.previousLogin(loginCreds[0], loginCreds[1]);
                                switch (oldLogin) {
                                    case SAME:
                                        String token = ProximiioStorage.getToken(service.context);
                                        if (token != null)
                                            service.initDatabase(token);
                                        break;

                                    case DIFFERENT:
                                        ProximiioStorage.clearLogin(service.context);
                                        ProximiioStorage.clearAccount(service.context);
                                        break;
                                }
                                service.proximiioNetwork.login(loginCreds[0], loginCreds[1], service.loggedInOffline);
                            }
                        } else
                            service.sendMessage(10, service.loggedIn);
                        break;

                    // Same flow as LOGIN but keyed on a token. A matching token is already
                    // reported as an offline login by previousLogin before the server confirms it.
                    case AUTH:
                        if (!service.loggedIn && !service.loggedInOffline) {
                            if (!service.loggingIn) {
                                service.loggingIn = true;
                                String token = (String) message.obj;
                                LoginKeyStatus oldLogin = service.previousLogin(token);
                                switch (oldLogin) {
                                    case SAME:
                                        service.initDatabase(token);
                                        break;

                                    case DIFFERENT:
                                        ProximiioStorage.clearLogin(service.context);
                                        ProximiioStorage.clearAccount(service.context);
                                        break;
                                }
                                service.proximiioNetwork.auth(token, service.loggedInOffline);
                            }
                        } else
                            service.sendMessage(10, service.loggedIn);
                        break;

                    case LOGIN_WITH_EXISTING:
                        if (!service.loggedIn && !service.loggedInOffline) {
                            service.loginWithExisting(false);
                        } else
                            service.sendMessage(10, service.loggedIn);
                        break;

                    case ADD_PLACE:
                    case ADD_FLOOR:
                    case ADD_DEPARTMENT:
                    case ADD_INPUT:
                    case ADD_GEOFENCE:
                    case EDIT_PLACE:
                    case EDIT_FLOOR:
                    case EDIT_DEPARTMENT:
                    case EDIT_INPUT:
                    case EDIT_GEOFENCE:
                        // Every client edit opens a cloud-connection burst before the network
                        // request.
                        service.firebaseNeeded();
                        service.proximiioNetwork.editNetworkObject((ProximiioNetworkObject) message.obj);
                        break;

                    case DELETE_PLACE:
                        service.firebaseNeeded();
                        service.proximiioNetwork.deleteNetworkObject((String) message.obj, ProximiioNetworkObject.ObjectType.PLACES);
                        break;

                    case DELETE_FLOOR:
                        service.firebaseNeeded();
                        service.proximiioNetwork.deleteNetworkObject((String) message.obj, ProximiioNetworkObject.ObjectType.FLOORS);
                        break;

                    case DELETE_DEPARTMENT:
                        service.firebaseNeeded();
                        service.proximiioNetwork.deleteNetworkObject((String) message.obj, ProximiioNetworkObject.ObjectType.DEPARTMENTS);
                        break;

                    case DELETE_INPUT:
                        service.firebaseNeeded();
                        service.proximiioNetwork.deleteNetworkObject((String) message.obj, ProximiioNetworkObject.ObjectType.INPUTS);
                        break;

                    case DELETE_GEOFENCE:
                        service.firebaseNeeded();
                        service.proximiioNetwork.deleteNetworkObject((String) message.obj, ProximiioNetworkObject.ObjectType.GEOFENCES);
                        break;

                    // Acts only when the id differs from the stored one, null included. The id is
                    // stored even if no loaded app matches it. With no match and at least one app
                    // loaded, the current app is cleared.
                    case SET_APP:
                        String appID = (String) message.obj;
                        String oldApp = ProximiioStorage.getApp(service.context);
                        boolean setted = false;
                        if (appID != null ? !appID.equals(oldApp) : oldApp != null) {
                            ProximiioStorage.setApp(appID, service.context);
                            if (appID != null) {
                                for (ProximiioApplication app : service.applications) {
                                    if (app.getID().equals(appID)) {
                                        setted = true;
                                        service.setCurrentApplication(app);
                                        break;
                                    }
                                }
                            }
                            if (!setted && !service.applications.isEmpty())
                                service.setCurrentApplication(null);
                        }
                        break;

                    case ADD_APPLICATION:
                    case EDIT_APPLICATION:
                        service.firebaseNeeded();
                        service.proximiioNetwork.editApplication((ProximiioApplication) message.obj);
                        break;

                    case DELETE_APPLICATION:
                        service.firebaseNeeded();
                        service.proximiioNetwork.deleteApplication((String) message.obj);
                        break;

                    case REGISTER_ACCOUNT:
                        if (!service.registering) {
                            service.registering = true;
                            String[] regCreds = (String[]) message.obj;
                            service.proximiioNetwork.register(regCreds[0], regCreds[1], regCreds[2], regCreds[3], regCreds[4], regCreds[5], regCreds[6]);
                        }
                        break;

                    case LOCATION_RESULT:
                        service.proximiioLocationPermissions.locationResult((Integer) message.obj);
                        break;

                    case ADDED_LISTENER:
                        // Reply layout: 0 to 4 the object lists, 5 applications, 6 entered
                        // geofences, 7 login flag (online true, offline false), 8 position, 9
                        // floor, 10 current app, 11 done flag, 12 the request object. Each slot is
                        // filled only once initStatus has reached the stage that provides it.
                        Object[] messageData = new Object[13];
                        if (service.initStatus.toInt() >= InitStatus.NONE.toInt()) {
                            messageData[11] = service.initStatus == InitStatus.DONE;
                            messageData[12] = message.obj;
                        }
                        if (service.initStatus.toInt() > 0) {
                            if (service.loggedIn) messageData[7] = true;
                            else if (service.loggedInOffline) messageData[7] = false;
                        }
                        if (service.initStatus.toInt() >= 2) {
                            messageData[5] = service.applications;
                            messageData[10] = service.currentApplication;
                        }
                        if (service.initStatus.toInt() >= 3) {
                            messageData[0] = service.places;
                        }
                        if (service.initStatus.toInt() >= 4) {
                            messageData[1] = service.floors;
                        }
                        if (service.initStatus.toInt() >= 5) {
                            messageData[2] = service.departments;
                        }
                        if (service.initStatus.toInt() >= 6) {
                            messageData[3] = service.inputs;
                        }
                        if (service.initStatus.toInt() >= 7) {
                            messageData[4] = service.geofences;
                        }
                        if (service.initStatus.toInt() >= 8) {
                            messageData[6] = service.geofencesEntered.toArray(new ProximiioGeofence[service.geofencesEntered.size()]);
                            messageData[8] = new double[]{service.lastLat, service.lastLon, service.lastAccuracy};
                            messageData[9] = service.currentFloor;
                        }
                        service.sendMessage(49, messageData);
                        break;

                    case SET_BLE_FORCED:
                        // The assignment inside the condition stores the new flag. Forcing on
                        // creates the scan if needed, and forcing off leaves a running scan in
                        // place but unforced.
                        boolean f = (boolean) message.obj;
                        if (f != service.forceBluetooth)
                            if (service.forceBluetooth = f) {
                                service.createBLEScan();
                                if (service.proximiioBLEScan != null)
                                    service.proximiioBLEScan.setForced(true);
                            } else if (service.proximiioBLEScan != null)
                                service.proximiioBLEScan.setForced(false);
                        break;

                    case BLUETOOTH_REQUEST_RESULT:
                        if (service.proximiioBLEScan != null)
                            service.proximiioBLEScan.bluetoothRequestResult();
                        break;

                    case CUSTOM_INPUT:
                        // Only an input of CUSTOM type with this id counts. The nearest device is
                        // forgotten, the floor follows the input, and the CUSTOM fix opens the
                        // window that drops other sources.
                        Object[] data = ((Object[]) message.obj);
                        String id = (String) data[0];
                        double lat = (double) data[1];
                        double lon = (double) data[2];
                        double accuracy = (double) data[3];
                        for (ProximiioNetworkObject obj : service.inputs) {
                            ProximiioInput input = (ProximiioInput) obj;
                            if (input.getID().equals(id) && input.getInputType() == ProximiioInput.InputType.CUSTOM) {
                                service.clearLastDevice();
                                service.checkCurrentFloor(input, lat, lon, accuracy, ProximiioGeofence.EventType.CUSTOM);
                                service.positionUpdate(lat, lon, accuracy, input, ProximiioGeofence.EventType.CUSTOM, false);
                                break;
                            }
                        }
                        break;

                    case CREATE_USER:
                        service.proximiioNetwork.createUser((String) message.obj);
                        break;

                    case GEOFENCE_EVENT_REPLY:
                        service.proximiioNetwork.geofenceEvent((JSONObject) message.obj);
                        break;

                    default:
                        super.handleMessage(message);
                }
            } else {
                // The service has been collected, so the message is handed to the base Handler.
                Log.e(TAG, "No weak reference!");
                super.handleMessage(message);
            }
        }
    }
}
