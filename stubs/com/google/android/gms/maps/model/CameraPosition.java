// Stand-in for Google Play services maps (play-services-maps is not served): where the camera looks.
package com.google.android.gms.maps.model;

/**
 * Holds no tilt, unlike the real CameraPosition, so no camera change here can tilt the view.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static Builder builder(CameraPosition camera) {
        return new Builder(camera);
    }

    public static final class Builder {

        private LatLng target;
        private float zoom;
        private float bearing;

        Builder(CameraPosition camera) {
            target = camera.target;
            zoom = camera.zoom;
            bearing = camera.bearing;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
