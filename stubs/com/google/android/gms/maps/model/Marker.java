// Stand-in for Google Play services maps (play-services-maps is not served): a marker on the map; its view carries the title as
// content description, so it can be found and clicked.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker extends MapShape {

    private LatLng position;
    private String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options, View view) {
        super(view, true);
        position = options.position;
        snippet = options.snippet;
        icon = options.icon;
        setTitle(options.title);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
        view.setContentDescription(title);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        detach();
    }
}
