// Stand-in for android-maps-utils' Cluster (the library needs the real Google Play services maps
// and its own generated resources at run time): items that lie close together at the current zoom.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {

    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
