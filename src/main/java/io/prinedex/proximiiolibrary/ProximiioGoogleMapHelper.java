/*
 * Draws indoor positioning data from a ProximiioAPI onto a GoogleMap: the device position and
 * heading, floor plan images, input and geofence markers, a heat map of past positions,
 * pathfinding routes and an arrow toward the device's floor. The API listener installed in the
 * constructor feeds positions, floors, inputs and geofences into fields, and each change calls the
 * create, update or delete helper for the map objects this class owns. Markers go through a
 * ClusterManager that exists only after an application is activated, so objects that arrive
 * earlier wait in markerQueue until setClusterManager drains it. The displayed floor
 * (currentFloor) can differ from the device's floor (realFloor) through a fixed floor ID or
 * floorUp and floorDown, and markers, heat map circles, route segments and the floor indicator are
 * filtered or placed by comparing the two. Options come from the Builder, and most setters change
 * map objects only when the value actually changes.
 */
package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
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
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as the rotation sensor listener and as the map's camera, click, marker and my-location
 * callbacks; every one of these callbacks reads or writes the shared state below, so they must run
 * on the same thread as the API listener.
 */
public class ProximiioGoogleMapHelper implements SensorEventListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationButtonClickListener {
    /**
     * Passed to the ProximiioAPI constructor.
     */
    private static final String TAG = "ProximiioGoogleMap";
    /**
     * Sampling period for the rotation vector sensor, given to registerListener in microseconds,
     * so this asks for about one reading per second.
     */
    private static final int HEADING_UPDATE_RATE = 1000000;
    /**
     * onSensorChanged compares the whole seconds since lastUpdate, after integer division, against
     * this value: 4.9 s divides to 4 and is skipped, 5.2 s divides to 5 and passes, so camera
     * rotation from the sensor needs at least 5 elapsed seconds.
     */
    private static final int MIN_MAP_UPDATE_RATE = 4; // seconds
    /**
     * Length of the ring buffer of azimuth samples averaged into the heading.
     */
    private static final int SAMPLES = 14;

    // Map and helper data

    private Context context;

    /**
     * Target of every overlay, marker and camera move made by this class.
     */
    private GoogleMap map;

    // Options

    private boolean positioning;
    private boolean showFloorPlan;
    private boolean showInputMarkers;
    private boolean showGeofenceMarkers;
    private boolean showHeatMap;
    private boolean showFloorIndicator;
    private boolean pathfinding;
    /**
     * This is the option; followingPositioning below is the runtime flag a gesture clears, and
     * plain following pans the camera only while both are true.
     */
    private boolean followPositioning;
    /**
     * Rotates the camera to the device heading; forced false when the device has no rotation
     * vector sensor.
     */
    private boolean autoRotateAndFollow;
    /**
     * Cap on heat map circles; when exceeded the oldest circle is removed first.
     */
    private int maxHeatMapEntries;
    private int pathWidth;
    /**
     * Passed to pathInfo.isFinished on every fix; when that returns true the route is removed.
     */
    private double pathEndDistance;
    private ClusterState clusterMarkers;
    /**
     * A fixed floor to display; while non-null the view stops following the device's floor
     * changes.
     */
    @Nullable
    private String floorID;
    private int pathColor;
    private int heatMapColor;
    /**
     * Marker colors are hues for BitmapDescriptorFactory.defaultMarker, unlike pathColor,
     * heatMapColor and geofenceMarkerAreaColor, which are ARGB ints.
     */
    private float inputMarkerColor;
    private float geofenceMarkerColor;
    private int geofenceMarkerAreaColor;
    /**
     * Zoom used only for the first camera move after positioning starts.
     */
    private float initialPositioningZoom;
    /**
     * ID filters checked by testEntry through passCheck; a null array means no filtering by that
     * list.
     */
    @Nullable
    private String[] includeMarkers;
    @Nullable
    private String[] excludeMarkers;
    @Nullable
    private Listener listener;

    /**
     * Floor last reported through the API's changedFloor callback, that is, where the device is.
     */
    @Nullable
    private ProximiioFloor realFloor;
    /**
     * Floor being displayed; markers, heat map circles and route segments are shown only for it,
     * and null means everything is shown unfiltered.
     */
    @Nullable
    private ProximiioFloor currentFloor;
    /**
     * Sibling floors sharing currentFloor's parent, sorted with ProximiioFloor.Comparator;
     * currentFloorIndex points into this list and floorUp and floorDown move it.
     */
    private ArrayList<ProximiioFloor> currentFloors;
    /**
     * Every floor reported by addedFloor, searched by ID in setFloorID.
     */
    private ArrayList<ProximiioFloor> floors;
    /**
     * All inputs and geofences received, kept even when hidden so markers can be rebuilt after a
     * floor, filter or option change.
     */
    private ArrayList<ProximiioInput> inputs;
    private ArrayList<ProximiioGeofence> geofences;
    private int currentFloorIndex;

    /**
     * Set once the first fix has moved the camera at initialPositioningZoom; disablePositioning
     * resets it so the next positioning session zooms again.
     */
    private boolean zoomed;

    /**
     * Most recent fix, reused as the route start, the floor indicator position, the camera bearing
     * target and what the location layer receives.
     */
    @Nullable
    private Location lastLocation;

    /**
     * True only after setMyLocationEnabled(true) returned without a SecurityException; while
     * false, setPosition keeps retrying on each fix.
     */
    private boolean locationEnabled;
    /**
     * Set by the LocationSource's activate and cleared by deactivate; setPosition and
     * onSensorChanged push lastLocation into it.
     */
    private LocationSource.OnLocationChangedListener locationListener;

    @Nullable
    private GroundOverlay floorPlan;

    /**
     * Created on the first activated application; while null, markers are queued in markerQueue
     * instead of drawn.
     */
    @Nullable
    private ClusterManager<ProximiioMapItem> clusterManager;
    @Nullable
    private ProximiioMapRenderer clusterRenderer;

    /**
     * Current route; non-null exactly when deletePathfinding has polylines and arrows to remove.
     */
    @Nullable
    private ProximiioPathfindingResult pathInfo;
    /**
     * Route polylines keyed by floor ID so updatePathfindingFloor can show only the displayed
     * floor's segment.
     */
    private HashMap<String, Polyline> path;
    /**
     * Arrow overlays marking floor changes, keyed by the floor they are drawn on.
     */
    private HashMap<String, ArrayList<GroundOverlay>> pathImages;

    /**
     * Insertion ordered, so the first key is the oldest circle and trimming removes from the
     * front; each value is the device floor ID at that fix, or null.
     */
    private LinkedHashMap<Circle, String> heatMapEntries;
    /**
     * Previous fix position; a later fix that differs from it turns this position into a heat map
     * circle.
     */
    private LatLng heatMapPosition;

    /**
     * While true, itemToMap adds items without reclustering, so a batch of additions clusters once
     * at its end.
     */
    private boolean clusterInit;
    /**
     * Inputs and geofences that passed testEntry before the cluster manager existed; a set, so a
     * repeated add keeps one entry.
     */
    private HashSet<ProximiioNetworkObject> markerQueue;
    /**
     * Map items of inputs and geofences currently in the cluster manager, keyed by object ID for
     * update and removal callbacks.
     */
    private HashMap<String, ProximiioMapItem> currentInputs;
    private HashMap<String, ProximiioMapItem> currentGeofences;
    /**
     * Geofence areas toggled on by clicking their markers, stored separately for circle and
     * polygon geofences.
     */
    private HashMap<ProximiioMapItem, Circle> geofencesShown;
    private HashMap<ProximiioMapItem, Polygon> polygonsShown;

    /**
     * Cleared by a camera gesture; set again by the my-location button, a fix while auto-rotating,
     * or setFollowPositioning.
     */
    private boolean followingPositioning;
    /**
     * Ring buffer of the last SAMPLES azimuths in radians; angleIndex is the next slot to write
     * and anglesFull turns true after the first wrap.
     */
    private double[] angles;
    private int angleIndex;
    private boolean anglesFull;
    /**
     * Circular mean of the buffered azimuths in degrees, before declination is added.
     */
    private double lastMean;
    /**
     * System.nanoTime of the last camera bearing update, used to throttle sensor driven camera
     * moves.
     */
    private long lastUpdate;
    /**
     * Magnetic declination in degrees at the last fix, added to the azimuth in getBearing.
     */
    private float declination;
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Last accuracy in meters that was neither negative nor infinite, reused when a fix reports
     * such a value and used as the heat map circle radius.
     */
    private float previousAccuracy;

    /**
     * Arrow marker at the device position while the displayed floor differs from the device's
     * floor; null when not shown.
     */
    private Marker floorIndicator;
    /**
     * Result of the last comparator call between real and displayed floor; zero means same floor
     * and no arrow, and its sign picks the arrow image.
     */
    private int floorIndicatorStatus;

