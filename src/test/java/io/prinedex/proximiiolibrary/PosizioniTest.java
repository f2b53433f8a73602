/*
 * Checks what an app receives from the positioning SDK once logged in: BLE beacon sightings and
 * the positions computed from them, and custom input positions crossing a geofence along with the
 * events the cloud records for them. It also covers pathfinding over a place's nodes and the map
 * helper drawing markers, the floor plan and geofence circles on a GoogleMap. @Before seeds one
 * account with fixed ids such as place1, floor1, dep1, lobby and desk, so tests can refer to items
 * by id, and avvia starts the service, logs in and waits for itemsLoaded. Bluetooth is simulated
 * with Robolectric shadows: bluetooth enables the adapter, and hear hands a built advertisement to
 * the scan callbacks the SDK registered. Timed SDK work such as scan cycles and device loss is
 * driven by advancing the main looper clock.
 */
package io.prinedex.proximiiolibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static io.prinedex.proximiiolibrary.PosizionamentoTest.FORM;
import static io.prinedex.proximiiolibrary.PosizionamentoTest.JSON;
import static io.prinedex.proximiiolibrary.PosizionamentoTest.attendi;
import static io.prinedex.proximiiolibrary.PosizionamentoTest.call;
import static io.prinedex.proximiiolibrary.PosizionamentoTest.nuovoProcesso;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Positioning as an app gets it from the SDK: beacons, custom positions, geofence events, paths, the map helper. */
@RunWith(RobolectricTestRunner.class)
public class PosizioniTest {

    /**
     * Identifiers of the two beacon inputs created in cloud. UUID_A with major 1 and minor 1 is
     * input A; NAMESPACE and INSTANCE, 20 and 12 hex digits, are input B.
     */
    static final String UUID_A = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", NAMESPACE = "00112233445566778899", INSTANCE = "AABBCCDDEEFF";
    /**
     * MAC_A is heard for A, MAC_B for B, and MAC_X for a beacon that matches no input.
     */
    static final String MAC_A = "00:00:00:00:00:0A", MAC_B = "00:00:00:00:00:0B", MAC_X = "00:00:00:00:00:0C";
    final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Each reported position as {lat, lon, accuracy}.
     */
    final List<double[]> positions = new CopyOnWriteArrayList<>();
    /**
     * Places by id, filled by addedPlace so the path tests can call getPath on place1.
     */
    final Map<String, ProximiioPlace> places = new HashMap<>();
    /**
     * appID lets a test change the application settings before the SDK starts.
     */
    String token, appID;
    Application app;

    /**
     * Creates an item of the given kind with the account's token and returns the id from the
     * reply.
     */
    String post(String kind, String json) throws Exception {
        return new JSONObject(call("POST", "/core/" + kind, json, JSON, token)).getString("id");
    }

