/*
 * Talks to the remote REST service for login, registration and data sync, sending every request
 * through a ProximiioNetworkManager queue with a Callback whose onSuccess and onFailure run later.
 * A login marks the instance logged in. Load requests then fill ProximiioDatabase inside one
 * transaction, and firebase-triggered fetches update single applications or objects. Shared state
 * ties the calls together: the loggedIn flag is mirrored into the manager, shouldCreateUser defers
 * visitor creation until login, and expectedID lets an edit's echo event be fetched at once.
 * setDatabase must run before load or any parse, and destroy nulls service, which makes every
 * callback that checks service skip its work.
 */
package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// class for handling prinedex.io RESTful API network requests
class ProximiioNetwork {
    /**
     * Distance in meters. It is sent as the search radius and also used as the fallback geofence
     * radius when no object distance was computed; concatenated into SEARCH_RADIUS it reads
     * "&search_radius=1000000.0".
     */
    private static final double RADIUS = 1000000; // 1000km
    /**
     * Begins with "?", so it must come first in a query string; the search parameters below begin
     * with "&" and are appended after it.
     */
    private static final String LIMIT = "?limit=1000";
    private static final String SEARCH_LON = "&search_longitude=";
    private static final String SEARCH_LAT = "&search_latitude=";
    private static final String SEARCH_RADIUS = "&search_radius="+RADIUS;

    private static final String TAG = "ProximiioNetwork";

    /**
     * Ends with a slash, so callers append bare paths such as "applications" or "floors/" plus an
     * id.
     */
    static final String URL = "https://api.prinedex.fi/core/";
    private static final String AUTH_URL = "https://api.prinedex.fi/core_auth/";
    /**
     * Form encoding is used only for the login and registration bodies; object edits, events and
     * visitors are sent as JSON.
     */
    private static final String CONTENT_FORM = "application/x-www-form-urlencoded; charset=utf-8";
    static final String CONTENT_JSON = "application/json; charset=utf-8";

    static final int RETRY_TIME = 30000; // 30s
    private static final int MAX_RANDOM_DELAY = 30000; // 30s

    // context / service
    @Nullable
    private ProximiioService service;
    private Context context;

    /**
     * Created in the constructor, so it runs posted work on the constructing thread's Looper;
     * delayed firebase fetches are posted here and cleared by destroy.
     */
    private Handler handler;

    private ProximiioNetworkManager networkManager;
    /**
     * Id of an object this client has just created or edited; a firebase event for that id is
     * fetched immediately instead of after randomDelay, and the match clears it.
     */
    private String expectedID;

    private ProximiioDatabase proximiioDatabase;
    /**
     * Must be called before load, because load and every parse method use the database without a
     * null check; the manager gets the same instance.
     */
    void setDatabase(ProximiioDatabase proximiioDatabase) {
        this.proximiioDatabase = proximiioDatabase;
        networkManager.setDatabase(proximiioDatabase);
    }

    /**
     * Drawn once in the constructor from 0 to MAX_RANDOM_DELAY - 1 ms, so one instance always
     * waits the same time; a draw of 12345 delays every non-matching firebase fetch by about 12.3
     * s.
     */
    private int randomDelay;
    /**
     * Set only through setLoggedIn, which keeps the manager's copy in step.
     */
    private boolean loggedIn;
    /**
     * Set when createUser is called while logged out, and consumed by the next setLoggedIn(true).
     */
    private boolean shouldCreateUser;

    /**
     * Set through setApplication; geofenceEvent reads it to choose between queued and immediate
     * event posting, and null means immediate.
     */
    @Nullable
    private ProximiioApplication application;

    // constructor
    ProximiioNetwork(@NonNull ProximiioService service, Context context) {
        this.service = service;
        this.context = context;
        this.handler = new Handler();
        // The manager is given this instance as a back-reference, so it can call into this class.
        this.networkManager = new ProximiioNetworkManager(context, this);
        this.randomDelay = new Random().nextInt(MAX_RANDOM_DELAY);
    }

