// Stand-in for Google Play services maps (play-services-maps is not served): how a new ground overlay (an image laid on the map) looks.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    BitmapDescriptor image;
    LatLng position;
    float width;
    float height = -1f;
    float zIndex;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    // width and height in metres
    public GroundOverlayOptions position(LatLng location, float width, float height) {
        this.position = location;
        this.width = width;
        this.height = height;
        return this;
    }

    // height follows the image's aspect ratio
    public GroundOverlayOptions position(LatLng location, float width) {
        return position(location, width, -1f);
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
