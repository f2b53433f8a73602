package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * @exclude
 * AlriRex indoor positioning for the floor plan of the current floor. The AlriRex positioning engine is
 * not part of this library: it reports its fixes through {@link #locationChanged(double, double, float)}.
 */
class ProximiioAlriRex {
    private String apiKey;
    private String apiSecret;
    private ProximiioService service;
    @Nullable
    private String floorPlanID;
    private boolean destroyed;

    ProximiioAlriRex(Context context, String apiKey, String apiSecret, ProximiioService service) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.service = service;
    }

    String getApiKey() {
        return apiKey;
    }

    String getApiSecret() {
        return apiSecret;
    }

    void setFloorPlanID(String floorPlanID) {
        this.floorPlanID = floorPlanID;
    }

    /**
     * A fix from the positioning engine on the current floor plan
     */
    void locationChanged(double lat, double lon, float accuracy) {
        // Fixes are dropped after destroy and while no floor plan ID is set.
        if (!destroyed && floorPlanID != null) {
            service.positionUpdate(lat, lon, accuracy, ProximiioGeofence.EventType.ALRIREX);
        }
    }

    void destroy() {
        // destroyed is never reset, so a later setFloorPlanID does not resume position updates.
        destroyed = true;
        floorPlanID = null;
    }
}