    /**
     * One callback shared by every floor plan request, placing the loaded image or retrying.
     */
    private ProximiioImageCallback imageCallback;
    /**
     * Source of positions, floors, inputs, geofences and applications; its listener below drives
     * almost all updates.
     */
    private ProximiioAPI proximiioAPI;

    /**
     * Private; instances come from Builder.build. Stores the options, creates the empty
     * collections, turns auto-rotate off without a rotation vector sensor, starts positioning and
     * installs the API listener whose callbacks drive the rest of the class.
     */
    private ProximiioGoogleMapHelper(Context context, GoogleMap map, boolean positioning, boolean showFloorPlan,
                                     boolean showInputMarkers, boolean showGeofenceMarkers,
                                     boolean showHeatMap, boolean showFloorIndicator, boolean pathfinding,
                                     boolean followPositioning, boolean autoRotateAndFollow,
                                     int maxHeatMapEntries, int pathWidth, double pathEndDistance, int pathColor,
                                     int heatMapColor, float inputMarkerColor, float geofenceMarkerColor,
                                     int geofenceMarkerAreaColor, ClusterState clusterMarkers, @Nullable String floorID,
                                     float initialPositioningZoom, @Nullable String[] includeMarkers, @Nullable String[] excludeMarkers,
                                     @Nullable Listener listener) {
        this.context = context;
        this.map = map;

        this.showFloorPlan = showFloorPlan;
        this.showInputMarkers = showInputMarkers;
        this.showGeofenceMarkers = showGeofenceMarkers;
        this.showHeatMap = showHeatMap;
        this.showFloorIndicator = showFloorIndicator;
        this.pathfinding = pathfinding;
        this.followPositioning = followPositioning;
        this.autoRotateAndFollow = autoRotateAndFollow;
        this.maxHeatMapEntries = maxHeatMapEntries;
        this.pathWidth = pathWidth;
        this.pathEndDistance = pathEndDistance;
        this.clusterMarkers = clusterMarkers;
        this.floorID = floorID;
        this.pathColor = pathColor;
        this.heatMapColor = heatMapColor;
        this.inputMarkerColor = inputMarkerColor;
        this.geofenceMarkerColor = geofenceMarkerColor;
        this.geofenceMarkerAreaColor = geofenceMarkerAreaColor;
        this.initialPositioningZoom = initialPositioningZoom;
        this.includeMarkers = includeMarkers;
        this.excludeMarkers = excludeMarkers;
        this.listener = listener;

        this.path = new HashMap<>();
        this.pathImages = new HashMap<>();
        this.currentFloors = new ArrayList<>();
        this.floors = new ArrayList<>();
        this.inputs = new ArrayList<>();
        this.geofences = new ArrayList<>();
        this.heatMapEntries = new LinkedHashMap<>();
        this.markerQueue = new HashSet<>();
        this.currentInputs = new HashMap<>();
        this.currentGeofences = new HashMap<>();
        this.geofencesShown = new HashMap<>();
        this.polygonsShown = new HashMap<>();
        this.angles = new double[SAMPLES];
        this.followingPositioning = true;

        // When getDefaultSensor returns null, heading features stay off, since
        // setAutoRotateAndFollow also ands its argument with sensor != null.
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            this.autoRotateAndFollow = false;
        }

        // this.positioning is still false here, so a true argument counts as a change and enables
        // the location layer and the location source.
        setPositioning(positioning);

        this.imageCallback = new ProximiioImageCallback() {
            @Override
            public void loaded(Bitmap image, float width, float height, double[] savedPosition) {
                // The previous overlay is removed first so an image from an earlier floor does not
                // remain under the new one.
                deleteFloorPlan();
                // The option may have been switched off while the image was loading, so it is
                // checked again before drawing.
                if (ProximiioGoogleMapHelper.this.showFloorPlan) {
                    // Placed at savedPosition (latitude, then longitude) with width and height in
                    // meters, at z-index 0 beneath every other object this class draws.
                    floorPlan = ProximiioGoogleMapHelper.this.map.addGroundOverlay(new GroundOverlayOptions()
                            .image(BitmapDescriptorFactory.fromBitmap(image))
                            .position(new LatLng(savedPosition[0], savedPosition[1]), width, height)
                            .zIndex(0));
                }
            }

            @Override
            public void failed() {
                // Asks again with this same callback as long as a plan is wanted and a floor is
                // displayed.
                if (ProximiioGoogleMapHelper.this.showFloorPlan && currentFloor != null) {
                    currentFloor.requestFloorPlanImage(ProximiioGoogleMapHelper.this.context, this);
                }
            }
        };

        this.proximiioAPI = new ProximiioAPI(TAG, context);
        this.proximiioAPI.setListener(new ProximiioListener() {
            @Override
            public void position(double latitude, double longitude, double accuracy) {
                setPosition(latitude, longitude, accuracy);
            }

            @Override
            public void changedFloor(@Nullable ProximiioFloor floor) {
                // Keeps the old device floor so the check below can tell whether the view was
                // still showing it.
                final ProximiioFloor previousFloor = realFloor;
                realFloor = floor;
                // The view follows the device only without a fixed floor ID and when nothing is
                // shown, the shown floor is the one the device just left, or the new floor is not
                // a sibling. Example: showing floor 2 while the device moves from 1 to 3 of the
                // same parent gives currentFloor != previousFloor and 3 in the list, so only the
                // indicator is updated.
                if (ProximiioGoogleMapHelper.this.floorID == null && (currentFloor == null || currentFloor == previousFloor
                        || !currentFloors.contains(floor))) {
                    setFloor(floor, true);
                } else if (currentFloor != null && realFloor != null) {
                    updateFloorIndicator();
                }
            }

            @Override
            public void addedFloor(ProximiioFloor floor) {
                // Stored before any check so setFloorID can find it later.
                floors.add(floor);
                // With a fixed floor ID and nothing displayed, the floor is shown once its ID
                // matches; for example setFloorID with an ID not yet known shows everything
                // unfiltered until this callback brings that floor.
                if (ProximiioGoogleMapHelper.this.floorID != null && currentFloor == null) {
                    if (ProximiioGoogleMapHelper.this.floorID.equals(floor.getID())) {
                        setFloor(floor, true);
                    }
                } else if (currentFloor != null && floor.getParent() != null
                        && floor.getParent() == currentFloor.getParent()) {
                    currentFloors.add(floor);
                    updateFloors();
                }
            }

            @Override
            public void updatedFloor(ProximiioFloor floor) {
                // Only a floor already in the sibling list can change the sort order or the
                // indicator.
                if (currentFloors.contains(floor)) {
                    updateFloors();
                }
            }

            @Override
            public void removedFloor(ProximiioFloor floor) {
                currentFloors.remove(floor);
            }

            @Override
            public void addedInput(ProximiioInput input) {
                // Stored even when markers are hidden so a later setShowInputMarkers(true) can
                // create its marker.
                inputs.add(input);
                if (ProximiioGoogleMapHelper.this.showInputMarkers) {
                    possibleEntry(input);
                }
            }

            @Override
            public void addedGeofence(ProximiioGeofence geofence) {
                geofences.add(geofence);
                if (ProximiioGoogleMapHelper.this.showGeofenceMarkers) {
                    possibleEntry(geofence);
                }
            }

            @Override
            public void updatedInput(ProximiioInput input) {
                // A mapped item means the input already has a marker or cluster entry.
                ProximiioMapItem mapItem = currentInputs.get(input.getID());
                if (mapItem != null) {
                    // An input that no longer passes the ID filters or floor test loses its
                    // marker; otherwise the item takes the new position and name, and a marker
                    // returned by the renderer is changed directly as well.
                    if (!testEntry(input)) {
                        removedInput(input);
                    } else {
                        mapItem.setPosition(new LatLng(input.getLat(), input.getLon()));
                        mapItem.setTitle(input.getName());
                        if (clusterRenderer != null) {
                            Marker marker = clusterRenderer.getMarker(mapItem);
                            if (marker != null) {
                                marker.setTitle(mapItem.getTitle());
                                marker.setPosition(mapItem.getPosition());
                            }
                        }
                    }
                } else {
                    // An input without a marker may pass the tests now, so it goes through the
                    // same path as a newly added one.
                    if (ProximiioGoogleMapHelper.this.showInputMarkers) {
                        possibleEntry(input);
                    }
                }
            }

            @Override
            public void updatedGeofence(ProximiioGeofence geofence) {
                ProximiioMapItem mapItem = currentGeofences.get(geofence.getID());
                if (mapItem != null) {
                    // Same handling as inputs, plus the radius and any area shown for this
                    // geofence.
                    if (!testEntry(geofence)) {
                        removedGeofence(geofence);
                    } else {
                        mapItem.setPosition(new LatLng(geofence.getLat(), geofence.getLon()));
                        mapItem.setTitle(geofence.getName());
                        mapItem.setRadius(geofence.getRadius());
                        if (clusterRenderer != null) {
                            Marker marker = clusterRenderer.getMarker(mapItem);
                            if (marker != null) {
                                marker.setTitle(mapItem.getTitle());
                                marker.setPosition(mapItem.getPosition());
                            }
                        }
                        // A shown circle follows the new center and radius; if the geofence now
                        // has a polygon, the circle is removed and no polygon is drawn until the
                        // marker is clicked again.
                        Circle circle = geofencesShown.get(mapItem);
                        if (circle != null) {
                            if (geofence.getPolygon() == null) {
                                circle.setCenter(mapItem.getPosition());
                                circle.setRadius(mapItem.getRadius());
                            } else {
                                circle.remove();
                                geofencesShown.remove(mapItem);
                            }
                        }
                        // A shown polygon takes the new points, or is removed when the geofence no
                        // longer has a polygon.
                        Polygon polygon = polygonsShown.get(mapItem);
                        if (polygon != null) {
                            double[][] newPolygon = geofence.getPolygon();
                            if (newPolygon != null) {
                                mapItem.setPolygon(newPolygon);
                                polygon.setPoints(mapItem.getPolygon());
                            } else {
                                polygon.remove();
                                polygonsShown.remove(mapItem);
                            }
                        }
                    }
                } else {
                    if (ProximiioGoogleMapHelper.this.showGeofenceMarkers) {
                        possibleEntry(geofence);
                    }
                }
            }

            @Override
            public void removedInput(ProximiioInput input) {
                // Removing from currentInputs first makes a repeated removal of the same input do
                // nothing.
                ProximiioMapItem mapItem = currentInputs.remove(input.getID());
                if (mapItem != null && clusterManager != null) {
                    clusterManager.removeItem(mapItem);
                    clusterManager.cluster();
                }
            }

            @Override
            public void removedGeofence(ProximiioGeofence geofence) {
                // Areas toggled on for this geofence are removed together with its cluster item.
                ProximiioMapItem mapItem = currentGeofences.remove(geofence.getID());
                if (mapItem != null && clusterManager != null) {
                    clusterManager.removeItem(mapItem);
                    Circle circle = geofencesShown.remove(mapItem);
                    if (circle != null) {
                        circle.remove();
                    }
                    Polygon polygon = polygonsShown.remove(mapItem);
                    if (polygon != null) {
                        polygon.remove();
                    }
                    clusterManager.cluster();
                }
            }

            @Override
            public void itemsLoaded() {
                // Acts only while a batch is marked open: it closes the batch and clusters once.
                if (clusterInit) {
                    clusterInit = false;
                    if (clusterManager != null) {
                        clusterManager.cluster();
                    }
                }
            }

            @Override
            public void activatedApplication(@NonNull ProximiioApplication application) {
                // The first activated application creates the cluster manager and renderer; later
                // ones only hand the application to the existing renderer.
                if (clusterManager == null) {
                    setClusterManager(application);
                } else if (clusterRenderer != null) {
                    clusterRenderer.setApplication(application);
                }
            }
        });
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returns the view to the device's floor unless a fixed floor is set, and resumes
        // following.
        if (floorID == null && currentFloor != realFloor) {
            setFloor(realFloor, true);
        }
        followingPositioning = true;

