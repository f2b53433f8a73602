package io.prinedex.proximiiolibrary;

import android.location.Location;
import android.support.annotation.Nullable;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Extension of {@link ProximiioNetworkObject}
 * that adds an area, a circle (lat, lon, radius in metres) or a polygon of {lat, lon} points,
 * and keeps track of whether the user is inside it.
 */
public class ProximiioGeofence extends ProximiioNetworkObject {
    public enum Event {
        ENTER,
        EXIT
    }

    public enum EventType {
        NATIVE,
        ALRIREX,
        BEACON,
        TRILATERATED,
        CUSTOM,
        DISCONNECT,
        DELETED
    }

    /**
     * Result of checkEntered. NO_CHANGE when the position agrees with the current state.
     */
    enum EnterState {
        ENTER,
        EXIT,
        NO_CHANGE
    }

    private double lat, lon;
    private double radius;
    @Nullable
    private double[][] polygon;
    @Nullable
    private String address;
    @Nullable
    private JSONObject metadata;
    @Nullable
    private String enterID;
    @Nullable
    private Long enterTime;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Returns the radius of the geofence in metres, 0 for polygon geofences
     */
    public double getRadius() {
        return radius;
    }

    @Nullable
    public double[][] getPolygon() {
        return polygon;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Nullable
    public JSONObject getMetadata() {
        return metadata;
    }

    @Nullable
    String getEnterID() {
        return enterID;
    }

    /**
     * Returns the time the geofence was entered, in milliseconds since the epoch
     */
    @Nullable
    Long getEnterTime() {
        return enterTime;
    }

    public boolean isEntered() {
        // Entered state is held by enterID alone. enterTime is always set and cleared together
        // with it.
        return enterID != null;
    }

    ProximiioGeofence(String name, @Nullable String id, @Nullable String departmentID, double lat, double lon, double radius, @Nullable double[][] polygon, @Nullable String address, @Nullable String enterID, @Nullable Long enterTime, @Nullable JSONObject metadata) {
        super(id, departmentID, ObjectType.GEOFENCES, name);
        init(lat, lon, radius, polygon, address, metadata);
        this.enterID = enterID;
        this.enterTime = enterTime;
    }

    @Override
    boolean update(ProximiioNetworkObject networkObject) {
        if (networkObject instanceof ProximiioGeofence) {
            ProximiioGeofence geofence = (ProximiioGeofence) networkObject;
            init(geofence.lat, geofence.lon, geofence.radius, geofence.polygon, geofence.address, geofence.metadata);
        }

        return super.update(networkObject);
    }

    private void init(double lat, double lon, double radius, @Nullable double[][] polygon, @Nullable String address, @Nullable JSONObject metadata) {
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
        this.polygon = polygon;
        this.address = address;
        this.metadata = metadata;
    }

    /**
     * Marks the geofence entered (a new enter ID and the current time) or exited, and stores it.
     */
    void setEntered(boolean entered, @Nullable ProximiioDatabase database) {
        if (entered) {
            // A new ID on every entry, so repeated entries of the same geofence are told apart.
            enterID = UUID.randomUUID().toString();
            enterTime = System.currentTimeMillis();
        } else {
            enterID = null;
            enterTime = null;
        }

        // Without a database only the in-memory state changes.
        if (database != null) {
            database.updateGeofenceEntered(this);
        }
    }

    /**
     * True if the geofence lies on the given floor (through its department), or if neither has a floor.
     */
    boolean atFloor(@Nullable ProximiioFloor floor) {
        return getParents(2)[1] == floor;
    }

    /**
     * Tells whether a position enters or exits this geofence.
     *
     * @param accuracy for beacon positions, the distance to the beacon: a circle geofence is entered
     *                 when the beacon's range reaches into it
     */
    EnterState checkEntered(double lat, double lon, @Nullable Double accuracy) {
        boolean inside;
        // A polygon takes precedence over the circle, and accuracy is ignored for polygons.
        if (polygon != null) {
            inside = containsPoint(lat, lon);
        } else {
            float[] results = new float[1];
            Location.distanceBetween(lat, lon, this.lat, this.lon, results);
            // Example: radius 50 and accuracy 20 count positions up to 70 m from the centre as
            // inside.
            inside = results[0] <= radius + (accuracy != null ? accuracy : 0);
        }

        // Only transitions are reported; staying inside or staying outside gives NO_CHANGE.
        if (inside && !isEntered()) {
            return EnterState.ENTER;
        } else if (!inside && isEntered()) {
            return EnterState.EXIT;
        }
        return EnterState.NO_CHANGE;
    }

    // Ray casting over the polygon's {lat, lon} points
    private boolean containsPoint(double lat, double lon) {
        boolean inside = false;
        // j trails i, starting at the last point, so the closing edge from last to first is
        // included and the polygon need not repeat its first point. An empty polygon is never
        // entered.
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            double latI = polygon[i][0], lonI = polygon[i][1];
            double latJ = polygon[j][0], lonJ = polygon[j][1];
            // Only edges straddling the point's longitude count, which also means lonJ != lonI in
            // the division. Each crossing north of the point flips inside.
            if ((lonI > lon) != (lonJ > lon) &&
                    lat < (latJ - latI) * (lon - lonI) / (lonJ - lonI) + latI) {
                inside = !inside;
            }
        }
        return inside;
    }
}
