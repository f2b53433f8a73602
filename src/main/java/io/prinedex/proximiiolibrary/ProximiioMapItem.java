/*
 * Carries one map marker for the cluster manager: its position and title, and whether it is an
 * input or a geofence. The point constructor makes an input; the polygon and radius constructors
 * make a geofence and keep its outline. The renderer picks the marker colour from getType.
 */
package io.prinedex.proximiiolibrary;

import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @exclude
 * A marker of an input or a geofence for the map helper's cluster manager.
 */
class ProximiioMapItem implements ClusterItem {
    private LatLng position;
    private String title;
    private ProximiioNetworkObject.ObjectType type;
    /**
     * Stays 0 unless the radius constructor or setRadius sets it.
     */
    private double radius;
    /**
     * Null unless the polygon constructor or setPolygon has filled it.
     */
    @Nullable
    private List<LatLng> polygon;

    ProximiioMapItem(double lat, double lon, String title) {
        this.position = new LatLng(lat, lon);
        this.title = title;
        this.type = ProximiioNetworkObject.ObjectType.INPUTS;
    }

    ProximiioMapItem(double lat, double lon, double[][] polygon, String title) {
        this.position = new LatLng(lat, lon);
        this.title = title;
        this.type = ProximiioNetworkObject.ObjectType.GEOFENCES;
        setPolygon(polygon);
    }

    ProximiioMapItem(double lat, double lon, double radius, String title) {
        this.position = new LatLng(lat, lon);
        this.title = title;
        this.type = ProximiioNetworkObject.ObjectType.GEOFENCES;
        this.radius = radius;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    void setPosition(LatLng position) {
        this.position = position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getSnippet() {
        // No snippet is shown under the title.
        return null;
    }

    double getRadius() {
        return radius;
    }

    void setRadius(double radius) {
        this.radius = radius;
    }

    @Nullable
    List<LatLng> getPolygon() {
        return polygon;
    }

    /**
     * @param polygon {lat, lon} points
     */
    void setPolygon(double[][] polygon) {
        // Each inner array is read as point[0] latitude and point[1] longitude, so {{1.0, 2.0}}
        // gives one LatLng(1.0, 2.0). Extra entries are ignored, and an inner array shorter than
        // two throws ArrayIndexOutOfBoundsException.
        List<LatLng> points = new ArrayList<>(polygon.length);
        for (double[] point : polygon) {
            points.add(new LatLng(point[0], point[1]));
        }
        this.polygon = points;
    }

    ProximiioNetworkObject.ObjectType getType() {
        return type;
    }
}
