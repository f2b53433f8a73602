// Stand-in for Google Play services maps (play-services-maps is not served): a source of
// "my location" fixes for the map.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
