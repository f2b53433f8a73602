package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Extension of {@link ProximiioNetworkObject}
 * that adds a level, an AlriRex floor plan ID and a floor plan image placed on the map by its anchors.
 */
public class ProximiioFloor extends ProximiioNetworkObject {
    /**
     * Delay in milliseconds before failed() is called. A caller that retries on failure therefore
     * retries at most every 10 s.
     */
    private static final int RETRY_TIME = 10000;

    @Nullable
    private String alriRexFloorPlanID;
    @Nullable
    private String floorPlanURL;
    @Nullable
    private double[][] anchors;
    @Nullable
    private Integer level;

    @Nullable
    public String getAlriRexFloorPlanID() {
        return alriRexFloorPlanID;
    }

    @Nullable
    public String getFloorPlanURL() {
        return floorPlanURL;
    }

    /**
     * Returns the level of the floor, 0 being the ground floor
     */
    @Nullable
    public Integer getFloorNumber() {
        return level;
    }

    /**
     * Returns the corners of the floor plan image as {lat, lon} pairs
     */
    @Nullable
    double[][] getAnchors() {
        return anchors;
    }

    /**
     * True if the floor has a floor plan image that can be placed on the map
     */
    public boolean hasFloorPlan() {
        // Two anchors are enough for the bounding box that requestFloorPlanImage places the image
        // by.
        return floorPlanURL != null && anchors != null && anchors.length >= 2;
    }

    ProximiioFloor(String name, @Nullable String alriRexFloorPlanID, @Nullable String floorPlanURL, String placeID, @Nullable String id, @Nullable double[][] anchors, @Nullable Integer level, boolean fromServer) {
        super(id, placeID, ObjectType.FLOORS, name);
        init(alriRexFloorPlanID, floorPlanURL, anchors, level);
    }

    @Override
    boolean update(ProximiioNetworkObject networkObject) {
        if (networkObject instanceof ProximiioFloor) {
            ProximiioFloor floor = (ProximiioFloor) networkObject;
            // All four fields are replaced, including with nulls from the other floor.
            init(floor.alriRexFloorPlanID, floor.floorPlanURL, floor.anchors, floor.level);
        }

        return super.update(networkObject);
    }

    private void init(@Nullable String alriRexFloorPlanID, @Nullable String floorPlanURL, @Nullable double[][] anchors, @Nullable Integer level) {
        this.alriRexFloorPlanID = alriRexFloorPlanID;
        this.floorPlanURL = floorPlanURL;
        this.anchors = anchors;
        this.level = level;
    }

    /**
     * Downloads the floor plan image and works out where it lies: the bounding box of the anchors
     * gives its centre and its size in metres. The callback is called on the calling thread's looper.
     */
    void requestFloorPlanImage(Context context, final ProximiioImageCallback callback) {
        // Looper.myLooper() is null on threads without a looper; callbacks then go to the main
        // thread.
        final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        // Read once here: the download thread keeps these values even if update() replaces the
        // fields meanwhile.
        final String url = floorPlanURL;
        final double[][] corners = anchors;
        if (!hasFloorPlan()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.failed();
                }
            }, RETRY_TIME);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap image = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        image = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure, and a response BitmapFactory cannot decode (it returns null),
                    // ends in the delayed failed().
                    image = null;
                }

                final Bitmap bitmap = image;
                if (bitmap == null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.failed();
                        }
                    }, RETRY_TIME);
                    return;
                }

                // Starts from -Double.MAX_VALUE, since Double.MIN_VALUE is the smallest positive
                // value and would break negative coordinates.
                double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
                double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
                for (double[] corner : corners) {
                    minLat = Math.min(minLat, corner[0]);
                    maxLat = Math.max(maxLat, corner[0]);
                    minLon = Math.min(minLon, corner[1]);
                    maxLon = Math.max(maxLon, corner[1]);
                }
                // Example: anchors {60.0, 24.0} and {60.002, 24.004} give centre {60.001, 24.002}.
                final double[] centre = new double[]{(minLat + maxLat) / 2, (minLon + maxLon) / 2};
                float[] results = new float[1];
                // Width is measured along the centre latitude, because a degree of longitude
                // shrinks away from the equator; height is measured along the centre longitude. In
                // the example that is about 223 m by 222 m.
                Location.distanceBetween(centre[0], minLon, centre[0], maxLon, results);
                final float width = results[0];
                Location.distanceBetween(minLat, centre[1], maxLat, centre[1], results);
                final float height = results[0];

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.loaded(bitmap, width, height, centre);
                    }
                });
            }
        }).start();
    }

    /**
     * Orders floors by level: negative if the first floor lies below the second.
     * A missing floor compares as equal to any floor; a floor without level counts as level 0.
     */
    public static class Comparator implements java.util.Comparator<ProximiioFloor> {
        @Override
        public int compare(@Nullable ProximiioFloor floor1, @Nullable ProximiioFloor floor2) {
            if (floor1 == null || floor2 == null) {
                return 0;
            }
            // Integer.compare cannot overflow as a subtraction of levels could.
            return Integer.compare(floor1.level != null ? floor1.level : 0, floor2.level != null ? floor2.level : 0);
        }
    }
}
