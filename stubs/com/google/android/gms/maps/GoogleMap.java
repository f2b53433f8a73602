// Stand-in for Google Play services maps' GoogleMap (play-services-maps is not served): nothing is
// drawn. It keeps the camera and "my location" in memory and puts one child view per shape or
// marker into the map fragment's view (tag = the shape); a marker's view is clickable and runs the
// marker click listener, then, unless the listener consumed the click, centres the camera on it.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final ViewGroup view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f);
    private OnMarkerClickListener markerClickListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    Location myLocation;

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    private View place() {
        View shape = new View(view.getContext());
        view.addView(shape, new ViewGroup.LayoutParams(1, 1));
        return shape;
    }

    public Marker addMarker(MarkerOptions options) {
        View shape = place();
        final Marker marker = new Marker(options, shape);
        shape.setClickable(true);
        shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the listener returns false, the camera centres on the marker as on the real
                // map, but no info window opens.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
            }
        });
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, place());
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options, place());
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, place());
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay(options, place());
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    // no animation: the camera gets there at once
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update.apply(camera);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Checks no permission; the real map throws SecurityException when location permission has not
     * been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                activate();
            } else {
                locationSource.deactivate();
            }
        }
    }

    /**
     * A null source leaves "my location" unset here, whereas the real map then falls back to its
     * built-in location provider.
     */
    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null && myLocationEnabled) {
            activate();
        }
    }

    private void activate() {
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLocation = location;
            }
        });
    }
}
