// Stand-in for android-maps-utils' ClusterItem (the library needs the real Google Play services maps
// and its own generated resources at run time): an item placed on the map by a ClusterManager.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