    /**
     * A cloud account: an application with iBeacons, Eddystones and trilateration; a place with pathfinding
     * nodes n1-n2-n3; floor1 with a floor plan; a department with the Lobby geofence, a custom input Desk,
     * an iBeacon A and an Eddystone B 22 m north of A.
     */
    @Before
    public void cloud() throws Exception {
        server.EventServer.start(); // serves the floor plan image
        server.PositioningServer.start();
        server.PositioningServer.reset();
        nuovoProcesso();
        call("POST", "/core_auth/registration", "email=a@b.fi&password=pw&company=Co", FORM, null);
        token = new JSONObject(call("POST", "/core_auth/login", "email=a@b.fi&password=pw", FORM, null)).getString("token");
        // Both beacon kinds and trilateration are on; one test switches trilateration off with a
        // PUT before starting the SDK.
        appID = post("applications", "{\"name\":\"App\",\"type\":\"mobile\",\"settings\":{\"ibeacons\":true,\"eddystone\":true,\"bleTrilateration\":true}}");
        // Template for one pathfinding node: id, latitude, longitude, neighbour ids and floor.
        String node = "{\"id\":\"%s\",\"lat\":%s,\"lon\":%s,\"neighbourIDs\":[%s],\"floorID\":\"floor1\"}";
        // n1 (60.1700, 24.9400) links east to n2 (60.1700, 24.9410), and n2 links north to n3
        // (60.1710, 24.9410), so the graph is an L with its corner at n2.
        post("places", "{\"id\":\"place1\",\"name\":\"HQ\",\"location\":{\"lat\":60.17,\"lng\":24.94},\"pathfinding\":["
                + String.format(node, "n1", "60.1700", "24.9400", "\"n2\"") + "," + String.format(node, "n2", "60.1700", "24.9410", "\"n1\",\"n3\"")
                + "," + String.format(node, "n3", "60.1710", "24.9410", "\"n2\"") + "]}");
        // The two anchors span a box from 60.1695, 24.9395 to 60.1715, 24.9415, which contains
        // every node.
        post("floors", "{\"id\":\"floor1\",\"name\":\"G\",\"place_id\":\"place1\",\"level\":0,\"floorplan_image_url\":\"http://manage.events.example/img/plan-400x200.png\","
                + "\"anchors\":[{\"lat\":60.1695,\"lng\":24.9395},{\"lat\":60.1715,\"lng\":24.9415}]}");
        post("departments", "{\"id\":\"dep1\",\"name\":\"D\",\"floor_id\":\"floor1\"}");
        // The geofence is centred on A's marker, with radius 20.
        post("geofences", "{\"id\":\"lobby\",\"name\":\"Lobby\",\"department_id\":\"dep1\",\"area\":{\"lat\":60.17,\"lng\":24.94},\"radius\":20}");
        post("inputs", "{\"id\":\"desk\",\"name\":\"Desk\",\"department_id\":\"dep1\",\"type\":\"Custom\",\"data\":{\"marker\":{\"lat\":60.1701,\"lng\":24.9401}}}");
        post("inputs", "{\"name\":\"A\",\"department_id\":\"dep1\",\"type\":\"iBeacon\",\"data\":{\"marker\":{\"lat\":60.17,\"lng\":24.94},\"uuid\":\"" + UUID_A + "\",\"major\":1,\"minor\":1}}");
        // B's marker is 0.0002 degrees of latitude north of A's, at the same longitude.
        post("inputs", "{\"name\":\"B\",\"department_id\":\"dep1\",\"type\":\"Eddystone Beacon\",\"data\":{\"marker\":{\"lat\":60.1702,\"lng\":24.94},\"namespaceid\":\"" + NAMESPACE + "\",\"instanceid\":\"" + INSTANCE + "\"}}");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts ProximiioService as the host does, binds a new ProximiioAPI to it and logs in until the data is loaded. */
    ProximiioAPI avvia() throws Exception {
        Intent intent = new Intent(app, ProximiioService.class).putExtra("newAPI", 0);
        ProximiioService service = Robolectric.buildService(ProximiioService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProximiioService.class), service.onBind(intent));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ProximiioAPI api = new ProximiioAPI("test", app);
        api.setListener(new ProximiioListener() {
            @Override public void itemsLoaded() { seen.add("itemsLoaded"); }
            @Override public void addedPlace(ProximiioPlace p) { places.put(p.getID(), p); }
            // Registered devices are named by their input and others by MAC, giving "found A true"
            // or "found " + MAC_X + " false".
            @Override public void foundDevice(ProximiioBLEDevice d, boolean registered) { seen.add("found " + (registered ? d.getInput().getName() : d.getMAC()) + " " + registered); }
            @Override public void lostDevice(ProximiioBLEDevice d, boolean registered) { seen.add("lost " + (registered ? d.getInput().getName() : d.getMAC()) + " " + registered); }
            @Override public void position(double lat, double lon, double acc) { positions.add(new double[]{lat, lon, acc}); }
            @Override public void geofenceEnter(ProximiioGeofence g) { seen.add("enter " + g.getName()); }
            @Override public void geofenceExit(ProximiioGeofence g, Long dwell) { seen.add("exit " + g.getName()); }
        });
        // Logs in straight away and waits for itemsLoaded, so every test starts with the seeded
        // items loaded.
        api.setLogin("a@b.fi", "pw");
        attendi(() -> seen.contains("itemsLoaded"));
        assertTrue(seen.toString(), seen.contains("itemsLoaded"));
        return api;
    }

