// Stand-in for android-maps-utils' DefaultClusterRenderer (the library needs the real Google Play
// services maps and its own generated resources at run time): a group of more than four items
// becomes one marker titled with its size, other items get one marker each.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {

    private static final int MIN_CLUSTER_SIZE = 4;

    private final GoogleMap map;
    private final Map<T, Marker> itemMarkers = new HashMap<T, Marker>();
    private final Map<Marker, T> markerItems = new HashMap<Marker, T>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<Marker, Cluster<T>>();
    private ClusterManager.OnClusterItemClickListener<T> itemClickListener;

    /**
     * In this stub the context and cluster manager are ignored; the library's renderer uses the
     * context for its cluster icons and keeps its markers in the manager's marker collections.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public Marker getMarker(T item) {
        return itemMarkers.get(item);
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Replaces the markers on the map with ones for these clusters. */
    public void onClustersChanged(Set<Cluster<T>> clusters) {
        // Here markers are replaced at once on the calling thread, with no animation, and a
        // cluster shows its size only as a marker title; the library renders in the background,
        // animates the change and draws the size into the cluster's icon.
        clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(cluster.getPosition())
                        .title(String.valueOf(cluster.getSize())));
                clusterMarkers.put(marker, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions()
                            .position(item.getPosition())
                            .title(item.getTitle())
                            .snippet(item.getSnippet());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    itemMarkers.put(item, marker);
                    markerItems.put(marker, item);
                }
            }
        }
    }

    public boolean onMarkerClick(Marker marker) {
        T item = markerItems.get(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    public void clear() {
        for (Marker marker : itemMarkers.values()) {
            marker.remove();
        }
        for (Marker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        itemMarkers.clear();
        markerItems.clear();
        clusterMarkers.clear();
    }
}
