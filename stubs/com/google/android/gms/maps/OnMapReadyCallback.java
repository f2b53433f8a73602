// Stand-in for Google Play services maps (play-services-maps is not served): the map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
