// Stand-in for android-maps-utils' ClusterManager (the library needs the real Google Play services
// maps and its own generated resources at run time). Items are grouped on a grid whose cells are
// about 100 screen pixels wide at the camera's zoom; the renderer puts the groups on the map.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> {

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final double CELL_PIXELS = 100;

    private final GoogleMap map;
    private final Set<T> items = new LinkedHashSet<T>();
    private DefaultClusterRenderer<T> renderer;
    private float zoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.clear();
        this.renderer = renderer;
        cluster();
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    /** Groups the items at the camera's zoom and renders the groups. */
    public void cluster() {
        // Groups and renders at once on the calling thread; the real ClusterManager does this in a
        // background task.
        zoom = map.getCameraPosition().zoom;
        double cell = CELL_PIXELS / 256 * 360 / Math.pow(2, zoom);
        Map<String, List<T>> cells = new LinkedHashMap<String, List<T>>();
        for (T item : items) {
            LatLng p = item.getPosition();
            String key = Math.floor(p.latitude / cell) + ":" + Math.floor(p.longitude / cell);
            List<T> members = cells.get(key);
            if (members == null) {
                members = new ArrayList<T>();
                cells.put(key, members);
            }
            members.add(item);
        }
        Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>();
        for (List<T> members : cells.values()) {
            clusters.add(new GridCluster<T>(members));
        }
        renderer.onClustersChanged(clusters);
    }

    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != zoom) {
            cluster();
        }
    }

    public boolean onMarkerClick(Marker marker) {
        return renderer.onMarkerClick(marker);
    }

    private static class GridCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> members;
        private final LatLng position;

        GridCluster(List<T> members) {
            this.members = members;
            double lat = 0, lon = 0;
            for (T item : members) {
                lat += item.getPosition().latitude;
                lon += item.getPosition().longitude;
            }
            // Places the group at the mean of its members' positions, so (10, 20) and (12, 24)
            // give (11, 22); the real algorithm puts a cluster at one member's position.
            position = new LatLng(lat / members.size(), lon / members.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return members;
        }

        @Override
        public int getSize() {
            return members.size();
        }
    }
}
