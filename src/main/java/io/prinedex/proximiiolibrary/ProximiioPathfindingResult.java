/*
 * Holds a route as an ordered list of nodes, start first, and tells whether a position has reached
 * its end.
 */
package io.prinedex.proximiiolibrary;

import android.location.Location;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class ProximiioPathfindingResult {
    private ArrayList<ProximiioPathfindingNode> path;

    public ArrayList<ProximiioPathfindingNode> getPath() {
        return new ArrayList<>(path);
    }

    ProximiioPathfindingResult(ArrayList<ProximiioPathfindingNode> path) {
        this.path = path;
    }

    /**
     * Returns true when the position is within possibleError metres of either of the last two
     * points; for a graph route these are the raw destination and its snapped point. It returns
     * false when a floorID matches neither point, and the path needs at least two entries.
     */
    public boolean isFinished(double latitude, double longitude, double possibleError, @Nullable String floorID) {
        ProximiioPathfindingNode last = path.get(path.size() - 1);
        ProximiioPathfindingNode secondLast = path.get(path.size() - 2);

        if(floorID != null && !last.getFloorID().equals(floorID) && !secondLast.getFloorID().equals(floorID)) {
            return false;
        }

        return isNear(latitude, longitude, last.getLat(), last.getLon(), possibleError) || isNear(latitude, longitude, secondLast.getLat(), secondLast.getLon(), possibleError);
    }

    private boolean isNear(double lat1, double lng1, double lat2, double lng2, double possibleError) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);

        if(result[0] <= possibleError) {
            return true;
        }

        return false;
    }
}
