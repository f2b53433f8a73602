// Stand-in for Google Play services maps (play-services-maps is not served): builds camera updates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return CameraPosition.builder(current).target(latLng).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(latLng, zoom, current.bearing);
            }
        };
    }

    /**
     * Applies the zoom as given; the real map clamps it to its minimum and maximum zoom levels.
     */
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(current.target, zoom, current.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return position;
            }
        };
    }
}
