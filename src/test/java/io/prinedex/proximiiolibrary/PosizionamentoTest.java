/*
 * Drives the positioning SDK the way a host app does. Before each test the HTTP servers are
 * started, the positioning data is reset, the SDK's static storage fields are cleared and an
 * account is seeded through the REST API. Each test then creates ProximiioService under
 * Robolectric and binds a ProximiioAPI to it. Listener callbacks append short strings to seen,
 * which tests poll with attendi (running the main looper between checks) or with feed (which also
 * advances the looper clock so timed work comes due). call, attendi, nuovoProcesso and the two
 * content types are static and package-visible, and PosizioniTest reuses them.
 */
package io.prinedex.proximiiolibrary;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The positioning SDK as an app uses it: its service started by the host, the cloud stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
public class PosizionamentoTest {

    /**
     * Content types that call sends with a body: form encoding for the auth endpoints, JSON for
     * the core endpoints.
     */
    static final String FORM = "application/x-www-form-urlencoded", JSON = "application/json";
    /**
     * Listener callbacks append here while wait conditions read the list; a copy-on-write list
     * lets the two interleave without a ConcurrentModificationException.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * The bearer token from the account's login in cloud, used for authenticated REST calls.
     */
    String token;
    Application app;

    /**
     * Sends one request and returns the response body as text, whatever the status. For codes of
     * 400 and above the body comes from the error stream, so a refused call returns its error body
     * instead of throwing. Callers never see the status code itself.
     */
    static String call(String m, String path, String body, String type, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.prinedex.fi" + path).openConnection();
        c.setRequestMethod(m);
        // Requests without a token go out unauthenticated, as registration and login do.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            // HttpURLConnection only allows writing a request body after setDoOutput(true).
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the response code sends the request and waits for the reply.
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Polls cond up to 200 times, each round running pending main-looper tasks and then sleeping
     * 50 ms, so it waits about 10 s at most. The condition is checked before each round, so a
     * condition that is already true returns at once. A timeout returns silently and leaves the
     * caller's own assertion to fail.
     */
    static void attendi(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            // Runs the tasks already posted to the main looper, so work the SDK hands to the main
            // thread gets done between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A new process for each test: the SDK keeps its stored settings in static fields. */
    static void nuovoProcesso() throws IllegalAccessException {
        // Clears every non-final static field of ProximiioStorage, private ones included through
        // setAccessible, so settings stored in one test do not carry into the next.
        for (java.lang.reflect.Field f : ProximiioStorage.class.getDeclaredFields())
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
    }

    /** A cloud account with an application, a place, a floor, a department, a geofence and an input. */
    @Before
    public void cloud() throws Exception {
        // The servers are started on every run and the positioning data is reset before the
        // account is created, so each test begins with only the items seeded below.
        server.Server.start();
        server.PositioningServer.start();
        server.PositioningServer.reset();
        nuovoProcesso();
        // The registration reply is ignored; if the login that follows returns no token, getString
        // throws a JSONException and setup fails.
        call("POST", "/core_auth/registration", "email=a@b.fi&password=pw&company=Co", FORM, null);
        token = new JSONObject(call("POST", "/core_auth/login", "email=a@b.fi&password=pw", FORM, null)).getString("token");
        // The application settings turn on GPS geofences; the other value is sent as given.
        call("POST", "/core/applications", "{\"name\":\"App\",\"type\":\"mobile\",\"settings\":{\"gpsgeofences\":true,\"nativeAccuracy\":3}}", JSON, token);
        // Each create returns the new item's id, which links the next item: place into floor,
        // floor into department, and department into the geofence and the input.
        String pid = new JSONObject(call("POST", "/core/places", "{\"name\":\"HQ\",\"location\":{\"lat\":60.17,\"lng\":24.94}}", JSON, token)).getString("id");
        String fid = new JSONObject(call("POST", "/core/floors", "{\"name\":\"G\",\"place_id\":\"" + pid + "\",\"level\":0}", JSON, token)).getString("id");
        String did = new JSONObject(call("POST", "/core/departments", "{\"name\":\"D\",\"floor_id\":\"" + fid + "\"}", JSON, token)).getString("id");
        call("POST", "/core/geofences", "{\"name\":\"Lobby\",\"department_id\":\"" + did + "\",\"area\":{\"lat\":60.17,\"lng\":24.94},\"radius\":20}", JSON, token);
        call("POST", "/core/inputs", "{\"name\":\"Desk\",\"department_id\":\"" + did + "\",\"type\":\"Custom\",\"data\":{\"marker\":{\"lat\":60.1701,\"lng\":24.9401}}}", JSON, token);
        app = RuntimeEnvironment.getApplication();
        // Location permission is granted before any service is started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts ProximiioService as the host does and binds a new ProximiioAPI to it. */
    ProximiioAPI avvia() {
        // The service is created directly rather than through startService. Its binder is then
        // registered so that a bind request for this component receives it.
        Intent intent = new Intent(app, ProximiioService.class).putExtra("newAPI", 0);
        ProximiioService service = Robolectric.buildService(ProximiioService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProximiioService.class), service.onBind(intent));
        // A connectivity-change broadcast is sent once the service exists, so any receiver
        // watching network state runs at least once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ProximiioAPI api = new ProximiioAPI("test", app);
        // Each callback becomes a short line in seen, with error enums shown through toString: a
        // wrong password gives "loginFailed LOGIN_FAILED". Calling avvia twice in one test gives a
        // second API whose listener writes to the same list.
        api.setListener(new ProximiioListener() {
            @Override public void loggedIn(boolean online) { seen.add("loggedIn " + online); }
            @Override public void loginFailed(LoginError e) { seen.add("loginFailed " + e); }
            @Override public void registered() { seen.add("registered"); }
            @Override public void registrationFailed(RegistrationError e) { seen.add("registrationFailed " + e); }
            @Override public void itemsLoaded() { seen.add("itemsLoaded"); }
            @Override public void addedPlace(ProximiioPlace p) { seen.add("place " + p.getName()); }
            @Override public void updatedPlace(ProximiioPlace p) { seen.add("updatedPlace " + p.getName()); }
            @Override public void removedPlace(ProximiioPlace p) { seen.add("removedPlace " + p.getName()); }
            @Override public void addedFloor(ProximiioFloor f) { seen.add("floor " + f.getName()); }
            @Override public void addedDepartment(ProximiioDepartment d) { seen.add("department " + d.getName()); }
            @Override public void addedInput(ProximiioInput in) { seen.add("input " + in.getName()); }
            @Override public void addedGeofence(ProximiioGeofence g) { seen.add("geofence " + g.getName()); }
        });
        return api;
    }

    /**
     * Both logins use the same API instance, so the failure must not stop the later login from
     * succeeding.
     */
    @Test
    public void loginWithRightAndWrongPassword() throws Exception {
        ProximiioAPI api = avvia();
        api.setLogin("a@b.fi", "wrong");
        attendi(() -> seen.contains("loginFailed LOGIN_FAILED"));
        assertTrue(seen.toString(), seen.contains("loginFailed LOGIN_FAILED"));
        api.setLogin("a@b.fi", "pw");
        attendi(() -> seen.contains("loggedIn true"));
        assertTrue(seen.toString(), seen.contains("loggedIn true"));
    }

    @Test
    public void registersANewUserAndRefusesATakenEmail() throws Exception {
        ProximiioAPI api = avvia();
        api.register("Ada", "Byron", "ada@b.fi", "pw2", "+358", "FI", "Co");
        attendi(() -> seen.contains("registered"));
        assertTrue(seen.toString(), seen.contains("registered"));
        // The new account is checked directly against the cloud: its login reply contains a token.
        assertTrue(call("POST", "/core_auth/login", "email=ada@b.fi&password=pw2", FORM, null).contains("token"));
        ProximiioAPI again = avvia();
        // A second API instance registers the email that setup already used, so the cloud refuses
        // it.
        again.register("Ada", "Byron", "a@b.fi", "pw2", "+358", "FI", "Co");
        attendi(() -> seen.contains("registrationFailed EMAIL_ALREADY_REGISTERED"));
        assertTrue(seen.toString(), seen.contains("registrationFailed EMAIL_ALREADY_REGISTERED"));
    }

    @Test
    public void loadsTheCloudDataAndKeepsItForARestart() throws Exception {
        ProximiioAPI api = avvia();
        api.setLogin("a@b.fi", "pw");
        attendi(() -> seen.contains("itemsLoaded"));
        for (String s : new String[]{"place HQ", "floor G", "department D", "input Desk", "geofence Lobby"})
            assertTrue(s + " in " + seen, seen.contains(s));
        // The stored state outlives destroy because nuovoProcesso runs only in @Before, so the
        // second start sees what the first one stored.
        api.destroy(false);
        seen.clear();
        ProximiioAPI restarted = avvia();
        // trySavedLogin returns true because a login was stored by the first run.
        assertTrue(restarted.trySavedLogin());
        attendi(() -> seen.contains("loggedIn false") && seen.contains("place HQ"));
        // If "loggedIn true" never appears, indexOf gives -1, so the first comparison fails and
        // the second clause passes. Otherwise the place must be reported before the online login.
        assertTrue("restored from the local database: " + seen, seen.indexOf("place HQ") < seen.indexOf("loggedIn true") || !seen.contains("loggedIn true"));
        assertTrue(seen.toString(), seen.contains("geofence Lobby"));
    }

    @Test
    public void addEditAndDeleteAPlaceGoThroughTheCloud() throws Exception {
        ProximiioAPI api = avvia();
        api.setLogin("a@b.fi", "pw");
        attendi(() -> seen.contains("itemsLoaded"));
        // Place changes come back through the cloud change feed, so feed advances the looper clock
        // while it waits.
        api.addPlace("Annex", 60.18, 24.95, "Street 1", null, null);
        feed(() -> seen.contains("place Annex"));
        // The new place's cloud id is found by name in the account's place list.
        JSONArray places = new JSONArray(call("GET", "/core/places", null, null, token));
        String id = null;
        for (int i = 0; i < places.length(); i++)
            if (places.getJSONObject(i).getString("name").equals("Annex")) id = places.getJSONObject(i).getString("id");
        assertNotNull("stored in the cloud: " + places, id);
        api.editPlace("Annex 2", 60.18, 24.95, "Street 1", null, null, null, id);
        feed(() -> seen.contains("updatedPlace Annex 2"));
        assertTrue(call("GET", "/core/places", null, null, token).contains("Annex 2"));
        api.deletePlace(id);
        feed(() -> seen.contains("removedPlace Annex 2"));
        // A substring check, so this also fails if "Annex 2" is still there.
        assertFalse(call("GET", "/core/places", null, null, token).contains("Annex"));
    }

    /** The change feed is read every few seconds of the main looper's clock. */
    static void feed(BooleanSupplier cond) throws InterruptedException {
        // Up to 20 rounds, each moving the main looper's clock 5 s forward to run the timed reads
        // that came due, then waiting with attendi. Unlike attendi, it asserts the condition at
        // the end.
        for (int i = 0; i < 20 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            attendi(cond);
        }
        assertTrue(cond.getAsBoolean());
    }
}
