// Stand-in for Google Play services maps (play-services-maps is not served): a change of the
// camera, applied by the stand-in GoogleMap to its current camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current);
}