    // api authenticate with auth_token, loggedIn instructs to ignore network failure
    void auth(final String token, final boolean loggedIn) {
        // Proceeds when the network is up, or when the caller says it is already logged in;
        // otherwise loginFailed(0) reports the missing network at once without queuing anything.
        if (networkManager.isNetworkAvailable() || loggedIn) {
            // Headers are set before the request, so the current_user call is authorized with the
            // supplied token.
            networkManager.setHeaders(token);
            networkManager.add(ProximiioNetworkManager.Operation.GET, URL + "current_user", null, null, "auth", new ProximiioNetworkManager.Callback() {
                @Override
                void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (ProximiioNetwork.this.service != null) {
                        // A null out-array means parseTokens reads no new token and leaves the
                        // headers alone; it returns the bus ref and bus token, or null when the
                        // body lacks them.
                        String[] tokenParams = parseTokens(responseBody, null);
                        if (tokenParams != null) {
                            setLoggedIn(true);
                            ProximiioNetwork.this.service.loginSucceeded(token, tokenParams[0], tokenParams[1]);
                        }
                        else {
                            // The token was accepted, but the organization data could not be read,
                            // so the headers are dropped and the login is reported as failed with
                            // -1.
                            networkManager.removeHeaders();
                            setLoggedIn(false);
                            ProximiioNetwork.this.service.loginFailed(-1);
                        }
                    }
                }

                @Override
                boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int retryCount) {
                    networkManager.removeHeaders();
                    setLoggedIn(false);
                    // Only statusCode 0 with loggedIn true returns true and stays silent; any HTTP
                    // status, or a caller that was not logged in, reports loginFailed(statusCode)
                    // and returns false, for example 401 gives loginFailed(401).
                    if (statusCode != 0 || !loggedIn) {
                        if (ProximiioNetwork.this.service != null)
                            ProximiioNetwork.this.service.loginFailed(statusCode);
                        return false;
                    }
                    else
                        return true;
                }
            }, true);
        }
        else if (service != null)
            service.loginFailed(0);
    }

    // api login with email and password, loggedIn instructs to ignore network failure
    void login(final String email, final String password, final boolean loggedIn) {
        if (networkManager.isNetworkAvailable() || loggedIn) {
            // Email and password are URL-encoded into a form body by getStringEntityCredentials.
            networkManager.add(ProximiioNetworkManager.Operation.POST, AUTH_URL + "login", getStringEntityCredentials(email, password), CONTENT_FORM, "login", new ProximiioNetworkManager.Callback() {
                @Override
                void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (ProximiioNetwork.this.service != null) {
                        String[] token = new String[1];
                        // One-element out-array: parseTokens writes the session token into
                        // token[0] and installs it as the request header.
                        String[] tokenParams = parseTokens(responseBody, token);
                        if (tokenParams != null) {
                            setLoggedIn(true);
                            // The raw credentials go to the service along with the new token and
                            // the two organization values.
                            ProximiioNetwork.this.service.loginSucceeded(token[0], email, password, tokenParams[0], tokenParams[1]);
                        }
                        else {
                            setLoggedIn(false);
                            ProximiioNetwork.this.service.loginFailed(-1);
                        }
                    }
                }

                @Override
                boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int retryCount) {
                    setLoggedIn(false);
                    if (statusCode != 0 || !loggedIn) {
                        if (ProximiioNetwork.this.service != null)
                            ProximiioNetwork.this.service.loginFailed(statusCode);
                        return false;
                    }
                    else
                        return true;
                }
            }, true);
        }
        else if (service != null)
            service.loginFailed(0);
    }

    // set network manager state
    private void setLoggedIn(boolean loggedIn) {
        // Updated before the deferred createUser below, so that call sees the logged-in state and
        // posts instead of deferring again.
        this.loggedIn = loggedIn; // update this instance
        networkManager.setLoggedIn(loggedIn); // update network manager instance

        // if user creation was held off while not logged in, run it now
        if (loggedIn && shouldCreateUser) {
            // getID may itself call createUser when the storage reports a new id, so a new user
            // can be posted by both calls.
            createUser(this.getID());
            shouldCreateUser = false;
        }
    }

    // api register new account
    void register(String email, String password, String firstName, String lastName, String company, String country, String background) {
        // Unlike login, no override applies here: without network,
        // registrationFailed(NETWORK_ERROR) fires at once.
        if (networkManager.isNetworkAvailable()) {
            networkManager.add(ProximiioNetworkManager.Operation.POST, AUTH_URL + "registration", getStringEntityCredentials(email, password, firstName, lastName, company, country, background), CONTENT_FORM, "register", new ProximiioNetworkManager.Callback() {
                @Override
                void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (service != null)
                        service.registrationSucceeded();
                }

                @Override
                boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int retryCount) {
                    if (service != null) {
                        try {
                            // The error body's "code" field picks the error; for example
                            // {"code":1012} gives EMAIL_ALREADY_REGISTERED. A null body raises
                            // NullPointerException in the String constructor, and a body without
                            // "code" raises JSONException; both end as UNKNOWN_ERROR.
                            JSONObject response = new JSONObject(new String(responseBody, "UTF-8"));
                            switch (response.getInt("code")) {
                                case 1011:
                                    service.registrationFailed(ProximiioListener.RegistrationError.INVALID_EMAIL);
                                    break;
                                case 1012:
                                    service.registrationFailed(ProximiioListener.RegistrationError.EMAIL_ALREADY_REGISTERED);
                                    break;
                                case 0:
                                    service.registrationFailed(ProximiioListener.RegistrationError.NETWORK_ERROR);
                                    break;
                                default:
                                    service.registrationFailed(ProximiioListener.RegistrationError.UNKNOWN_ERROR);
                            }
                        } catch (JSONException | NullPointerException e) {
                            service.registrationFailed(ProximiioListener.RegistrationError.UNKNOWN_ERROR);
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) { // This will never happen
                            service.registrationFailed(ProximiioListener.RegistrationError.UNKNOWN_ERROR);
                            Log.e(TAG, "UnsupportedEncodingException in register fail!");
                            e.printStackTrace();
                        }
                    }
                    // Returned on every registration failure, including the network-error case.
                    return false;
                }
            }, true);
        }
        else if (service != null)
            service.registrationFailed(ProximiioListener.RegistrationError.NETWORK_ERROR);
    }

    // helper method for parsing server auth response
    @Nullable
    private String[] parseTokens(byte[] responseBody, @Nullable String[] token) {
        // Returns null when service is gone or any required field is missing. The result order is
        // [proximiioBusRef, proximiioBusToken], and callers pass it on as tokenParams[0],
        // tokenParams[1].
        if (service != null) {
            try {
                String responseString = new String(responseBody, "UTF-8");
                try {
                    JSONObject response = new JSONObject(responseString);
                    JSONObject organization = response.getJSONObject("organization");
                    String tokenParam = organization.getString("proximiioBusToken");
                    String refParam = organization.getString("proximiioBusRef");
                    // The token is read only after both organization fields have parsed, and
                    // headers change only if "token" is also present.
                    if (token != null) {
                        token[0] = response.getString("token");
                        networkManager.setHeaders(token[0]);
                    }
                    return new String[]{refParam, tokenParam};
                } catch (JSONException e) {
                    // the response may carry tokens, so it is not logged
                    Log.e(TAG, "JSONException!");
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) { // This will never happen
                Log.e(TAG, "UnsupportedEncodingException!");
                e.printStackTrace();
            }
        }
        return null;
    }

    // initiate loading all places
    void load() {
        // The transaction opened here is ended only in the GEOFENCES success branch of getAll,
        // after the places, floors, departments, inputs and geofences requests have each succeeded
        // in turn.
        proximiioDatabase.beginTransaction();
        getAll(ProximiioNetworkObject.ObjectType.PLACES); // places are always the first to be loaded
    }

    // initiate loading all places in the vicinity (handled by getAll(lat, lon) method)
    void load(double lat, double lon) {
        // The geo variant fetches everything in one package response and ends the transaction in
        // that single callback.
        proximiioDatabase.beginTransaction();
        getAll(lat, lon);
    }

    // get array of all apps available for user
    void getApplications() {
        // This four-argument add sends no body and no content type.
        networkManager.add(ProximiioNetworkManager.Operation.GET, URL + "applications" + LIMIT, "get applications", new ProximiioNetworkManager.Callback() {
            @Override
            void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (service != null) {
                    try {
                        String responseString = new String(responseBody,"UTF-8");
                        try {
                            JSONArray response = new JSONArray(responseString);
                            // Every element is stored as CREATE, and applicationsLoaded fires only
                            // if the whole array parsed.
                            parseApplicationsArray(response);
                            service.applicationsLoaded();
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException! (" + responseString + ")");
                            e.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e) { // This will never happen
                        Log.e(TAG, "UnsupportedEncodingException!");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int retryCount) {
                // A 403 drops the logged-in state in both this class and the manager; every
                // failure returns true.
                if (service != null && statusCode == 403) {
                    setLoggedIn(false);
                    service.unAuthorized();
                }

                return true;
            }
        });
    }

    // get single application in response to a firebase event
    void getApplication(final String id, final ProximiioFirebase.Request request, final Map<String, Object> event, final ProximiioFirebase firebase) {
        // The fetch is wrapped so it can run now or after randomDelay, depending on expectedID.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                networkManager.add(ProximiioNetworkManager.Operation.GET, URL + "applications/" + id, "get application", new ProximiioNetworkManager.Callback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (service != null) {
                            try {
                                String responseString = new String(responseBody,"UTF-8");
                                try {
                                    JSONObject response = new JSONObject(responseString);
                                    parseApplication(response, request);
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSONException! (" + responseString + ")");
                                    e.printStackTrace();
                                }
                            } catch (UnsupportedEncodingException e) { // This will never happen
                                Log.e(TAG, "UnsupportedEncodingException!");
                                e.printStackTrace();
                            }
                            // The event date is updated once the response has been handled, even
                            // if parsing failed, as long as the service is still set.
                            firebase.updateLastEventDate(event);
                        }
                    }

                    @Override
                    public boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int retryCount) {
                        return true;
                    }
                });
            }
        };
        // see if we received event already
        if (id.equals(expectedID)) {
            expectedID = null;
            runnable.run();
        }
        else
            handler.postDelayed(runnable, randomDelay); // otherwise wait and see
    }

    // get all places in vicinity, called as part of load(lat, lon)
    private void getAll(final double lat, final double lon) {
        // For lat 60.1 and lon 24.9 the path is
        // "package?limit=1000&search_latitude=60.1&search_longitude=24.9&search_radius=1000000.0".
        networkManager.add(ProximiioNetworkManager.Operation.GET, URL + "package" + LIMIT + SEARCH_LAT + lat + SEARCH_LON + lon + SEARCH_RADIUS, "get all (geo)", new ProximiioNetworkManager.Callback() {
            @Override
            void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (service != null) {
                    try {
                        String responseString = new String(responseBody,"UTF-8");
                        try {
                            double radius = -1; // required radius for local geofence management
                            JSONObject response = new JSONObject(responseString);
                            // The package must hold an array for every ObjectType, keyed by its
                            // lowercased name such as "places". A missing key throws
                            // JSONException, which skips endTransaction.
                            for (ProximiioNetworkObject.ObjectType request : ProximiioNetworkObject.ObjectType.values()) {
                                // JSON array of response type contained within main package response
                                double newRadius = parseArrayResponse(response.getJSONArray(request.toString().toLowerCase(Locale.ENGLISH)), request, lat, lon, true);
                                if (newRadius > radius)
                                    radius = newRadius;
                            }
                            // -1 means no object yielded a distance, so RADIUS is used; if the
                            // farthest geofence is 2500.0 m away, the call is endTransaction(lat,
                            // lon, 2500.0, context).
                            proximiioDatabase.endTransaction(lat, lon, radius == -1 ? RADIUS: radius, context);
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException! (" + responseString + ")");
                            e.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e) { // This will never happen
                        Log.e(TAG, "UnsupportedEncodingException!");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int retryCount) {
                if (service != null && statusCode == 403) {
                    setLoggedIn(false);
                    service.unAuthorized();
                }

                return true;
            }
        });
    }

    // get all objects of type request
    private void getAll(final ProximiioNetworkObject.ObjectType request) {
        // The lowercased enum name is the endpoint, for example FLOORS gives "floors?limit=1000"
        // and the tag "get all (floors)".
        networkManager.add(ProximiioNetworkManager.Operation.GET, URL + request.toString().toLowerCase(Locale.ENGLISH) + LIMIT, "get all (" + request.toString().toLowerCase(Locale.ENGLISH) + ")", new ProximiioNetworkManager.Callback() {
            @Override
            void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (service != null) {
                    try {
                        String responseString = new String(responseBody,"UTF-8");
                        try {
                            JSONArray response = new JSONArray(responseString);
                            // Zero coordinates and false make the parse methods skip distance
                            // work, so the returned -1 is ignored.
                            parseArrayResponse(response, request, 0, 0, false);
                            // Each type requests the next only after its own success, so the order
                            // is fixed: places, floors, departments, inputs, geofences.
                            switch (request) {
                                case PLACES:
                                    service.placesLoaded();
                                    // after places we handle floors
                                    getAll(ProximiioNetworkObject.ObjectType.FLOORS);
                                    break;
                                case FLOORS:
                                    service.floorsLoaded();
                                    // after floors we handle departments
                                    getAll(ProximiioNetworkObject.ObjectType.DEPARTMENTS);
                                    break;
                                case DEPARTMENTS:
                                    service.departmentsLoaded();
                                    // after departments we handle inputs
                                    getAll(ProximiioNetworkObject.ObjectType.INPUTS);
                                    break;
                                case INPUTS:
                                    service.inputsLoaded();
                                    // finally, we handle geofences
                                    getAll(ProximiioNetworkObject.ObjectType.GEOFENCES);
                                    break;
                                case GEOFENCES:
                                    service.geofencesLoaded();
                                    // and then complete the loading
                                    proximiioDatabase.endTransaction(context);
                                    break;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException! (" + responseString + ")");
                            e.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e) { // This will never happen
                        Log.e(TAG, "UnsupportedEncodingException!");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int retryCount) {
                if (service != null && statusCode == 403) {
                    setLoggedIn(false);
                    service.unAuthorized();
                }

                return true;
            }
        });
    }

    // get single object of type ProximiioNetworkObject.ObjectType.request as response to firebase action with id
    void getSingle(final String id, final ProximiioNetworkObject.ObjectType request, final ProximiioFirebase.Request action, final Map<String, Object> event, final ProximiioFirebase firebase) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // For example GEOFENCES with id "g1" gives the path "geofences/g1".
                networkManager.add(ProximiioNetworkManager.Operation.GET, URL + request.toString().toLowerCase(Locale.ENGLISH) + "/" + id, "get single (" + request.toString().toLowerCase(Locale.ENGLISH) + ")", new ProximiioNetworkManager.Callback() {
                    @Override
                    void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (service != null) {
                            try {
                                String responseString = new String(responseBody,"UTF-8");
                                try {
                                    JSONObject response = new JSONObject(responseString);
                                    // The action decides add or update; in the parse methods, any
                                    // value other than CREATE and UPDATE stores nothing.
                                    parseObjectResponse(response, request, action, 0, 0, false);
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSONException! (" + responseString + ")");
                                    e.printStackTrace();
                                }
                            } catch (UnsupportedEncodingException e) { // This will never happen
                                Log.e(TAG, "UnsupportedEncodingException!");
                                e.printStackTrace();
                            }
                            firebase.updateLastEventDate(event);
                        }
                    }

                    @Override
                    boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int retryCount) {
                        // Failures are not reported further and the event date is not updated.
                        return true;
                    }
                });
            }
        };
        // see if we received event already
        if (id.equals(expectedID)) {
            expectedID = null;
            runnable.run();
        }
        else
            handler.postDelayed(runnable, randomDelay); // otherwise wait and see
    }

    // destroy the network
    void destroy(boolean loggedOut) {
        // Order: the manager is shut down, then pending delayed fetches are dropped, then service
        // is nulled, so callbacks still in flight that check service do nothing.
        networkManager.destroy(loggedOut);
        handler.removeCallbacksAndMessages(null);
        service = null;
    }

    // access needs network
    boolean getNeedsNetwork() {
        // Inverted: true means the manager reports no network.
        return !networkManager.isNetworkAvailable();
    }

    // access logged in state
    boolean isLoggedIn() {
        return loggedIn;
    }

    // parse network object based on type
    @SuppressWarnings("SameParameterValue")
    private double parseObjectResponse(JSONObject response, ProximiioNetworkObject.ObjectType objectType, ProximiioFirebase.Request request, double lat, double lon, boolean shouldReturnDistance) {
        // Returns a distance in meters only for PLACES, INPUTS and GEOFENCES with
        // shouldReturnDistance set; every other case returns -1.
        switch (objectType) {
            case PLACES:
                return parsePlace(response, request, lat, lon, shouldReturnDistance);
            case FLOORS:
                parseFloor(response, request);
                return -1;
            case DEPARTMENTS:
                parseDepartment(response, request);
                return -1;
            case INPUTS:
                return parseInput(response, request, lat, lon, shouldReturnDistance);
            case GEOFENCES:
                return parseGeofence(response, request, lat, lon, shouldReturnDistance);
            default:
                return -1;
        }
    }

    // method for parsing full application array
    private void parseApplicationsArray(JSONArray response) {
        // A bad element is logged and skipped, so the rest of the array is still stored.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject object = response.getJSONObject(i);
                if (object != null)
                    parseApplication(object, ProximiioFirebase.Request.CREATE);
                else
                    Log.e(TAG, "Null reference in application array!");
            } catch (JSONException e) {
                Log.e(TAG, "JSONException in application array! (" + response.toString() + ")");
            }
        }
    }

    // method for parsing full array response
    private double parseArrayResponse(JSONArray response, ProximiioNetworkObject.ObjectType objectType, double lat, double lon, boolean shouldReturnDistance) {
        // Starts at -1 so that an empty array, or one with no distances, returns -1; distances
        // 120, 4000 and -1 give 4000.
        double radius = -1;
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject object = response.getJSONObject(i);
                if (object != null) {
                    double newRadius = parseObjectResponse(object, objectType, ProximiioFirebase.Request.CREATE, lat, lon, shouldReturnDistance);
                    if (newRadius > radius)
                        radius = newRadius;
                }
                else
                    Log.e(TAG, "Null reference in database!");
            } catch (JSONException e) {
                Log.e(TAG, "JSONException with " + objectType.toString() + " (" + response.toString() + ")");
            }
        }
        return radius;
    }

    // method for parsing network application object
    private void parseApplication(JSONObject object, ProximiioFirebase.Request request) {
        // The helper returns null for JSON it cannot turn into an application, which is then only
        // logged.
        ProximiioApplication application = ProximiioJSONHelper.getApplication(object);
        if (application != null) {
            // After destroy the object is still parsed but not stored.
            if (service != null) {
                switch (request) {
                    case CREATE:
                        proximiioDatabase.addApplication(application);
                        break;
                    case UPDATE:
                        proximiioDatabase.updateApplication(application);
                        break;
                }
            }
        }
        else
            Log.e(TAG, "Invalid application! (" + object.toString() + ")");
    }

    // method for parsing network place object
    private double parsePlace(JSONObject response, ProximiioFirebase.Request request, double lat, double lon, boolean shouldReturnDistance) {
        // Stored according to request; the distance is computed whenever asked, even when service
        // is null and nothing was stored.
        ProximiioPlace place = ProximiioJSONHelper.getPlace(response);
        if (place != null) {
            if (service != null) {
                switch (request) {
                    case CREATE:
                        proximiioDatabase.addPlace(place);
                        break;
                    case UPDATE:
                        proximiioDatabase.updatePlace(place);
                        break;
                }
            }
            if (shouldReturnDistance)
                return getDistance(lat, lon, place.getLat(), place.getLon());
        }
        else
            Log.e(TAG, "Not a valid place! (" + response.toString() + ")");
        return -1;
    }

    // method for parsing network floor object
    private void parseFloor(JSONObject response, ProximiioFirebase.Request request) {
        ProximiioFloor floor = ProximiioJSONHelper.getFloor(response);
        if (floor != null) {
            if (service != null) {
                switch (request) {
                    case CREATE:
                        proximiioDatabase.addFloor(floor);
                        break;
                    case UPDATE:
                        proximiioDatabase.updateFloor(floor);
                        break;
                }
            }
        }
        else
            Log.e(TAG, "Not a valid floor! (" + response.toString() + ")");
    }

    // method for parsing network department object
    private void parseDepartment(JSONObject response, ProximiioFirebase.Request request) {
        ProximiioDepartment department = ProximiioJSONHelper.getDepartment(response);
        if (department != null) {
            if (service != null) {
                switch (request) {
                    case CREATE:
                        proximiioDatabase.addDepartment(department);
                        break;
                    case UPDATE:
                        proximiioDatabase.updateDepartment(department);
                        break;
                }
            }
        }
        else
            Log.e(TAG, "Not a valid department! (" + response.toString() + ")");
    }

    // method for parsing network input object
    private double parseInput(JSONObject response, ProximiioFirebase.Request request, double lat, double lon, boolean shouldReturnDistance) {
        ProximiioInput input = ProximiioJSONHelper.getInput(response);
        if (input != null) {
            if (service != null) {
                switch (request) {
                    case CREATE:
                        proximiioDatabase.addInput(input);
                        break;
                    case UPDATE:
                        proximiioDatabase.updateInput(input);
                        break;
                }
            }
            if (shouldReturnDistance)
                return getDistance(lat, lon, input.getLat(), input.getLon());
        }
        else
            Log.e(TAG, "Not a valid input! (" + response.toString() + ")");
        return -1;
    }

    // method for parsing network geofence object
    private double parseGeofence(JSONObject response, ProximiioFirebase.Request request, double lat, double lon, boolean shouldReturnDistance) {
        ProximiioGeofence geofence = ProximiioJSONHelper.getGeofence(response);
        if (geofence != null) {
            if (service != null) {
                switch (request) {
                    case CREATE:
                        proximiioDatabase.addGeofence(geofence);
                        break;
                    case UPDATE:
                        proximiioDatabase.updateGeofence(geofence);
                        break;
                }
            }
            if (shouldReturnDistance)
                return getDistance(lat, lon, geofence.getLat(), geofence.getLon());
        }
        else
            Log.e(TAG, "Not a valid geofence! (" + response.toString() + ")");
        return -1;
    }

    // method to calculate distance between coordinates
    private double getDistance(double aLat, double aLon, double bLat, double bLon) {
        float[] results = new float[1];
        Location.distanceBetween(aLat, aLon, bLat, bLon, results);
        return results[0];
    }

    // resolve parent ids of a geofence, falling back to the input's parents where the geofence has none
    static String[] getParentIDs(ProximiioGeofence geofence, @Nullable ProximiioInput input) {
        ProximiioNetworkObject[] geofenceParents = geofence.getParents(3);
        ProximiioNetworkObject[] inputParents = input != null ? input.getParents(3) : null;
        String[] ids = new String[geofenceParents.length];
        boolean inputInUse = false;
        ProximiioNetworkObject backupParent = geofence;
        ProximiioNetworkObject[] backups = geofenceParents;
        for (int i = 0; i < ids.length; i++) {
            // Looked up by the same index as the geofence chain, so the input's parents line up
            // level by level.
            String inputParentID = inputParents != null ? tryGetID(inputParents[i]) : null;
            String geofenceParentID = tryGetID(geofenceParents[i]);
            if (geofenceParentID == null) {
                if (inputParentID != null) { // input exists, use it
                    // Without a geofence id at level i, the input chain is adopted either at level
                    // 0 or when its id continues the geofence's last known parent; once adopted,
                    // inputInUse skips this check.
                    if (i == 0 || (!inputInUse && inputParentID.equals(getLastKnownParentID(i, geofenceParents, geofence)))) {
                        if (i != 0)
                            Log.w(TAG, "Event detected inconsistent missing references!");
                        inputInUse = true;
                        backupParent = input;
                        backups = inputParents;
                    }
                    if (inputInUse) {
                        ids[i] = inputParentID;
                        continue;
                    }
                }
                // Neither chain gives an id here, so the slot gets the parentID of the previous
                // level in the current chain, and the loop stops.
                ids[i] = getLastKnownParentID(i, backups, backupParent);
                return ids;
            }
            ids[i] = geofenceParentID;
        }
        return ids;
    }

    @Nullable
    private static String tryGetID(ProximiioNetworkObject geofenceParent) {
        if (geofenceParent != null)
            return geofenceParent.getID();
        return null;
    }

    @Nullable
    private static String getLastKnownParentID(int i, ProximiioNetworkObject[] array, ProximiioNetworkObject backup) {
        if (i > 0) {
            ProximiioNetworkObject lastValidObject = array[i-1];
            return lastValidObject.getParentID();
        }
        else {
            return backup.getParentID();
        }
    }

    // api send user data
    void createUser(String id) {
        // When logged out, nothing is sent; setLoggedIn(true) later replays this with a fresh
        // getID.
        if (loggedIn) {
            JSONObject user = ProximiioJSONHelper.getUserJSON(id, context);
            // A null user JSON sends nothing; the extra string argument goes to the manager along
            // with the request.
            if (user != null)
                networkManager.add(ProximiioNetworkManager.Operation.POST, URL + "visitors", getStringEntity(user.toString()), CONTENT_JSON, "create user", user.toString());
        }
        else
            shouldCreateUser = true; // hold off running until we are running authenticated
    }

    // api delete one of the network objects
    void deleteNetworkObject(String id, ProximiioNetworkObject.ObjectType objectType) {
        // The lowercased type is the path, so INPUTS with id "i1" deletes "inputs/i1".
        deleteItem(id, objectType.toString().toLowerCase(Locale.ENGLISH));
    }

    // api delete application
    void deleteApplication(String id) {
        deleteItem(id, "applications");
    }

    // helper function for deleting application or objects
    private void deleteItem(String id, String path) {
        // No callback is given, so this class handles no result or failure.
        networkManager.add(ProximiioNetworkManager.Operation.DELETE, URL + path + "/" + id, "delete to " + path, null);
    }

    // api edit network object
    void editNetworkObject(ProximiioNetworkObject object) {
        // data stays null for any type outside these cases, and editItem then sends nothing.
        String path = object.getType().toString().toLowerCase(Locale.ENGLISH);
        JSONObject data = null;
        switch (object.getType()) {
            case PLACES:
                data = ProximiioJSONHelper.getPlaceJSON((ProximiioPlace) object);
                break;
            case FLOORS:
                data = ProximiioJSONHelper.getFloorJSON((ProximiioFloor) object);
                break;
            case DEPARTMENTS:
                data = ProximiioJSONHelper.getDepartmentJSON((ProximiioDepartment) object);
                break;
            case INPUTS:
                data = ProximiioJSONHelper.getInputJSON((ProximiioInput) object);
                break;
            case GEOFENCES:
                data = ProximiioJSONHelper.getGeofenceJSON((ProximiioGeofence) object);
                break;
        }
        editItem(data, path, object.getID());
    }

    // api edit application
    void editApplication(ProximiioApplication application) {
        JSONObject data = ProximiioJSONHelper.getApplicationJSON(application);
        editItem(data, "applications", application.getID());
    }

    // helper function for editting objects or applications
    private void editItem(@Nullable JSONObject data, String path, String id) {
        // Null data sends no request at all.
        if (data != null) {
            if (id != null) {
                // Set before the PUT is queued, so the firebase event for this edit fetches
                // without waiting randomDelay.
                expectedID = id;
                networkManager.add(ProximiioNetworkManager.Operation.PUT, URL + path + "/" + id, getStringEntity(data.toString()), CONTENT_JSON, "put to " + path);
            }
            else {
                // A null id means a new object: it is created with POST, and its server id becomes
                // expectedID once the reply arrives.
                networkManager.add(ProximiioNetworkManager.Operation.POST, URL + path, getStringEntity(data.toString()), CONTENT_JSON, "post to " + path, new ProximiioNetworkManager.Callback() {
                    @Override
                    void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseString = new String(responseBody,"UTF-8");
                            JSONObject response = new JSONObject(responseString);
                            // isNull is true both for a missing key and for a JSON null, and in
                            // either case expectedID is left unchanged.
                            if (!response.isNull("id")) {
                                expectedID = response.getString("id");
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                            // response without usable id is ignored
                        }
                    }

                    @Override
                    boolean onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int retryCount) {
                        return true;
                    }
                });
            }
        }
    }

    // api geofence event
    void geofenceEvent(JSONObject event) {
        // Applications with network interval set queue events in the manager; any other
        // application, or none, posts each event at once.
        if (application != null && application.isNetworkInterval()) {
            networkManager.addEvent(event);
        }
        else {
            networkManager.add(ProximiioNetworkManager.Operation.POST, URL + "events", getStringEntity(event.toString()), CONTENT_JSON, "post event", event.toString());
        }
    }

    // api telemetry
    void telemetry(ProximiioEddystone eddystone) {
        // Telemetry needs the input linked to the beacon; without it nothing is sent.
        ProximiioInput input = eddystone.getInput();
        if (input != null) {
            // getID may trigger createUser when the stored id is new.
            JSONObject telemetry = ProximiioJSONHelper.getTelemetryJSON(eddystone, input, getID());
            if (telemetry != null)
                networkManager.addTelemetry(telemetry);
        }
        else
            Log.e(TAG, "Registered Eddystone got deleted before telemetry???");
    }

    // api position
    void setPosition(double lat, double lon, double accuracy, ProximiioGeofence.EventType eventType, @Nullable ProximiioFloor currentFloor) {
        // The position is skipped when the helper returns null; otherwise the manager queues it.
        JSONObject position = ProximiioJSONHelper.getPositionJSON(lat, lon, accuracy, eventType, currentFloor, getID());
        if (position != null)
            networkManager.addPosition(position);
    }

    // helper to set network manager application reference
    void setApplication(@Nullable ProximiioApplication application) {
        // Kept in step with the manager, which holds its own reference.
        this.application = application;
        networkManager.setApplication(application);
    }

    // helper methods to construct data
    static StringEntity getStringEntity(String string) {
        //noinspection CharsetObjectCanBeUsed
        return new StringEntity(string, "UTF-8");
    }

    /**
     * Each value is URL-encoded, so email "a+b" and password "p&q w" give
     * "email=a%2Bb&password=p%26q+w".
     */
    private static StringEntity getStringEntityCredentials(String email, String password) {
        //noinspection CharsetObjectCanBeUsed
        return new StringEntity("email=" + encodeFormValue(email) + "&password=" + encodeFormValue(password), "UTF-8");
    }

    private static String encodeFormValue(String value) {
        try {
            // String.valueOf turns a null field into the literal "null" before encoding.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) { // This will never happen
            return String.valueOf(value);
        }
    }

    /**
     * Same encoding as the two-field form, with the profile fields appended in a fixed order.
     */
    private static StringEntity getStringEntityCredentials(String email, String password, String firstName, String lastName, String company, String country, String background) {
        //noinspection CharsetObjectCanBeUsed
        return new StringEntity("email=" + encodeFormValue(email) + "&password=" + encodeFormValue(password) +
                "&first_name=" + encodeFormValue(firstName) + "&last_name=" + encodeFormValue(lastName) +
                "&company=" + encodeFormValue(company) + "&country=" + encodeFormValue(country) +
                "&background=" + encodeFormValue(background), "UTF-8");
    }

    // get unique (app) instance id, creating the user if the id is new
    String getID() {
        // One-element out flag: the storage sets it when the id is new, and the user is then
        // created, or deferred if logged out, before the id is returned.
        boolean[] refId = new boolean[1];
        String id = ProximiioStorage.getID(context, refId);
        if (refId[0])
            createUser(id);
        return id;
    }
}
