// Stand-in for Google Play services maps (play-services-maps is not served): makes BitmapDescriptors.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works with no map; the real factory throws before maps initialisation.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_BLUE = 240f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0, HUE_RED);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId, HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, 0, hue);
    }
}
