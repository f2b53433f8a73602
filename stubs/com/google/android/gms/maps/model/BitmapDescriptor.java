// Stand-in for Google Play services maps (play-services-maps is not served): an image for a marker or overlay (a bitmap, a resource, or the default pin of a hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
