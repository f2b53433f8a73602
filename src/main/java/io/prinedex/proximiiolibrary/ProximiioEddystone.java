/*
 * BLE device built from one Eddystone frame: each constructor handles one frame kind (UID, TLM,
 * URL or EID) and sets the matching feature bit. update merges a newer frame's fields into this
 * object and ORs in its bit, so one instance builds up the data of every frame passed to it.
 * txPower is stored with 41 subtracted and restored by getTxPower.
 */
package io.prinedex.proximiiolibrary;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;
import java.util.Locale;

public class ProximiioEddystone extends ProximiioBLEDevice {
    /**
     * Single-bit flags that can be combined with | and tested through hasFeature.
     */
    public final static int FEATURE_UID = 1;
    public final static int FEATURE_TLM = 1 << 1;
    public final static int FEATURE_URL = 1 << 2;
    public final static int FEATURE_EID = 1 << 3;

    @Nullable
    private String namespace, instanceID;

    @Nullable
    private Integer batteryVoltage;
    @Nullable
    private Float temperature;
    @Nullable
    private Long adCount, uptime;

    @Nullable
    private String url;

    @Nullable
    private String eid;

    private boolean sentTelemetry;

    /**
     * Bitmask of the frame kinds seen so far. It starts with the constructor's single bit.
     */
    private int features;

    @Nullable
    public String getNamespace() {
        return namespace;
    }

    @Nullable
    public String getInstanceID() {
        return instanceID;
    }

    @Nullable
    public Integer getBatteryVoltage() {
        return batteryVoltage;
    }

    @Nullable
    public Float getTemperature() {
        return temperature;
    }

    @Nullable
    public Long getUptime() {
        return uptime;
    }

    @Nullable
    public Long getAdCount() {
        return adCount;
    }

    @Nullable
    public String getURL() {
        return url;
    }

    @Nullable
    public String getEID() {
        return eid;
    }

    ProximiioEddystone(String address, int rssi, @Nullable String name, @NonNull String namespace, @NonNull String instanceID, int txPower) {
        super(address, rssi, name);
        // Uppercased with a fixed English locale, so IDs compare the same whatever the device
        // locale.
        this.namespace = namespace.toUpperCase(Locale.ENGLISH);
        this.instanceID = instanceID.toUpperCase(Locale.ENGLISH);

        // Stored offset. For example, an advertised -20 is kept as -61, and getTxPower returns -20
        // again.
        this.txPower = txPower - 41;

        this.type = ProximiioInput.InputType.EDDYSTONE;

        features = FEATURE_UID;
    }

    ProximiioEddystone(String address, int rssi, @Nullable String name, int batteryVoltage, float temperature, long uptime, long adCount) {
        super(address, rssi, name);
        this.batteryVoltage = batteryVoltage;
        this.temperature = temperature;
        this.uptime = uptime;
        this.adCount = adCount;

        this.type = ProximiioInput.InputType.EDDYSTONE;

        features = FEATURE_TLM;
    }

    ProximiioEddystone(String address, int rssi, @Nullable String name, @Nullable URL url, int txPower) {
        super(address, rssi, name);
        this.url = url != null ? url.toString() : null;

        this.txPower = txPower - 41;

        this.type = ProximiioInput.InputType.EDDYSTONE;

        features = FEATURE_URL;
    }

    ProximiioEddystone(String address, int rssi, @Nullable String name, @NonNull String eid, int txPower) {
        super(address, rssi, name);
        this.eid = eid;

        this.txPower = txPower - 41;

        this.type = ProximiioInput.InputType.EDDYSTONE;

        features = FEATURE_EID;
    }

    /**
     * True if any bit of the mask is set, so a combined mask asks whether any of those frames was
     * seen.
     */
    public boolean hasFeature(int feature) {
        return (features & feature) != 0;
    }

    boolean hasSentTelemetry() { return sentTelemetry; }

    void setSentTelemetry(boolean sentTelemetry) { this.sentTelemetry = sentTelemetry; }

    @Override
    void update(ProximiioBLEDevice bleDevice, long scanTime) {
        if (bleDevice instanceof ProximiioEddystone) {
            ProximiioEddystone eddy = (ProximiioEddystone) bleDevice;
            // Cases match single-bit values only. A merged source object with several bits matches
            // no case, but its bits are still ORed in.
            switch (eddy.features) {
                case FEATURE_UID:
                    namespace = eddy.namespace;
                    instanceID = eddy.instanceID;
                    txPower = eddy.txPower;
                    break;
                case FEATURE_TLM:
                    batteryVoltage = eddy.batteryVoltage;
                    temperature = eddy.temperature;
                    adCount = eddy.adCount;
                    uptime = eddy.uptime;
                    break;
                case FEATURE_URL:
                    txPower = eddy.txPower;
                    url = eddy.url;
                    break;
                case FEATURE_EID:
                    txPower = eddy.txPower;
                    this.eid = eddy.eid;
                    break;
            }

            features |= eddy.features;
        }

        super.update(bleDevice, scanTime);
    }

    @Override
    boolean hasDistance() {
        // True once any UID, URL or EID frame has been seen. Those are the frame kinds that carry
        // txPower.
        return hasFeature(FEATURE_UID | FEATURE_URL | FEATURE_EID);
    }

    @Override
    public String toString() {
        // With input "Lobby" and name "B1" the output is "Lobby, B1 (InstanceID: X)". With the
        // input only it is "Lobby (InstanceID: X)", and with neither it is just "InstanceID: X".
        StringBuilder stringBuilder = new StringBuilder();
        if (getInput() != null) {
            stringBuilder.append(getInput().getName());
            if ((getName() != null))
                stringBuilder.append(", ");
            else
                stringBuilder.append(" (");
        }
        if (getName() != null) {
            stringBuilder.append(getName());
            stringBuilder.append(" (");
        }
        stringBuilder.append("InstanceID: ");
        stringBuilder.append(instanceID);

        if (getInput() != null || getName() != null) stringBuilder.append(")");

        return stringBuilder.toString();
    }

    /**
     * The stored txPower is offset by -41 on construction; this adds the 41 back.
     * @return the advertised txPower
     */
    @Override
    @Nullable
    public Integer getTxPower() {
        if (txPower != null)
            return txPower + 41;
        else
            return null;
    }
}
