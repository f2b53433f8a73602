/*
 * Holds one application's positioning settings: which beacon kinds and positioning modes are on, a
 * native accuracy level, two optional key strings and some timing values. The package-private
 * constructor and update both go through init, which replaces every field. init substitutes the
 * class defaults for null boxed options and clamps the network interval into its bounds. getJSON
 * and fromJSON convert through ProximiioJSONHelper, and fromJSON returns null instead of throwing
 * when parsing fails. Because update rewrites the fields in place, anyone already holding this
 * instance sees the new settings.
 */
package io.prinedex.proximiiolibrary;

import android.support.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProximiioApplication {
    private String id;
    private String name;
    private boolean eddystones;
    private boolean iBeacons;
    private boolean alriRex;
    private boolean nativePositioning;
    private boolean geofencePositioning;
    private boolean bluetoothTrilateration;
    private boolean remoteMode;
    private boolean isNetworkInterval;
    private int networkInterval;
    private int nativeActivationTime;
    private NativeAccuracy nativeAccuracy;
    @Nullable
    private String alriRexApiKey;
    @Nullable
    private String alriRexApiKeySecret;
    public static final boolean DEFAULT_BLUETOOTH_TRILATERATION = true;
    public static final boolean DEFAULT_REMOTE_MODE = false;
    public static final boolean DEFAULT_IS_NETWORK_INTERVAL = false;
    /**
     * The default equals MIN_NETWORK_INTERVAL (5 * 60 * 1000 = 300000), so an unset interval sits
     * exactly at the lower bound.
     */
    public static final int DEFAULT_NETWORK_INTERVAL = 300000;
    /**
     * MAX and MIN are the clamp bounds init applies to any explicitly given network interval.
     */
    public static final int MAX_NETWORK_INTERVAL = 60 * 60 * 1000;
    public static final int MIN_NETWORK_INTERVAL = 5 * 60 * 1000;
    public static final boolean DEFAULT_GEOFENCE_POSITIONING = false;
    public static final int DEFAULT_NATIVE_ACTIVATION_TIME = 60000;

    /**
     * Each constant pairs a numeric code (1 to 3) with a display label; fromString relies on
     * declaration order matching code order.
     */
    public enum NativeAccuracy {
        CELLULAR_LOW_POWER(1, "Cellular (Low Power)"),
        WIFI_BALANCED_POWER(2, "Wifi (Balanced)"),
        GPS_HIGH_POWER(3, "GPS (High Power)");

        private int accuracyCode;
        private  String accuracyLabel;

        NativeAccuracy(int code, String label) {
            accuracyCode = code;
            accuracyLabel = label;
        }

        final int getInt() {
            return accuracyCode;
        }

        public final String getString() {
            return accuracyLabel;
        }

        /**
         * Only 1 and 2 map to their own constants; every other code, including 0, negatives and 3,
         * yields GPS_HIGH_POWER.
         */
        static NativeAccuracy fromInt(int nativeAccuracy) {
            switch(nativeAccuracy) {
                case 1:
                    return CELLULAR_LOW_POWER;
                case 2:
                    return WIFI_BALANCED_POWER;
                default:
                    return GPS_HIGH_POWER;
            }
        }

        /**
         * Scans labels in declaration order and turns list index i into code i + 1. For example,
         * "Wifi (Balanced)" is at index 1, so fromInt(2) returns WIFI_BALANCED_POWER. An unmatched
         * or null label never equals a value and falls back to GPS_HIGH_POWER. Matching is exact
         * and case-sensitive.
         */
        public static NativeAccuracy fromString(String nativeAccuracy) {
            ArrayList<String> values = getStringValues();
            for (int i=0; i<values.size(); i++) {
                String value = values.get(i);
                if (value.equals(nativeAccuracy)) {
                    return fromInt(i+1);
                }
            }
            return GPS_HIGH_POWER;
        }

        /**
         * Builds a fresh list on each call, ordered as the constants are declared.
         */
        public static ArrayList<String> getStringValues() {
            ArrayList<String> list = new ArrayList<>();
            for (NativeAccuracy n : NativeAccuracy.values()) {
                list.add(n.getString());
            }
            return list;
        }
    }

    public NativeAccuracy getNativeAccuracy() {
        return nativeAccuracy;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEddystones() {
        return eddystones;
    }

    public boolean isIBeacons() {
        return iBeacons;
    }

    public boolean isAlriRex() {
        return alriRex;
    }

    public boolean isNativePositioning() {
        return nativePositioning;
    }

    @Nullable
    public String getAlriRexApiKey() {
        return alriRexApiKey;
    }

    @Nullable
    public String getAlriRexApiKeySecret() {
        return alriRexApiKeySecret;
    }

    public boolean isBluetoothTrilateration() {
        return bluetoothTrilateration;
    }

    public boolean isRemoteMode() {
        return remoteMode;
    }

    public int getNetworkInterval() {
        return networkInterval;
    }

    public boolean isNetworkInterval() {
        return isNetworkInterval;
    }

    public boolean isGeofencePositioning() {
        return geofencePositioning;
    }

    public int getNativeActivationTime() {
        return nativeActivationTime;
    }

    @Nullable
    public String getJSON() {
        // A null object from the helper is passed through as a null result rather than the string
        // "null".
        JSONObject object = ProximiioJSONHelper.getApplicationJSON(this);
        if (object != null) {
            return object.toString();
        } else {
            return null;
        }
    }

    /**
     * Malformed JSON, or a NullPointerException raised while parsing or building the object,
     * yields null, so callers must null-check rather than catch.
     */
    @Nullable
    public static ProximiioApplication fromJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return ProximiioJSONHelper.getApplication(object);
        } catch (JSONException | NullPointerException err) {
            return null;
        }
    }

    /**
     * Delegates to init so that construction and update apply exactly the same defaulting and
     * clamping.
     */
    ProximiioApplication(
            String id,
            String name,
            boolean eddystones,
            boolean iBeacons,
            boolean alriRex,
            @Nullable String alriRexApiKey,
            @Nullable String alriRexApiKeySecret,
            boolean nativePositioning,
            NativeAccuracy nativeAccuracy,
            @Nullable Boolean bluetoothTrilateration,
            @Nullable Boolean remoteMode,
            @Nullable Boolean isNetworkInterval,
            @Nullable Integer networkInterval,
            @Nullable Boolean geofencePositioning,
            @Nullable Integer nativeActivationTime) {
        init(id, name, eddystones,
                iBeacons, alriRex, alriRexApiKey, alriRexApiKeySecret, nativePositioning,
                nativeAccuracy, bluetoothTrilateration, remoteMode, isNetworkInterval,
                networkInterval, geofencePositioning, nativeActivationTime);
    }

    /**
     * Copies every setting from another instance. Its fields are already resolved primitives, so
     * the boxed values passed on are never null and no defaults kick in. Re-clamping the network
     * interval leaves it unchanged.
     */
    void update(ProximiioApplication newApplication) {
        init(
                newApplication.id,
                newApplication.name,
                newApplication.eddystones,
                newApplication.iBeacons,
                newApplication.alriRex,
                newApplication.alriRexApiKey,
                newApplication.alriRexApiKeySecret,
                newApplication.nativePositioning,
                newApplication.nativeAccuracy,
                newApplication.bluetoothTrilateration,
                newApplication.remoteMode,
                newApplication.isNetworkInterval,
                newApplication.networkInterval,
                newApplication.geofencePositioning,
                newApplication.nativeActivationTime);
    }

    /**
     * The boxed parameters use null to mean "not specified"; the primitive and reference
     * parameters are stored as given, with no checks.
     */
    private void init(
            String id,
            String name,
            boolean eddystones,
            boolean iBeacons,
            boolean alriRex,
            @Nullable String alriRexApiKey,
            @Nullable String alriRexApiKeySecret,
            boolean nativePositioning,
            NativeAccuracy nativeAccuracy,
            @Nullable Boolean bluetoothTrilateration,
            @Nullable Boolean remoteMode,
            @Nullable Boolean isNetworkInterval,
            @Nullable Integer networkInterval,
            @Nullable Boolean geofencePositioning,
            @Nullable Integer nativeActivationTime) {
        this.id = id;
        this.name = name;
        this.eddystones = eddystones;
        this.iBeacons = iBeacons;
        this.alriRex = alriRex;
        this.alriRexApiKey = alriRexApiKey;
        this.alriRexApiKeySecret = alriRexApiKeySecret;
        this.nativePositioning = nativePositioning;
        this.nativeAccuracy = nativeAccuracy;

        // Each optional flag below follows the same rule: use the given value, or the matching
        // DEFAULT_ constant when it is null.
        if (bluetoothTrilateration != null) {
            this.bluetoothTrilateration = bluetoothTrilateration;
        } else {
            this.bluetoothTrilateration = DEFAULT_BLUETOOTH_TRILATERATION;
        }

        if (remoteMode != null) {
            this.remoteMode = remoteMode;
        } else {
            this.remoteMode = DEFAULT_REMOTE_MODE;
        }

        if (isNetworkInterval != null) {
            this.isNetworkInterval = isNetworkInterval;
        } else {
            this.isNetworkInterval = DEFAULT_IS_NETWORK_INTERVAL;
        }

        if (networkInterval != null) {
            // Clamps into [MIN, MAX]. For example, 10000 becomes max(min(10000, 3600000), 300000)
            // = 300000, 7200000 becomes 3600000, and 600000 is kept.
            this.networkInterval = Math.max(Math.min(networkInterval, MAX_NETWORK_INTERVAL), MIN_NETWORK_INTERVAL);
        }else {
            this.networkInterval = DEFAULT_NETWORK_INTERVAL;
        }

        if (geofencePositioning != null) {
            this.geofencePositioning = geofencePositioning;
        } else {
            this.geofencePositioning = DEFAULT_GEOFENCE_POSITIONING;
        }

        // Unlike the network interval, the activation time is not clamped, so zero or negative
        // values are stored as is.
        if (nativeActivationTime != null) {
            this.nativeActivationTime = nativeActivationTime;
        } else {
            this.nativeActivationTime = DEFAULT_NATIVE_ACTIVATION_TIME;
        }
    }
}
