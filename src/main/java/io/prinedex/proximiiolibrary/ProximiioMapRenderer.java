/*
 * Customises the library's cluster renderer for ProximiioMapItem markers. Each marker gets the
 * default pin tinted by a hue chosen from its type. Whether a group of nearby markers is drawn as
 * one cluster follows the ClusterState passed in or set later. Colours and state are read each
 * time the library renders, so the setters take effect on later renders.
 */
package io.prinedex.proximiiolibrary;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * @exclude
 * Draws the map helper's markers: inputs and geofences in their own colours, grouped as the
 * {@link ProximiioGoogleMapHelper.ClusterState} says (USE_APPLICATION: the cluster manager's own rule,
 * applications having no clustering setting).
 */
class ProximiioMapRenderer extends DefaultClusterRenderer<ProximiioMapItem> {
    private ProximiioApplication application;
    /**
     * Hues for BitmapDescriptorFactory.defaultMarker, in degrees from 0 to 360.
     */
    private float inputColor;
    private float geofenceColor;
    private ProximiioGoogleMapHelper.ClusterState clusterState;

    ProximiioMapRenderer(Context context, GoogleMap map, ClusterManager<ProximiioMapItem> clusterManager, ProximiioApplication application,
                         float inputColor, float geofenceColor, ProximiioGoogleMapHelper.ClusterState clusterState) {
        super(context, map, clusterManager);
        this.application = application;
        this.inputColor = inputColor;
        this.geofenceColor = geofenceColor;
        this.clusterState = clusterState;
    }

    void setApplication(ProximiioApplication application) {
        this.application = application;
    }

    void setClusterState(ProximiioGoogleMapHelper.ClusterState clusterState) {
        this.clusterState = clusterState;
    }

    void setInputColor(float inputColor) {
        this.inputColor = inputColor;
    }

    void setGeofenceColor(float geofenceColor) {
        this.geofenceColor = geofenceColor;
    }

    @Override
    protected void onBeforeClusterItemRendered(ProximiioMapItem item, MarkerOptions markerOptions) {
        // Only INPUTS items get inputColor; every other type, so every geofence, gets
        // geofenceColor.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(item.getType() == ProximiioNetworkObject.ObjectType.INPUTS ? inputColor : geofenceColor));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<ProximiioMapItem> cluster) {
        // NEVER_CLUSTER draws every item as its own marker, and ALWAYS_CLUSTER groups any two or
        // more, so a cluster of size 2 is drawn as one. Any other state uses the library's default
        // rule.
        switch (clusterState) {
            case NEVER_CLUSTER:
                return false;
            case ALWAYS_CLUSTER:
                return cluster.getSize() > 1;
            default:
                return super.shouldRenderAsCluster(cluster);
        }
    }
}
