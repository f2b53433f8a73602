// Stand-in for Google Play services maps (play-services-maps is not served): a circle on the map.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Circle extends MapShape {

    private LatLng center;
    private double radius;
    private int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private final float zIndex;

    public Circle(CircleOptions options, View view) {
        super(view, options.visible);
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        zIndex = options.zIndex;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setVisible(boolean visible) {
        show(visible);
    }

    public void remove() {
        detach();
    }
}
