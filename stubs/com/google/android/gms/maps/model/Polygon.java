// Stand-in for Google Play services maps (play-services-maps is not served): a polygon on the map.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends MapShape {

    private List<LatLng> points;
    private int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private final float zIndex;
    private final boolean geodesic;

    public Polygon(PolygonOptions options, View view) {
        super(view, true);
        points = new ArrayList<>(options.points);
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        zIndex = options.zIndex;
        geodesic = options.geodesic;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void remove() {
        detach();
    }
}
