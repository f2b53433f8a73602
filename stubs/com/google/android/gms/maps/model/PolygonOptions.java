// Stand-in for Google Play services maps (play-services-maps is not served): how a new polygon looks.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();
    int fillColor;
    /**
     * Defaults to 0, a transparent stroke, whereas the real PolygonOptions defaults the stroke to
     * opaque black.
     */
    int strokeColor;
    float strokeWidth = 10f;
    float zIndex;
    boolean geodesic;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