        // false lets the map run its default my-location button behaviour of moving the camera to
        // the location.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap toggles a route: with no route it computes one to the tapped point on the
        // displayed floor; with a route it only clears it, since force is false.
        pathfindingTo(latLng.latitude, latLng.longitude, currentFloor != null ? currentFloor.getID() : null,
                false);
    }

    /**
     * Does nothing unless pathfinding and positioning are on and a fix and both floors are known.
     * Any existing route is removed, and a new one is computed only when there was none or force
     * is true.
     */
    private void pathfindingTo(double latitude, double longitude, @Nullable String floorID,
                               boolean force) {
        if (pathfinding && positioning && lastLocation != null && realFloor != null && currentFloor != null) {
            final boolean gotPath = pathInfo != null;
            if (gotPath) {
                deletePathfinding();
            }
            if (!gotPath || force) {
                // The route starts at the last fix on the device's floor, and the real floor's
                // parent is cast to ProximiioPlace to ask for the path.
                ProximiioPlace place = (ProximiioPlace) realFloor.getParent();
                if (place != null) {
                    String floorFrom = realFloor.getID();

                    ProximiioPathfindingResult pathInfo = place.getPath(lastLocation.getLatitude(),
                            lastLocation.getLongitude(), latitude, longitude, floorFrom, floorID);
                    if (pathInfo != null) {
                        // Create path. Add arrows if stairs used.
                        ArrayList<LatLng> polyline = new ArrayList<>(pathInfo.getPath().size());
                        // Nodes are grouped into one polyline per run on the same floor. Trace:
                        // nodes a, b on F1 then c, d on F2; at c, an arrow goes at b on F1 and at
                        // c on F2, polyline [a, b] is stored under F1 and cleared, and after the
                        // loop [c, d] is stored under F2.
                        String lastFloorID = null;
                        // Coordinates of the previous node, which at a floor change is the last
                        // point on the floor being left.
                        double foreignLat = 0;
                        double foreignLon = 0;
                        for (ProximiioPathfindingNode node : pathInfo.getPath()) {
                            if (lastFloorID != null && !lastFloorID.equals(node.getFloorID())) {
                                // Create new polyline.
                                // Add arrow images if stairs used.

                                addPathImage(lastFloorID, foreignLat, foreignLon, node.getFloorID());
                                // A second arrow at the first node on the new floor, comparing
                                // floors in the opposite direction.
                                addPathImage(node.getFloorID(), node.getLat(), node.getLon(), lastFloorID);

                                // The finished run is stored under the floor it was on before the
                                // list is reused for the next floor.
                                addPathPolyline(lastFloorID, polyline);
                                polyline.clear();
                            }

                            lastFloorID = node.getFloorID();
                            foreignLat = node.getLat();
                            foreignLon = node.getLon();

                            polyline.add(new LatLng(node.getLat(), node.getLon()));
                        }

                        // The remaining, or if no stairs, one and only polyline.
                        if (polyline.size() > 1 && lastFloorID != null) {
                            // The trailing run is drawn only with at least two points, so a route
                            // ending right after a floor change gets no one-point line there.
                            addPathPolyline(lastFloorID, polyline);
                        }

                        // Stored only after drawing, so deletePathfinding finds the objects to
                        // remove.
                        this.pathInfo = pathInfo;
                        // Hides segments and arrows for every floor other than the displayed one.
                        updatePathfindingFloor(currentFloor.getID());
                    }
                }
            }
        }
    }

    /**
     * Non-clickable polyline at z-index 3: above geofence areas (1) and heat map circles (2),
     * below route arrows (4) and the floor indicator (5).
     */
    private void addPathPolyline(String floorID, ArrayList<LatLng> polyline) {
        path.put(floorID, map.addPolyline(new PolylineOptions()
                .addAll(polyline)
                .zIndex(3)
                .clickable(false)
                .color(pathColor)
                .width(pathWidth)));
    }

    /**
     * Draws a 1-meter arrow overlay on startFloorID's floor at the given point. The icon comes
     * from comparing the two floors, looked up by ID in the sibling list: negative gives
     * arrow_up_black, positive arrow_down_black, zero arrow_up_down.
     */
    private void addPathImage(String startFloorID, double latitude, double longitude,
                              String endFloorID) {
        // The per-floor list is created on first use.
        ArrayList<GroundOverlay> floorImages = pathImages.get(startFloorID);
        if (floorImages == null) {
            floorImages = new ArrayList<>();
            pathImages.put(startFloorID, floorImages);
        }

        ProximiioFloor start = null;
        ProximiioFloor end = null;
        ProximiioFloor.Comparator comparator = new ProximiioFloor.Comparator();
        for (ProximiioFloor floor : currentFloors) {
            if (floor.getID().equals(startFloorID)) {
                start = floor;
            } else if (floor.getID().equals(endFloorID)) {
                end = floor;
            }
        }

        int resID;
        int direction = comparator.compare(start, end);
        if (direction < 0) {
            resID = R.drawable.arrow_up_black;
        } else if (direction > 0) {
            resID = R.drawable.arrow_down_black;
        } else {
            resID = R.drawable.arrow_up_down;
        }

        floorImages.add(map.addGroundOverlay(new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromResource(resID))
                .zIndex(4f)
                .position(new LatLng(latitude, longitude), 1f)));
    }

    /**
     * Removes every route polyline and arrow and forgets the route; with no route stored it does
     * nothing.
     */
    private void deletePathfinding() {
        if (pathInfo != null) {
            pathInfo = null;
            for (Polyline polyline : path.values()) {
                polyline.remove();
            }
            path.clear();
            for (ArrayList<GroundOverlay> overlays : pathImages.values()) {
                for (GroundOverlay image : overlays) {
                    image.remove();
                }
            }
            pathImages.clear();
        }
    }

    /**
     * Requires positioning on. Turning the my-location layer on throws SecurityException without
     * location permission; then neither the sensor registration nor the flag happens, and
     * setPosition retries on the next fix.
     */
    private void tryEnableLocation() {
        if (positioning && !locationEnabled) {
            try {
                map.setMyLocationEnabled(true);
                if (autoRotateAndFollow) {
                    sensorManager.registerListener(this, sensor, HEADING_UPDATE_RATE);
                }
                locationEnabled = true;
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * The flag is cleared even if disabling threw, so a later tryEnableLocation tries again.
     */
    private void tryDisableLocation() {
        if (locationEnabled) {
            try {
                map.setMyLocationEnabled(false);
            } catch (SecurityException e) {
            }
            locationEnabled = false;
        }
    }

    /**
     * Handles each fix from the API while positioning is on: builds a Location, fixes up accuracy,
     * adds the heading, moves the camera, records the heat map, pushes the fix to the location
     * layer, checks route completion and moves the floor indicator.
     */
    private void setPosition(double latitude, double longitude, double accuracy) {
        if (positioning) {
            if (!locationEnabled) {
                tryEnableLocation();
            }

            Location location = new Location("Proximiio");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // A negative or infinite accuracy reuses the last usable one; example: 3.0 then -1
            // gives 3.0 for both fixes.
            if (Double.isInfinite(accuracy) || accuracy < 0) {
                accuracy = previousAccuracy;
            } else {
                previousAccuracy = (float)accuracy;
            }
            location.setAccuracy((float) accuracy);

            // Get declination to true north.
            GeomagneticField field = new GeomagneticField((float) latitude, (float) longitude, 0,
                    System.currentTimeMillis());
            // Declination in degrees, positive east, computed at altitude 0 for the fix position
            // and the current time.
            declination = field.getDeclination();
            if (autoRotateAndFollow) {
                location.setBearing(getBearing());
            }

            lastLocation = location;

            LatLng latLng = new LatLng(latitude, longitude);
            // The first fix jumps and zooms; later fixes rotate the camera with auto-rotate on,
            // which also resumes following after a gesture, or pan when following is wanted and
            // not interrupted.
            if (!zoomed) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, initialPositioningZoom));
                zoomed = true;
            } else if (autoRotateAndFollow) {
                followingPositioning = true;
                lastUpdate = System.nanoTime();
                updateCameraBearing();
            } else if (followPositioning && followingPositioning) {
                map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }

            // The circle is drawn at the previous fix, not this one, and only when the position
            // changed; on the first fix heatMapPosition is null so nothing is drawn.
            if (showHeatMap && heatMapPosition != null && (heatMapPosition.latitude != latitude
                    || heatMapPosition.longitude != longitude)) {
                String floorID = null;
                if (realFloor != null) {
                    floorID = realFloor.getID();
                }
                // Radius is the current accuracy in meters but at least 1.5: accuracy 0.8 gives
                // 1.5, 4.2 gives 4.2. Circles on another floor than the displayed one start
                // hidden.
                heatMapEntries.put(map.addCircle(new CircleOptions()
                        .center(heatMapPosition)
                        .fillColor(heatMapColor)
                        .strokeColor(Color.TRANSPARENT)
                        .strokeWidth(0f)
                        .radius(Math.max(previousAccuracy, 1.5f))
                        .zIndex(2f)
                        .visible(testHeatMapEntry(floorID))), floorID);
                // At most one circle is added per fix, so removing the single oldest keeps the
                // cap: with a cap of 25 the 26th insertion removes the first.
                if (heatMapEntries.size() > maxHeatMapEntries) {
                    Iterator<Circle> circleIter = heatMapEntries.keySet().iterator();
                    Circle extra = circleIter.next();
                    heatMapEntries.remove(extra);
                    extra.remove();
                }
            }
            heatMapPosition = latLng;

            // The layer gets the fix only after it was enabled and the map has activated the
            // location source.
            if (locationListener != null && locationEnabled) {
                locationListener.onLocationChanged(lastLocation);
            }

            // isFinished gets the fix, pathEndDistance and the device floor ID; when it returns
            // true the route is removed.
            if (pathInfo != null && pathInfo.isFinished(latitude, longitude, pathEndDistance,
                    realFloor != null ? realFloor.getID() : null)) {
                deletePathfinding();
            }

            // The indicator follows each fix; if floors already differ but no arrow exists because
            // there was no fix when the status changed, it is created now.
            if (floorIndicator != null) {
                floorIndicator.setPosition(latLng);
            } else if (floorIndicatorStatus != 0) {
                createFloorIndicator();
            }
        }
    }

    /**
     * Switches the displayed floor: rebuilds markers, refilters heat map circles, updates
     * indicator and floor plan, rebuilds the sibling list when needed, shows the floor's route
     * segment and notifies the listener. With updateCurrentFloor false, as from floorUp and
     * floorDown, the caller's currentFloorIndex is kept.
     */
    private void setFloor(@Nullable ProximiioFloor floor, boolean updateCurrentFloor) {
        currentFloor = floor;
        // Objects queued for the old floor are dropped; createAllMarkers queues again those that
        // pass for the new floor.
        markerQueue.clear();
        deleteAllMarkers();
        createAllMarkers();
        updateHeatMapFloor();
        updateFloorIndicator();
        // A floor known to have no plan removes the old image; otherwise a new image is requested
        // and replaces the old one when loaded.
        if (floor != null && showFloorPlan && !floor.hasFloorPlan()) {
            deleteFloorPlan();
        } else {
            createFloorPlan();
        }

        if (floor != null) {
            // Entering a floor under another parent rebuilds the sibling list from that parent's
            // children, so the index must be recomputed.
            if (!currentFloors.contains(floor) && floor.getParent() != null) {
                currentFloors.clear();
                for (ProximiioNetworkObject proximiioNetworkObject : floor.getParent().getChildren()) {
                    currentFloors.add((ProximiioFloor) proximiioNetworkObject);
                }
                Collections.sort(currentFloors, new ProximiioFloor.Comparator());

                updateCurrentFloor = true;
            }

            if (updateCurrentFloor && currentFloors.contains(floor)) {
                currentFloorIndex = currentFloors.indexOf(floor);
            }

            updatePathfindingFloor(floor.getID());
        } else {
            // With no displayed floor the sibling list is empty, so floorUp and floorDown do
            // nothing.
            currentFloors.clear();
        }

        if (listener != null) {
            listener.changedFloor(floor);
        }
    }

    /**
     * Resorts the siblings after an add or update and finds the displayed floor's index again.
     */
    private void updateFloors() {
        Collections.sort(currentFloors, new ProximiioFloor.Comparator());
        if (currentFloor != null) {
            currentFloorIndex = currentFloors.indexOf(currentFloor);
            if (realFloor != null) {
                updateFloorIndicator();
            }
        }
    }

    /**
     * Only entries keyed by the given floor ID stay visible.
     */
    private void updatePathfindingFloor(String currentFloorID) {
        for (Map.Entry<String, Polyline> entry : path.entrySet()) {
            entry.getValue().setVisible(entry.getKey().equals(currentFloorID));
        }
        for (Map.Entry<String, ArrayList<GroundOverlay>> entry : pathImages.entrySet()) {
            for (GroundOverlay image : entry.getValue()) {
                image.setVisible(entry.getKey().equals(currentFloorID));
            }
        }
    }

    private void updateHeatMapFloor() {
        for (Map.Entry<Circle, String> entry : heatMapEntries.entrySet()) {
            entry.getKey().setVisible(testHeatMapEntry(entry.getValue()));
        }
    }

    /**
     * Everything is visible when no floor is displayed; otherwise only circles recorded on that
     * floor ID, so circles recorded without a floor stay hidden.
     */
    private boolean testHeatMapEntry(@Nullable String floorID) {
        return currentFloor == null || currentFloor.getID().equals(floorID);
    }

    /**
     * Needs both floors known and the device floor among the siblings. The arrow is rebuilt only
     * when the sign of the comparison changes: 0 to -1 creates one, -1 to -1 keeps it, -1 to 1
     * replaces it, and any value to 0 removes it.
     */
    private void updateFloorIndicator() {
        if (realFloor == null || currentFloor == null || !currentFloors.contains(realFloor)) {
            return;
        }

        ProximiioFloor.Comparator comparator = new ProximiioFloor.Comparator();
        int direction = comparator.compare(realFloor, currentFloor);
        int previousFloorStatus = floorIndicatorStatus;
        floorIndicatorStatus = direction;

        if (direction < 0 && previousFloorStatus >= 0) {
            deleteFloorIndicator();
            createFloorIndicator();
        } else if (direction > 0 && previousFloorStatus <= 0) {
            deleteFloorIndicator();
            createFloorIndicator();
        } else if (direction == 0) {
            deleteFloorIndicator();
        }
    }

    /**
     * Applies currentFloorIndex after floorUp or floorDown. An index past either end is clamped
     * back and the floor stays as it is: with three floors at index 2, floorUp makes 3, which is
     * reset to 2.
     */
    private void setFloorFromIndex() {
        if (currentFloor == null || currentFloor.getParent() == null) {
            return;
        }
        if (currentFloorIndex < 0) {
            currentFloorIndex = 0;
        } else if (currentFloorIndex > currentFloors.size() - 1) {
            currentFloorIndex = currentFloors.size() - 1;
        } else {
            setFloor(currentFloors.get(currentFloorIndex), false);
        }
    }

    /**
     * Needs positioning, a fix and the option. A positive status uses arrow_up_black anchored at
     * its bottom edge so it sits above the point; otherwise arrow_down_black anchored at its top
     * edge so it hangs below.
     */
    private void createFloorIndicator() {
        if (positioning && lastLocation != null && showFloorIndicator) {
            floorIndicator = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(floorIndicatorStatus > 0 ? R.drawable.arrow_up_black : R.drawable.arrow_down_black))
                    .anchor(0.5f, floorIndicatorStatus > 0 ? 1.0f : 0.0f)
                    .position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                    .zIndex(5));
        }
    }

    private void deleteFloorIndicator() {
        if (floorIndicator != null) {
            floorIndicator.remove();
            floorIndicator = null;
        }
    }

    /**
     * Re-tests every stored input and geofence against the displayed floor and ID filters, then
     * clusters once.
     */
    private void createAllMarkers() {
        markerQueue.clear();
        createTypeMarkers(showInputMarkers, inputs);
        createTypeMarkers(showGeofenceMarkers, geofences);
        if (clusterManager != null) {
            clusterManager.cluster();
        }
    }

    /**
     * Without a cluster manager the only marker state is the queue, so clearing it is enough.
     */
    private void deleteAllMarkers() {
        if (clusterManager != null) {
            deleteTypeMarkers(ProximiioNetworkObject.ObjectType.INPUTS, currentInputs);
            deleteTypeMarkers(ProximiioNetworkObject.ObjectType.GEOFENCES, currentGeofences);
            clusterManager.cluster();
        } else {
            markerQueue.clear();
        }
    }

    /**
     * Marks a batch so itemToMap skips per-item clustering; the caller clusters after.
     */
    private void createTypeMarkers(boolean shouldCreate, ArrayList<? extends ProximiioNetworkObject> proximiioNetworkObjects) {
        if (shouldCreate) {
            clusterInit = true;
            for (ProximiioNetworkObject proximiioNetworkObject : proximiioNetworkObjects) {
                possibleEntry(proximiioNetworkObject);
            }
            clusterInit = false;
        }
    }

    /**
     * Queued inputs are dropped before re-testing so the queue matches the current filters and
     * floor.
     */
    private void createInputMarkers() {
        removeFromQueue(ProximiioNetworkObject.ObjectType.INPUTS);
        createTypeMarkers(showInputMarkers, inputs);
        if (clusterManager != null) {
            clusterManager.cluster();
        }
    }

    private void createGeofenceMarkers() {
        removeFromQueue(ProximiioNetworkObject.ObjectType.GEOFENCES);
        createTypeMarkers(showGeofenceMarkers, geofences);
        if (clusterManager != null) {
            clusterManager.cluster();
        }
    }

    /**
     * Removes every tracked item of one type from the cluster manager, and for geofences also
     * their toggled areas; without a manager it drops only queued objects of that type.
     */
    private void deleteTypeMarkers(ProximiioNetworkObject.ObjectType objectType, HashMap<String, ProximiioMapItem> markers) {
        if (clusterManager != null) {
            for (Map.Entry<String, ProximiioMapItem> marker : markers.entrySet()) {
                clusterManager.removeItem(marker.getValue());
            }
            markers.clear();

            if (objectType == ProximiioNetworkObject.ObjectType.GEOFENCES) {
                deleteGeofencesShown();
            }
        } else {
            removeFromQueue(objectType);
        }
    }

    private void deleteGeofencesShown() {
        for (Circle circle : geofencesShown.values()) {
            circle.remove();
        }
        for (Polygon polygon : polygonsShown.values()) {
            polygon.remove();
        }
        geofencesShown.clear();
        polygonsShown.clear();
    }

    private void deleteInputMarkers() {
        deleteTypeMarkers(ProximiioNetworkObject.ObjectType.INPUTS, currentInputs);
        if (clusterManager != null) {
            clusterManager.cluster();
        }
    }

    private void deleteGeofenceMarkers() {
        deleteTypeMarkers(ProximiioNetworkObject.ObjectType.GEOFENCES, currentGeofences);
        if (clusterManager != null) {
            clusterManager.cluster();
        }
    }

    /**
     * Iterator.remove allows removal while iterating over the set.
     */
    private void removeFromQueue(ProximiioNetworkObject.ObjectType objectType) {
        Iterator<ProximiioNetworkObject> markerIterator = markerQueue.iterator();
        while (markerIterator.hasNext()) {
            if (markerIterator.next().getType() == objectType) {
                markerIterator.remove();
            }
        }
    }

    private void possibleEntry(ProximiioNetworkObject proximiioNetworkObject) {
        if (testEntry(proximiioNetworkObject)) {
            addEntry(proximiioNetworkObject);
        }
    }

    /**
     * Passes when the ID passes both lists and either no floor is displayed or the object's
     * getParents(2)[1] is the displayed floor object, compared by identity.
     */
    private boolean testEntry(ProximiioNetworkObject proximiioNetworkObject) {
        if (passInclude(proximiioNetworkObject.getID()) && passExclude(proximiioNetworkObject.getID())) {
            if (currentFloor == null) {
                return true;
            }
            return proximiioNetworkObject.getParents(2)[1] == currentFloor;
        } else {
            return false;
        }
    }

    private boolean passInclude(String id) {
        return passCheck(id, includeMarkers, true);
    }

    private boolean passExclude(String id) {
        return passCheck(id, excludeMarkers, false);
    }

    /**
     * expected is true for the include list and false for the exclude list: a listed ID returns
     * expected, an unlisted one the opposite, a null list passes every ID. Example: include
     * {"a","b"} passes "b" and rejects "c"; exclude {"a"} rejects "a".
     */
    private boolean passCheck(String id, @Nullable String[] array, boolean expected) {
        if (array != null) {
            for (String currentID : array) {
                if (id.equals(currentID)) {
                    return expected;
                }
            }
            return !expected;
        }
        return true;
    }

    /**
     * The show option for the object's type is checked again here, since queued objects are added
     * later by setClusterManager without going through the callers' checks.
     */
    private void addEntry(ProximiioNetworkObject proximiioNetworkObject) {
        if (proximiioNetworkObject.getType() == ProximiioNetworkObject.ObjectType.INPUTS) {
            if (showInputMarkers) {
                inputToMap((ProximiioInput) proximiioNetworkObject);
            }
        } else if (proximiioNetworkObject.getType() == ProximiioNetworkObject.ObjectType.GEOFENCES) {
            if (showGeofenceMarkers) {
                geofenceToMap((ProximiioGeofence) proximiioNetworkObject);
            }
        }
    }

    /**
     * With a manager the input gets a map item keyed by its ID; without one it waits in the queue.
     */
    private void inputToMap(ProximiioInput input) {
        if (clusterManager != null) {
            ProximiioMapItem mapItem = new ProximiioMapItem(input.getLat(), input.getLon(),
                    input.getName());
            currentInputs.put(input.getID(), mapItem);
            itemToMap(mapItem);
        } else {
            markerQueue.add(input);
        }
    }

    /**
     * A geofence with a polygon becomes a polygon item, otherwise a circle item with its radius.
     */
    private void geofenceToMap(ProximiioGeofence geofence) {
        if (clusterManager != null) {
            ProximiioMapItem mapItem;
            if (geofence.getPolygon() != null) {
                mapItem = new ProximiioMapItem(geofence.getLat(), geofence.getLon(),
                        geofence.getPolygon(), geofence.getName());
            } else {
                mapItem = new ProximiioMapItem(geofence.getLat(), geofence.getLon(),
                        geofence.getRadius(), geofence.getName());
            }
            currentGeofences.put(geofence.getID(), mapItem);
            itemToMap(mapItem);
        } else {
            markerQueue.add(geofence);
        }
    }

    /**
     * Reclusters after each addition except inside a batch.
     */
    private void itemToMap(ProximiioMapItem mapItem) {
        if (clusterManager != null) {
            clusterManager.addItem(mapItem);
            if (!clusterInit) {
                clusterManager.cluster();
            }
        }
    }

    /**
     * Runs once: builds the manager and renderer with the marker colors and cluster state,
     * installs the click handler that toggles geofence areas, then drains the queue as one batch.
     */
    private void setClusterManager(@NonNull ProximiioApplication application) {
        if (clusterManager == null && clusterRenderer == null) {
            clusterManager = new ClusterManager<>(context, map);
            clusterRenderer = new ProximiioMapRenderer(context, map, clusterManager, application, inputMarkerColor, geofenceMarkerColor, clusterMarkers);
            clusterManager.setRenderer(clusterRenderer);
            clusterRenderer.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ProximiioMapItem>() {
                @Override
                public boolean onClusterItemClick(ProximiioMapItem item) {
                    // Toggle the geofence area on the map.
                    switch (item.getType()) {
                        // Clicking a geofence marker toggles its area: removing the item from the
                        // shown map returns an existing shape, which is then erased, or null, in
                        // which case the shape is drawn and stored.
                        case GEOFENCES:
                            if (item.getPolygon() != null) {
                                Polygon polygon = polygonsShown.remove(item);
                                if (polygon == null) {
                                    // geodesic false draws straight edges in the map projection.
                                    polygonsShown.put(item, map.addPolygon(new PolygonOptions()
                                            .fillColor(geofenceMarkerAreaColor)
                                            .addAll(item.getPolygon())
                                            .strokeColor(Color.TRANSPARENT)
                                            .strokeWidth(0f)
                                            .zIndex(1f)
                                            .geodesic(false)));
                                } else {
                                    polygon.remove();
                                }
                            } else {
                                Circle circle = geofencesShown.remove(item);
                                if (circle == null) {
                                    geofencesShown.put(item, map.addCircle(new CircleOptions()
                                            .center(item.getPosition())
                                            .radius(item.getRadius())
                                            .fillColor(geofenceMarkerAreaColor)
                                            .strokeColor(Color.TRANSPARENT)
                                            .strokeWidth(0f)
                                            .zIndex(1f)));
                                } else {
                                    circle.remove();
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // false so default behavior of marker click.
                    return false;
                }
            });

            // Render any stored items.
            if (!markerQueue.isEmpty()) {
                // The batch flag keeps addEntry from clustering per item; one cluster call follows
                // the loop.
                clusterInit = true;
                for (ProximiioNetworkObject proximiioNetworkObject : markerQueue) {
                    addEntry(proximiioNetworkObject);
                }
                clusterManager.cluster();
                // The manager now exists, so addEntry added items directly and the queue can be
                // emptied.
                markerQueue.clear();
                clusterInit = false;
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // Lets the cluster manager recompute clusters after camera moves; ignored before it
        // exists.
        if (clusterManager != null) {
            clusterManager.onCameraIdle();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Without a manager returns false so the map applies its default marker click behaviour.
        return clusterManager != null && clusterManager.onMarkerClick(marker);
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Only gestures stop following; camera moves made by this class do not.
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            followingPositioning = false;
        }
    }

    /**
     * Stores the azimuth of each rotation vector reading in the ring buffer, averages the samples
     * circularly, and at the throttled rate rotates the camera and updates the fix's bearing.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // A 4x4 matrix, a size both getRotationMatrixFromVector and getOrientation accept.
        float[] rotationMatrix = new float[16];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);

        float[] orientations = new float[3];
        SensorManager.getOrientation(rotationMatrix, orientations);

        // Element 0 of getOrientation's output is the azimuth in radians, between -π and π.
        angles[angleIndex] = orientations[0];

        if (angleIndex == angles.length - 1) {
            angleIndex = 0;
            anglesFull = true;
        } else {
            angleIndex++;
        }
        int length = anglesFull ? angles.length : angleIndex + 1;

        double mean;
        if (length == 1) {
            mean = angles[0];
        } else {
            // Circular mean.
            double sum1 = 0;
            double sum2 = 0;
            // Averaging sines and cosines keeps angles on either side of ±π together: 3.1 and -3.1
            // give a sine sum near 0 and a cosine sum near -2, so atan2 returns about π instead of
            // the arithmetic mean 0.
            for (int i = 0; i < length; i++) {
                double angle = angles[i];
                sum1 += Math.sin(angle);
                sum2 += Math.cos(angle);
            }
            mean = Math.atan2(sum1, sum2);
        }

        final long time = System.nanoTime();
        // Convert to degrees.
        lastMean = Math.toDegrees(mean);

        // Needs a fix and more than MIN_MAP_UPDATE_RATE whole seconds since the last update,
        // whether that came from here or from setPosition.
        if (map != null && lastLocation != null && (time - lastUpdate) / 1000000000L > MIN_MAP_UPDATE_RATE) {
            lastUpdate = time;
            updateCameraBearing();
            // Update location and notify if enabled.
            lastLocation.setBearing(getBearing());
            // The updated bearing reaches the location layer only after the map has activated the
            // location source.
            if (locationListener != null) {
                locationListener.onLocationChanged(lastLocation);
            }
        }
    }

    /**
     * Degrees: mean magnetic azimuth plus declination, not wrapped to 0..360; example 90 + 3.5
     * gives 93.5.
     */
    private float getBearing() {
        return (float)(lastMean + declination);
    }

    /**
     * Keeps the current zoom and tilt, moves the target to the last fix and sets the heading.
     */
    private void updateCameraBearing() {
        if (lastLocation != null) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(map.getCameraPosition())
                    .target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                    .bearing(getBearing()).build()));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Removes every heat map circle from the map and forgets them.
     */
    private void deleteHeatMap() {
        for (Circle circle : heatMapEntries.keySet()) {
            circle.remove();
        }

        heatMapEntries.clear();
    }

    private void deleteFloorPlan() {
        if (floorPlan != null) {
            floorPlan.remove();
        }
    }

    /**
     * Undoes positioning: the next session zooms again, the sensor and location layer turn off,
     * and heat map, indicator and route are removed.
     */
    private void disablePositioning() {
        zoomed = false;
        if (autoRotateAndFollow) {
            sensorManager.unregisterListener(this);
        }
        tryDisableLocation();
        deleteHeatMap();
        deleteFloorIndicator();
        deletePathfinding();
    }

    /**
     * The request is asynchronous; imageCallback places or retries the image.
     */
    private void createFloorPlan() {
        if (currentFloor != null && showFloorPlan && currentFloor.hasFloorPlan()) {
            currentFloor.requestFloorPlanImage(context, imageCallback);
        }
    }

    /**
     * Moves one step up the sibling list as sorted by ProximiioFloor.Comparator; needs at least
     * two floors.
     */
    public void floorUp() {
        if (currentFloors.size() > 1) {
            currentFloorIndex++;
            setFloorFromIndex();
        }
    }

    /**
     * Moves one step down the sibling list; needs at least two floors.
     */
    public void floorDown() {
        if (currentFloors.size() > 1) {
            currentFloorIndex--;
            setFloorFromIndex();
        }
    }

    /**
     * Forces a new route, replacing any existing one, unlike a map tap which only toggles.
     */
    public void pathfindingTo(double latitude, double longitude, @Nullable String floorID) {
        pathfindingTo(latitude, longitude, floorID, true);
    }

    public boolean isAutoRotateAndFollow() {
        return autoRotateAndFollow;
    }

    public boolean isPositioning() {
        return positioning;
    }

    public boolean isShowFloorPlan() {
        return showFloorPlan;
    }

    public boolean isShowInputMarkers() {
        return showInputMarkers;
    }

    public boolean isShowGeofenceMarkers() {
        return showGeofenceMarkers;
    }

    public boolean isShowHeatMap() {
        return showHeatMap;
    }

    public boolean isShowFloorIndicator() {
        return showFloorIndicator;
    }

    public boolean isPathfinding() {
        return pathfinding;
    }

    public boolean isFollowPositioning() {
        return followPositioning;
    }

    @Nullable
    public String getFloorID() {
        return floorID;
    }

    public int getMaxHeatMapEntries() {
        return maxHeatMapEntries;
    }

    public int getPathWidth() {
        return pathWidth;
    }

    public double getPathEndDistance() {
        return pathEndDistance;
    }

    public ClusterState getClusterMarkers() {
        return clusterMarkers;
    }

    public int getPathColor() {
        return pathColor;
    }

    public int getHeatMapColor() {
        return heatMapColor;
    }

    public float getInputMarkerColor() {
        return inputMarkerColor;
    }

    public float getGeofenceMarkerColor() {
        return geofenceMarkerColor;
    }

    public int getGeofenceMarkerAreaColor() {
        return geofenceMarkerAreaColor;
    }

    public float getInitialPositioningZoom() {
        return initialPositioningZoom;
    }

    @Nullable
    public Listener getListener() {
        return listener;
    }

    @Nullable
    public String[] getIncludeMarkers() {
        return includeMarkers;
    }

    @Nullable
    public String[] getExcludeMarkers() {
        return excludeMarkers;
    }

    /**
     * Registers or unregisters the sensor only on a transition; the flag stays false without a
     * sensor.
     */
    public void setAutoRotateAndFollow(boolean autoRotateAndFollow) {
        boolean previousAutoRotateAndFollow = this.autoRotateAndFollow;
        this.autoRotateAndFollow = autoRotateAndFollow && sensor != null;
        if (!previousAutoRotateAndFollow && this.autoRotateAndFollow) {
            sensorManager.registerListener(this, sensor, HEADING_UPDATE_RATE);
        } else if (previousAutoRotateAndFollow && !this.autoRotateAndFollow) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Enabling installs a LocationSource whose activate and deactivate set and clear
     * locationListener; disabling removes the location layer, heat map, indicator and route.
     */
    public void setPositioning(boolean positioning) {
        boolean previousPositioning = this.positioning;
        this.positioning = positioning;
        if (this.positioning && !previousPositioning) {
            tryEnableLocation();
            map.setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    locationListener = onLocationChangedListener;
                }

                @Override
                public void deactivate() {
                    locationListener = null;
                }
            });
        } else if (!this.positioning && previousPositioning) {
            disablePositioning();
        }
    }

    /**
     * Enabling requests the displayed floor's plan; disabling removes the current image.
     */
    public void setShowFloorPlan(boolean showFloorPlan) {
        boolean previousShowFloorPlan = this.showFloorPlan;
        this.showFloorPlan = showFloorPlan;
        if (this.showFloorPlan && !previousShowFloorPlan) {
            createFloorPlan();
        } else if (!this.showFloorPlan && previousShowFloorPlan) {
            deleteFloorPlan();
        }
    }

    /**
     * Clearing a fixed floor returns to the device's floor. A new ID is searched among known
     * floors; if none matches, the view shows everything unfiltered with a null floor until
     * addedFloor brings a floor with that ID.
     */
    public void setFloorID(@Nullable String floorID) {
        String previousFloorID = this.floorID;
        this.floorID = floorID;
        if (this.floorID == null && previousFloorID != null) {
            setFloor(realFloor, true);
        } else if (this.floorID != null && (previousFloorID == null
                || !this.floorID.equals(previousFloorID))) {
            for (ProximiioFloor floor : floors) {
                if (floor.getID().equals(this.floorID)) {
                    setFloor(floor, true);
                    return;
                }
            }

            setFloor(null, true);
        }
    }

    /**
     * Enabling re-tests stored inputs; disabling removes their markers or queued entries.
     */
    public void setShowInputMarkers(boolean showInputMarkers) {
        boolean previousShowInputMarkers = this.showInputMarkers;
        this.showInputMarkers = showInputMarkers;
        if (this.showInputMarkers && !previousShowInputMarkers) {
            createInputMarkers();
        } else if (!this.showInputMarkers && previousShowInputMarkers) {
            deleteInputMarkers();
        }
    }

    /**
     * Enabling re-tests stored geofences; disabling removes their markers, areas or queued
     * entries.
     */
    public void setShowGeofenceMarkers(boolean showGeofenceMarkers) {
        boolean previousShowGeofenceMarkers = this.showGeofenceMarkers;
        this.showGeofenceMarkers = showGeofenceMarkers;
        if (this.showGeofenceMarkers && !previousShowGeofenceMarkers) {
            createGeofenceMarkers();
        } else if (!this.showGeofenceMarkers && previousShowGeofenceMarkers) {
            deleteGeofenceMarkers();
        }
    }

    /**
     * Turning on affects only later fixes; turning off removes all circles.
     */
    public void setShowPositionHeatMap(boolean showHeatMap) {
        boolean previousShowHeatMap = this.showHeatMap;
        this.showHeatMap = showHeatMap;
        if (!this.showHeatMap && previousShowHeatMap) {
            deleteHeatMap();
        }
    }

    /**
     * Turning on draws nothing at once; the arrow appears on the next floor change or fix.
     */
    public void setShowFloorIndicator(boolean showFloorIndicator) {
        boolean previousShowFloorIndicator = this.showFloorIndicator;
        this.showFloorIndicator = showFloorIndicator;
        if (!this.showFloorIndicator && previousShowFloorIndicator) {
            deleteFloorIndicator();
        }
    }

    public void setPathfinding(boolean pathfinding) {
        boolean previousPathfinding = this.pathfinding;
        this.pathfinding = pathfinding;
        if (!this.pathfinding && previousPathfinding) {
            deletePathfinding();
        }
    }

    /**
     * Also resets the runtime flag, so enabling resumes following even after a gesture.
     */
    public void setFollowPositioning(boolean followPositioning) {
        this.followPositioning = followPositioning;
        this.followingPositioning = followPositioning;
    }

    /**
     * Trims oldest first, in insertion order, until within the new cap: going from 25 circles to a
     * cap of 10 removes the 15 oldest.
     */
    public void setMaxHeatMapEntries(int maxHeatMapEntries) {
        this.maxHeatMapEntries = maxHeatMapEntries;
        if (heatMapEntries.size() > maxHeatMapEntries) {
            Iterator<Circle> circleIter = heatMapEntries.keySet().iterator();
            while (heatMapEntries.size() > maxHeatMapEntries && circleIter.hasNext()) {
                Circle extra = circleIter.next();
                circleIter.remove();
                extra.remove();
            }
        }
    }

    /**
     * Applies to existing route polylines; arrow overlays keep their size.
     */
    public void setPathWidth(int pathWidth) {
        int previousPathWidth = this.pathWidth;
        this.pathWidth = pathWidth;
        if (previousPathWidth != this.pathWidth) {
            for (Polyline polyline : path.values()) {
                polyline.setWidth(pathWidth);
            }
        }
    }

    public void setPathEndDistance(double pathEndDistance) {
        this.pathEndDistance = pathEndDistance;
    }

    /**
     * With a renderer the new state is applied and markers reclustered; before that the stored
     * value is used when the renderer is created.
     */
    public void setClusterMarkers(ClusterState clusterMarkers) {
        ClusterState previousClusterMarkers = this.clusterMarkers;
        this.clusterMarkers = clusterMarkers;
        if (clusterRenderer != null && this.clusterMarkers != previousClusterMarkers) {
            clusterRenderer.setClusterState(this.clusterMarkers);
            if (clusterManager != null) {
                clusterManager.cluster();
            }
        }
    }

    public void setPathColor(int pathColor) {
        int previousPathColor = this.pathColor;
        this.pathColor = pathColor;
        if (previousPathColor != this.pathColor) {
            for (Polyline polyline : path.values()) {
                polyline.setColor(pathColor);
            }
        }
    }

    public void setHeatMapColor(int heatMapColor) {
        int previousHeatMapColor = this.heatMapColor;
        this.heatMapColor = heatMapColor;
        if (this.heatMapColor != previousHeatMapColor) {
            for (Circle circle : heatMapEntries.keySet()) {
                circle.setFillColor(heatMapColor);
            }
        }
    }

    /**
     * Updates the renderer's color and recolors input markers it has already drawn.
     */
    public void setInputMarkerColor(float inputMarkerColor) {
        float previousInputMarkerColor = this.inputMarkerColor;
        this.inputMarkerColor = inputMarkerColor;
        if (clusterRenderer != null && previousInputMarkerColor != this.inputMarkerColor) {
            clusterRenderer.setInputColor(inputMarkerColor);
            for (ProximiioMapItem item : currentInputs.values()) {
                Marker marker = clusterRenderer.getMarker(item);
                if (marker != null) {
                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(inputMarkerColor));
                }
            }
        }
    }

    public void setGeofenceMarkerColor(float geofenceMarkerColor) {
        float previousGeofenceMarkerColor = this.geofenceMarkerColor;
        this.geofenceMarkerColor = geofenceMarkerColor;
        if (clusterRenderer != null && previousGeofenceMarkerColor != this.geofenceMarkerColor) {
            clusterRenderer.setGeofenceColor(geofenceMarkerColor);
            for (ProximiioMapItem item : currentGeofences.values()) {
                Marker marker = clusterRenderer.getMarker(item);
                if (marker != null) {
                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(geofenceMarkerColor));
                }
            }
        }
    }

    /**
     * Recolors areas currently toggled on; later areas use the stored value.
     */
    public void setGeofenceMarkerAreaColor(int geofenceMarkerAreaColor) {
        int previousGeofenceMarkerAreaColor = this.geofenceMarkerAreaColor;
        this.geofenceMarkerAreaColor = geofenceMarkerAreaColor;
        if (previousGeofenceMarkerAreaColor != this.geofenceMarkerAreaColor) {
            for (Circle circle : geofencesShown.values()) {
                circle.setFillColor(geofenceMarkerAreaColor);
            }
            for (Polygon polygon : polygonsShown.values()) {
                polygon.setFillColor(geofenceMarkerAreaColor);
            }
        }
    }

    public void setInitialPositioningZoom(float initialPositioningZoom) {
        this.initialPositioningZoom = initialPositioningZoom;
    }

    /**
     * A new listener is told the displayed floor at once.
     */
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.changedFloor(currentFloor);
        }
    }

    /**
     * Replaces the filter and rebuilds every marker against it.
     */
    public void setIncludeMarkers(@Nullable String[] includeMarkers) {
        this.includeMarkers = includeMarkers;
        deleteAllMarkers();
        createAllMarkers();
    }

    public void setExcludeMarkers(@Nullable String[] excludeMarkers) {
        this.excludeMarkers = excludeMarkers;
        deleteAllMarkers();
        createAllMarkers();
    }

    /**
     * Stops the API first, then removes markers, floor plan and all positioning objects.
     */
    public void destroy() {
        proximiioAPI.destroy(false);
        deleteAllMarkers();
        deleteFloorPlan();
        disablePositioning();
    }

    /**
     * Re-registers the heading sensor when auto-rotate is on; paired with onPause.
     */
    public void onResume() {
        if (autoRotateAndFollow) {
            sensorManager.registerListener(this, sensor, HEADING_UPDATE_RATE);
        }
    }

    /**
     * Unregisters the heading sensor registered by onResume, tryEnableLocation or
     * setAutoRotateAndFollow.
     */
    public void onPause() {
        if (autoRotateAndFollow) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Passed to the renderer when it is created and through setClusterState when changed.
     */
    public enum ClusterState {
        NEVER_CLUSTER, ALWAYS_CLUSTER, USE_APPLICATION
    }

    /**
     * Collects options with the defaults below; build passes all of them to the private
     * constructor.
     */
    public static class Builder {
        private Context context;
        private GoogleMap googleMap;

        private boolean showFloorPlan;
        private boolean showInputMarkers;
        private boolean showGeofenceMarkers;
        private boolean showHeatMap;
        private boolean showFloorIndicator;
        private boolean pathfinding;
        private boolean positioning;
        private boolean followPositioning;
        private boolean autoRotateAndFollow;

        private int maxHeatMapEntries;
        private int pathWidth;
        private double pathEndDistance;
        private ClusterState clusterMarkers;
        private @Nullable String floorID;

        private int pathColor;
        private int heatMapColor;

        private float inputMarkerColor;
        private float geofenceMarkerColor;
        private int geofenceMarkerAreaColor;

        private float initialPositioningZoom;

        private @Nullable String[] includeMarkers;
        private @Nullable String[] excludeMarkers;

        private @Nullable Listener listener;

        /**
         * Every display feature defaults to on except auto-rotate, no fixed floor and no ID
         * filters.
         */
        public Builder(@NonNull Context context, @NonNull GoogleMap googleMap) {
            this.context = context;
            this.googleMap = googleMap;

            showFloorPlan = true;
            showInputMarkers = true;
            showGeofenceMarkers = true;
            showHeatMap = true;
            showFloorIndicator = true;
            pathfinding = true;
            positioning = true;
            followPositioning = true;
            autoRotateAndFollow = false;

            maxHeatMapEntries = 25;
            pathWidth = 5;
            pathEndDistance = 2;
            clusterMarkers = ClusterState.USE_APPLICATION;
            floorID = null;

            pathColor = Color.RED;
            // ARGB ints, as are pathColor and geofenceMarkerAreaColor, while marker colors below
            // are hues.
            heatMapColor = 0x0D0000FF;

            // Hue values in degrees for default marker icons.
            inputMarkerColor = BitmapDescriptorFactory.HUE_BLUE;
            geofenceMarkerColor = BitmapDescriptorFactory.HUE_RED;
            geofenceMarkerAreaColor = 0x33FF0000;

            initialPositioningZoom = 19.5f;

            includeMarkers = null;
            excludeMarkers = null;

            listener = null;
        }

        public Builder positioning(boolean positioning) {
            this.positioning = positioning;
            return this;
        }

        public Builder showFloorPlan(boolean showFloorPlan) {
            this.showFloorPlan = showFloorPlan;
            return this;
        }

        public Builder showInputMarkers(boolean showInputMarkers) {
            this.showInputMarkers = showInputMarkers;
            return this;
        }

        public Builder showGeofenceMarkers(boolean showGeofenceMarkers) {
            this.showGeofenceMarkers = showGeofenceMarkers;
            return this;
        }

        public Builder showPositionHeatMap(boolean showHeatMap) {
            this.showHeatMap = showHeatMap;
            return this;
        }

        public Builder showFloorIndicator(boolean showFloorIndicator) {
            this.showFloorIndicator = showFloorIndicator;
            return this;
        }

        public Builder pathfinding(boolean pathfinding) {
            this.pathfinding = pathfinding;
            return this;
        }

        public Builder followPositioning(boolean followPositioning) {
            this.followPositioning = followPositioning;
            return this;
        }

        public Builder autoRotateAndFollow(boolean autoRotateAndFollow) {
            this.autoRotateAndFollow = autoRotateAndFollow;
            return this;
        }

        public Builder heatMapEntries(int maxHeatMapEntries) {
            this.maxHeatMapEntries = maxHeatMapEntries;
            return this;
        }

        public Builder pathWidth(int pathWidth) {
            this.pathWidth = pathWidth;
            return this;
        }

        public Builder pathEndDistance(double pathEndDistance) {
            this.pathEndDistance = pathEndDistance;
            return this;
        }

        public Builder pathColor(int pathColor) {
            this.pathColor = pathColor;
            return this;
        }

        public Builder heatMapColor(int heatMapColor) {
            this.heatMapColor = heatMapColor;
            return this;
        }

        public Builder inputMarkerColor(float inputMarkerColor) {
            this.inputMarkerColor = inputMarkerColor;
            return this;
        }

        public Builder geofenceMarkerColor(float geofenceMarkerColor) {
            this.geofenceMarkerColor = geofenceMarkerColor;
            return this;
        }

        public Builder geofenceMarkerAreaColor(int geofenceMarkerAreaColor) {
            this.geofenceMarkerAreaColor = geofenceMarkerAreaColor;
            return this;
        }

        /**
         * Set clustering of markers. Only marker types that are shown are considered for
         * clustering.
         *
         * @param clusterMarkers
         *
         * @return Builder
         */
        public Builder clusterMarkers(ClusterState clusterMarkers) {
            this.clusterMarkers = clusterMarkers;
            return this;
        }

        public Builder floorID(@Nullable String floorID) {
            this.floorID = floorID;
            return this;
        }

        public Builder initialPositioningZoom(float initialPositioningZoom) {
            this.initialPositioningZoom = initialPositioningZoom;
            return this;
        }

        public Builder includeMarkers(@Nullable String[] includeMarkers) {
            this.includeMarkers = includeMarkers;
            return this;
        }

        public Builder excludeMarkers(@Nullable String[] excludeMarkers) {
            this.excludeMarkers = excludeMarkers;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Options are copied into the helper at this moment; later Builder calls do not affect it.
         */
        public ProximiioGoogleMapHelper build() {
            return new ProximiioGoogleMapHelper(context, googleMap, positioning, showFloorPlan,
                    showInputMarkers, showGeofenceMarkers, showHeatMap, showFloorIndicator,
                    pathfinding, followPositioning, autoRotateAndFollow, maxHeatMapEntries,
                    pathWidth, pathEndDistance, pathColor, heatMapColor, inputMarkerColor,
                    geofenceMarkerColor, geofenceMarkerAreaColor, clusterMarkers, floorID,
                    initialPositioningZoom, includeMarkers, excludeMarkers, listener);
        }
    }

    /**
     * Empty default so subclasses override only what they need; changedFloor runs on every
     * setFloor and once when a listener is set.
     */
    public static abstract class Listener {
        public void changedFloor(@Nullable ProximiioFloor floor) {

        }
    }
}
