// Stand-in for Google Play services maps (play-services-maps is not served): an image laid on the map.
package com.google.android.gms.maps.model;

import android.view.View;

public final class GroundOverlay extends MapShape {

    private final BitmapDescriptor image;
    private final LatLng position;
    private final float width;
    private final float height;
    private final float zIndex;

    public GroundOverlay(GroundOverlayOptions options, View view) {
        super(view, true);
        image = options.image;
        position = options.position;
        width = options.width;
        height = options.height;
        zIndex = options.zIndex;
    }

    public void setVisible(boolean visible) {
        show(visible);
    }

    public void remove() {
        detach();
    }
}
