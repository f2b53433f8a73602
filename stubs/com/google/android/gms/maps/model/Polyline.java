// Stand-in for Google Play services maps (play-services-maps is not served): a polyline on the map.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends MapShape {

    private final List<LatLng> points;
    private int color;
    private float width;
    private final float zIndex;
    private final boolean clickable;

    public Polyline(PolylineOptions options, View view) {
        super(view, true);
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        zIndex = options.zIndex;
        clickable = options.clickable;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setVisible(boolean visible) {
        show(visible);
    }

    public void remove() {
        detach();
    }
}