    /** The host's Bluetooth: BLE supported, switched on, scanning allowed. */
    static void bluetooth(Application app) {
        // Scanning needs all three: the BLE feature, the scan and connect permissions, and an
        // enabled adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The radio hears an advertisement: the scan callbacks the SDK registered get it. */
    static void hear(String mac, int rssi, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A snapshot of the callbacks, so callbacks the SDK registers or removes during delivery
        // do not change this loop.
        List<ScanCallback> callbacks = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        assertFalse("the SDK scans", callbacks.isEmpty());
        for (ScanCallback callback : callbacks)
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), rssi, System.nanoTime()));
    }

    /**
     * Builds a 30-byte record: a 9-byte header, the 16 UUID bytes in big-endian order
     * (ByteBuffer's default), major and minor as 2 bytes each, and power as one signed byte. 9 +
     * 16 + 2 + 2 + 1 fills the buffer exactly.
     */
    static byte[] iBeacon(String uuid, int major, int minor, int power) {
        UUID u = UUID.fromString(uuid);
        return ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) power).array();
    }

    static byte[] eddystoneUID(String namespace, String instance, int txAt0m) {
        // 31 bytes in all: a 13-byte header ending in txAt0m, 16 id bytes and 2 zero bytes, since
        // 13 + 16 + 2 = 31.
        ByteBuffer b = ByteBuffer.allocate(31).put(new byte[]{2, 1, 6, 3, 3, (byte) 0xAA, (byte) 0xFE, 0x17, 0x16, (byte) 0xAA, (byte) 0xFE, 0x00, (byte) txAt0m});
        String id = namespace + instance;
        // Each pair of hex digits becomes one byte, so namespace plus instance must have an even
        // length; the 20 + 12 digits used here give 16 bytes.
        for (int i = 0; i < id.length(); i += 2) b.put((byte) Integer.parseInt(id.substring(i, i + 2), 16));
        return b.put(new byte[]{0, 0}).array();
    }

    /** The geofence events the cloud has received (they may arrive in any order), by kind, once there are n of them. */
    Map<String, JSONObject> events(int n) throws Exception {
        // Re-reads the cloud's event list up to 100 times until it has at least n entries, then
        // requires exactly n.
        JSONArray all = new JSONArray();
        for (int i = 0; i < 100 && all.length() < n; i++, attendi(() -> true))
            all = new JSONArray(call("GET", "/core/events", null, null, token));
        assertEquals(all.toString(), n, all.length());
        Map<String, JSONObject> events = new HashMap<>();
        // Keyed by the "event" field, so of two events of the same kind only the later one in the
        // array is kept. The test that expects repeats reads the list itself.
        for (int j = 0; j < all.length(); j++) events.put(all.getJSONObject(j).getString("event"), all.getJSONObject(j));
        return events;
    }

    /** An activity with a MapFragment, as an app shows a map; the helper draws on its GoogleMap. Returns the map's view. */
    ViewGroup mappa() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapFragment fragment = new MapFragment();
        // commitNow attaches the fragment at once, so its map can be requested on the next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        GoogleMap[] map = new GoogleMap[1];
        // The cast selects the callback interface for the lambda; the map is delivered on a later
        // looper turn, which attendi runs.
        fragment.getMapAsync((OnMapReadyCallback) m -> map[0] = m);
        attendi(() -> map[0] != null);
        // The helper is built for floor1 and installed as the map's marker click listener, which
        // is how taps on markers reach it.
        map[0].setOnMarkerClickListener(new ProximiioGoogleMapHelper.Builder(activity, map[0]).floorID("floor1").build());
        // The tests find drawn shapes as children of this view, each tagged with its Marker,
        // GroundOverlay or Circle.
        return (ViewGroup) fragment.getView();
    }

    @Test
    public void twoBeaconsAreFoundAndGiveATrilateratedPositionBetweenThem() throws Exception {
        bluetooth(app);
        avvia();
        hear(MAC_A, -59, iBeacon(UUID_A, 1, 1, -59));     // 1.0 m from A
        hear(MAC_B, -65, eddystoneUID(NAMESPACE, INSTANCE, -18)); // 2.0 m from B
        hear(MAC_X, -60, iBeacon(UUID_A, 1, 9, -59));     // no input has this minor
        // Registered beacons are reported by input name, and the unmatched one by its MAC with
        // registered false.
        assertTrue(seen.toString(), seen.containsAll(List.of("found A true", "found B true", "found " + MAC_X + " false")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // one scan cycle
        assertFalse(positions.isEmpty());
        double[] p = positions.get(positions.size() - 1);
        // a third of the way from A to B: A is half as far as B
        assertEquals(1 / 3.0, (p[0] - 60.17) / 0.0002, 0.01);
        // Both markers share longitude 24.94, so the position stays on it.
        assertEquals(24.94, p[1], 1e-9);
        // The accuracy must be within 0.01 of 1.01 × 1.1 = 1.111.
        assertEquals(1.01 * 1.1, p[2], 0.01);
    }

    @Test
    public void aCustomInputMovedIntoAndOutOfTheGeofenceGivesEventsTheCloudReceives() throws Exception {
        ProximiioAPI api = avvia();
        // 60.17005 is 0.00005 degrees, about 5.6 m, north of the Lobby centre and inside radius
        // 20. The 60.171 of the next call is 0.001 degrees, about 111 m, north and outside it.
        api.customInputPosition("desk", 60.17005, 24.94, 2);
        attendi(() -> seen.contains("enter Lobby"));
        api.customInputPosition("desk", 60.171, 24.94, 2);
        attendi(() -> seen.contains("exit Lobby"));
        // Exactly one enter and one exit after loading, in that order.
        assertEquals(List.of("itemsLoaded", "enter Lobby", "exit Lobby"), seen);
        Map<String, JSONObject> events = events(2);
        // The exit event refers back to its enter event by id.
        assertEquals(events.get("enter").getString("id"), events.get("exit").getString("enter_event_id"));
        // Both events carry the geofence, the custom input and its floor.
        for (JSONObject e : events.values()) {
            assertEquals("lobby", e.getJSONObject("data").getString("geofence_id"));
            assertEquals("custom", e.getJSONObject("data").getString("type"));
            assertEquals("desk", e.getJSONObject("data").getString("input_id"));
            assertEquals("floor1", e.getJSONObject("data").getString("floor_id"));
        }
    }

    @Test
    public void aPositionWithoutAFixExitsTheGeofenceWithoutADwellTimeAndTheNextRealExitIsSentOnce() throws Exception {
        ProximiioAPI api = avvia();
        api.customInputPosition("desk", 60.17005, 24.94, 2);
        attendi(() -> seen.contains("enter Lobby"));
        // The id of the first stay's enter, read once the cloud holds that single event.
        String firstEnter = events(1).get("enter").getString("id");
        api.customInputPosition("desk", Double.NaN, Double.NaN, 0); // the app's location source has no fix yet
        api.customInputPosition("desk", 60.17005, 24.94, 2);
        api.customInputPosition("desk", 60.171, 24.94, 2);
        // Five entries: itemsLoaded, then the enter and exit of the stay ended by the position
        // without a fix, then the enter and exit of the second stay.
        attendi(() -> seen.size() == 5);
        assertEquals(List.of("itemsLoaded", "enter Lobby", "exit Lobby", "enter Lobby", "exit Lobby"), seen);
        events(3); // the exit without a fix has no location to send
        JSONArray all = new JSONArray(call("GET", "/core/events", null, null, token));
        // Enter ids and each exit's enter_event_id are collected separately.
        List<String> enters = new ArrayList<>(), exits = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            if (e.getString("event").equals("enter")) enters.add(e.getString("id"));
            else exits.add(e.getString("enter_event_id"));
        }
        // With enters [first, second], removing the first leaves [second], so exits must be
        // exactly [second]. The first stay's exit never reached the cloud, and the second exit was
        // sent only once.
        assertTrue(enters.remove(firstEnter));
        assertEquals("one exit, of the second stay", enters, exits);
    }

    @Test
    public void aPathBetweenTwoPointsOfAFloorFollowsItsNodes() throws Exception {
        avvia();
        // from beside edge n1-n2 to beside edge n2-n3: round the corner n2
        List<ProximiioPathfindingNode> path = places.get("place1").getPath(60.16995, 24.9402, 60.1708, 24.94105, "floor1", "floor1").getPath();
        // The start, its foot on edge n1-n2, the corner n2, the end's foot on edge n2-n3, and then
        // the end.
        double[][] expected = {{60.16995, 24.9402}, {60.17, 24.9402}, {60.17, 24.941}, {60.1708, 24.941}, {60.1708, 24.94105}};
        assertEquals(expected.length, path.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], path.get(i).getLat(), 1e-9);
            assertEquals(expected[i][1], path.get(i).getLon(), 1e-9);
        }
        // The corner point is node n2 itself, with its id.
        assertEquals("n2", path.get(2).getID());
    }

    @Test
    public void theMapHelperPutsTheFloorsMarkersAndFloorPlanOnTheMap() throws Exception {
        avvia();
        ViewGroup drawn = mappa();
        List<String> markers = new ArrayList<>();
        boolean[] plan = new boolean[1];
        // Each attempt recounts the markers from scratch, while the floor plan flag stays set once
        // it has been seen.
        attendi(() -> {
            markers.clear();
            for (int i = 0; i < drawn.getChildCount(); i++) {
                Object shape = drawn.getChildAt(i).getTag();
                if (shape instanceof Marker) markers.add(String.valueOf(drawn.getChildAt(i).getContentDescription()));
                plan[0] |= shape instanceof GroundOverlay;
            }
            // floor1's four markers are the inputs Desk, A and B and the geofence Lobby, read from
            // each view's content description.
            return plan[0] && markers.size() == 4;
        });
        assertTrue("floor plan drawn", plan[0]);
        assertTrue(markers.toString(), markers.containsAll(List.of("Desk", "A", "B", "Lobby")));
    }

    @Test
    public void withoutTrilaterationTheNearestBeaconPlacesTheUserUntilACloserOneWinsAndSilentOnesAreLost() throws Exception {
        // Trilateration is switched off in the cloud before avvia, so the SDK loads these settings
        // at login.
        call("PUT", "/core/applications/" + appID, "{\"name\":\"App\",\"type\":\"mobile\",\"settings\":{\"ibeacons\":true,\"eddystone\":true,\"bleTrilateration\":false}}", JSON, token);
        bluetooth(app);
        avvia();
        hear(MAC_A, -59, iBeacon(UUID_A, 1, 1, -59));             // 1.0 m
        hear(MAC_B, -65, eddystoneUID(NAMESPACE, INSTANCE, -18)); // 2.0 m
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        double[] p = positions.get(positions.size() - 1);
        // A is nearest, at 1.0 m against B's 2.0 m, so the position is exactly A's marker.
        assertArrayEquals(new double[]{60.17, 24.94}, new double[]{p[0], p[1]}, 1e-9);
        assertEquals(1.01, p[2], 0.01);
        hear(MAC_B, -62, eddystoneUID(NAMESPACE, INSTANCE, -18)); // 1.4 m: not enough closer to take over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Still at A's latitude after another scan cycle.
        assertEquals(60.17, positions.get(positions.size() - 1)[0], 1e-9);
        hear(MAC_B, -50, eddystoneUID(NAMESPACE, INSTANCE, -18)); // 0.2 m
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        p = positions.get(positions.size() - 1);
        // Now exactly at B's marker, 0.0002 degrees north of A.
        assertArrayEquals(new double[]{60.1702, 24.94}, new double[]{p[0], p[1]}, 1e-9);
        // A was last heard 12 s of looper time ago, over three 4 s cycles, and is still kept.
        assertFalse(seen.toString(), seen.contains("lost A true"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // After 25 s more, A's last sighting is 37 s old and B's is 29 s old, and both are
        // reported lost.
        assertTrue(seen.toString(), seen.containsAll(List.of("lost A true", "lost B true")));
    }

    @Test
    public void movingToAnotherFloorExitsTheGeofencesOfTheFloorLeft() throws Exception {
        // floor2, its department and desk2 exist only in this test; desk2's marker is at the Lobby
        // centre, but on floor2.
        post("floors", "{\"id\":\"floor2\",\"name\":\"1\",\"place_id\":\"place1\",\"level\":1}");
        post("departments", "{\"id\":\"dep2\",\"name\":\"D2\",\"floor_id\":\"floor2\"}");
        post("inputs", "{\"id\":\"desk2\",\"name\":\"Desk 2\",\"department_id\":\"dep2\",\"type\":\"Custom\",\"data\":{\"marker\":{\"lat\":60.17,\"lng\":24.94}}}");
        ProximiioAPI api = avvia();
        api.customInputPosition("desk", 60.17, 24.94, 2);
        // The same coordinates as desk, on the other floor, so the user leaves the Lobby's floor.
        api.customInputPosition("desk2", 60.17, 24.94, 2); // same spot, upstairs
        attendi(() -> seen.contains("exit Lobby"));
        // No second enter follows, because the Lobby belongs only to floor1.
        assertEquals(List.of("itemsLoaded", "enter Lobby", "exit Lobby"), seen);
        // The exit is credited to desk2, the input whose position caused it.
        assertEquals("desk2", events(2).get("exit").getJSONObject("data").getString("input_id"));
    }

    @Test
    public void aPathAlongOneEdgeIsStraightAndAFloorWithoutNodesHasNone() throws Exception {
        avvia();
        ProximiioPlace place = places.get("place1");
        // Both ends lie 0.00001 degrees from edge n1-n2, one on each side; the path has two
        // points, the last at the end's longitude 24.9408.
        List<ProximiioPathfindingNode> path = place.getPath(60.16999, 24.9401, 60.17001, 24.9408, "floor1", "floor1").getPath();
        assertEquals(2, path.size());
        assertEquals(24.9408, path.get(1).getLon(), 1e-9);
        // No floor2 and no nodes on it exist in this test, so getPath returns null rather than an
        // empty path.
        assertNull(place.getPath(60.17, 24.9401, 60.17, 24.9408, "floor2", "floor2"));
    }

    @Test
    public void tappingAGeofenceMarkerShowsAndHidesItsArea() throws Exception {
        avvia();
        ViewGroup drawn = mappa();
        View[] lobby = new View[1];
        // Waits until a child view described as "Lobby", the geofence's marker, appears.
        attendi(() -> {
            for (int i = 0; i < drawn.getChildCount(); i++)
                if ("Lobby".contentEquals(String.valueOf(drawn.getChildAt(i).getContentDescription()))) lobby[0] = drawn.getChildAt(i);
            return lobby[0] != null;
        });
        // The first tap shows one circle and the second removes it again.
        lobby[0].performClick();
        assertEquals(1, circles(drawn));
        lobby[0].performClick();
        assertEquals(0, circles(drawn));
    }

    /**
     * Counts the child views whose tag is a Circle.
     */
    static int circles(ViewGroup drawn) {
        int n = 0;
        for (int i = 0; i < drawn.getChildCount(); i++) if (drawn.getChildAt(i).getTag() instanceof Circle) n++;
        return n;
    }
}
