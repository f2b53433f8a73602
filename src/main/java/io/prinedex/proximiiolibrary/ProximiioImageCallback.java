package io.prinedex.proximiiolibrary;

import android.graphics.Bitmap;

/**
 * Receives a floor plan image requested with {@link ProximiioFloor#requestFloorPlanImage}.
 */
interface ProximiioImageCallback {
    /**
     * @param image    the floor plan
     * @param width    width of the floor plan in metres (east-west)
     * @param height   height of the floor plan in metres (north-south)
     * @param position centre of the floor plan as {lat, lon}
     */
    void loaded(Bitmap image, float width, float height, double[] position);

    /**
     * Called after a delay when the floor has no placeable floor plan or the image could not be
     * downloaded or decoded.
     */
    void failed();
}
