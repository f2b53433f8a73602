/*
 * Represents one Bluetooth LE device seen in a scan, identified by its MAC address. getDevice
 * parses a raw advertisement into an Eddystone or iBeacon subtype, or else a generic device.
 * update folds later sightings of the same device into an existing instance. Each sighting with a
 * known transmit power adds a distance estimate to a list, and getDistance averages that list
 * lazily, caching the mean until the next estimate clears it. A runnable posted on a Handler is
 * pushed back by the given delay on each update.
 */
package io.prinedex.proximiiolibrary;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.Eddystone;
import com.neovisionaries.bluetooth.ble.advertising.EddystoneEID;
import com.neovisionaries.bluetooth.ble.advertising.EddystoneTLM;
import com.neovisionaries.bluetooth.ble.advertising.EddystoneUID;
import com.neovisionaries.bluetooth.ble.advertising.EddystoneURL;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import java.util.ArrayList;
import java.util.List;

public class ProximiioBLEDevice {
    private String mac;
    @Nullable
    private String name;
    /**
     * getDevice sets this to GENERIC_BLE when no Eddystone or iBeacon structure was recognized;
     * setInput checks it.
     */
    ProximiioInput.InputType type;
    /**
     * A null transmit power means no distance estimate can be made; see hasDistance.
     */
    @Nullable
    Integer txPower;
    private int rssi;
    /**
     * Cached mean of distances; null means it must be recomputed on the next getDistance call.
     */
    @Nullable
    private Double distance;
    /**
     * A System.nanoTime stamp, so only differences between stamps are meaningful; updateDelta
     * converts the difference to milliseconds.
     */
    private long updatedAt;
    private Proximity proximity;
    private ArrayList<Double> distances;
    private Handler handler;
    private Runnable runnable;
    private ProximiioInput input;

    public String getMAC() {
        return mac;
    }

    @Nullable
    public Double getDistance() {
        // Recomputes only when the cache was cleared and at least one estimate exists; with no
        // estimates the result is null. For example, estimates 1.0 and 2.0 give 1.5.
        if (distance == null && !distances.isEmpty()) {
            double dist = 0;
            for (Double accuracy : distances) {
                dist += accuracy;
            }
            this.distance = dist / distances.size();
        }
        return this.distance;
    }

    public Proximity getProximity() {
        // Computed once from the averaged distance and then cached. calculateAccuracy does not
        // reset it, but update replaces it with the incoming device's value, which is null unless
        // that device's proximity was already read.
        if (proximity == null) {
            proximity = calculateProximity(getDistance());
        }
        return proximity;
    }

    @Nullable
    public Integer getTxPower() {
        return txPower;
    }

    public int getRSSI() {
        return rssi;
    }

    @Nullable
    public ProximiioInput getInput() {
        return input;
    }

    /**
     * Generic devices carry no transmit power in their advertisement, so it is taken from the
     * input's device filter. This makes hasDistance true from the next update on; no estimate is
     * added here.
     */
    void setInput(@Nullable ProximiioInput input) {
        this.input = input;
        if (type == ProximiioInput.InputType.GENERIC_BLE && input != null) {
            if (input.getDeviceFilter() != null) {
                txPower = input.getDeviceFilter().getTxPower();
            }
        }
    }

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Keeps the runnable so that update and removeRunnable can cancel it later. The no-argument
     * Handler in the constructor binds to the constructing thread's Looper, so construction must
     * happen on such a thread.
     */
    void setRunnable(Runnable runnable, long time) {
        this.runnable = runnable;
        handler.postDelayed(runnable, time);
    }

    void removeRunnable() {
        handler.removeCallbacks(runnable);
    }

    public ProximiioInput.InputType getType() {
        return type;
    }

    enum LostReason {
        TIMED_OUT,
        INPUT_REMOVED,
        SCAN_STOP,
        APPLICATION_CHANGE
    }

    ProximiioBLEDevice(String mac, int rssi, @Nullable String name) {
        this.mac = mac;
        this.rssi = rssi;
        this.name = name;
        updatedAt = System.nanoTime();
        handler = new Handler();
        distances = new ArrayList<>();
    }

    /**
     * Only the first Eddystone or iBeacon structure in the record decides the subtype; the loop
     * breaks right after it. An Eddystone frame type not handled in the switch leaves pd null, and
     * the device then becomes generic. If the new device has a transmit power, its first distance
     * estimate is added before it is returned.
     */
    static ProximiioBLEDevice getDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String mac = device.getAddress();
        String name = device.getName();
        ProximiioBLEDevice pd = null;
        List<ADStructure> myStructures = ADPayloadParser.getInstance().parse(scanRecord);
        for ( ADStructure structure : myStructures ){
            if( structure instanceof Eddystone ){
                Eddystone eddystone = (Eddystone) structure;
                switch( eddystone.getFrameType() ){
                    case UID:
                        EddystoneUID uid = (EddystoneUID) eddystone;
                        pd = new ProximiioEddystone(mac, rssi, name, uid.getNamespaceIdAsString(), uid.getInstanceIdAsString(), uid.getTxPower());
                        break;
                    case URL:
                        EddystoneURL url = (EddystoneURL) eddystone;
                        pd = new ProximiioEddystone(mac, rssi, name, url.getURL(), url.getTxPower());
                        break;
                    case EID:
                        EddystoneEID eid = (EddystoneEID) eddystone;
                        pd = new ProximiioEddystone(mac, rssi, name, eid.getEIDAsString(), eid.getTxPower());
                        break;
                    case TLM:
                        EddystoneTLM tlm = (EddystoneTLM) eddystone;
                        pd = new ProximiioEddystone(mac, rssi, name,
                                tlm.getBatteryVoltage(),
                                tlm.getBeaconTemperature(),
                                tlm.getElapsedTime(),
                                tlm.getAdvertisementCount());
                        break;
                }
                // Stops at the first Eddystone structure even when its frame type matched no case.
                break;
            } else if( structure instanceof IBeacon ){
                IBeacon beacon = (IBeacon) structure;
                pd = new ProximiioIBeacon(mac, rssi, name, beacon.getUUID(), beacon.getMajor(), beacon.getMinor(), beacon.getPower());
                break;
            }
        }
        if (pd == null) {
            pd = new ProximiioBLEDevice(mac, rssi, name);
            pd.type = ProximiioInput.InputType.GENERIC_BLE;
        }
        if (pd.hasDistance()) {
            pd.calculateAccuracy();
        }
        return pd;
    }

    /**
     * Takes RSSI and proximity from the new sighting but keeps this instance's own transmit power
     * for the estimate. Removing the callbacks before reposting keeps only one pending run,
     * delayed by time from now.
     */
    void update(ProximiioBLEDevice newDevice, long time) {
        proximity = newDevice.proximity;
        rssi = newDevice.rssi;
        if (this.hasDistance()) {
            calculateAccuracy();
        }
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, time);
    }

    /**
     * Empties the estimates but leaves the cached mean, so getDistance keeps returning the old
     * value until a new estimate clears the cache.
     */
    void clearAccuracies() {
        distances.clear();
    }

    void updateTime() {
        this.updatedAt = System.nanoTime();
    }

    /**
     * Milliseconds since construction or the last updateTime call; nanoseconds are divided by
     * 1000000.
     */
    long updateDelta() {
        return (System.nanoTime() - this.updatedAt)/1000000;
    }

    /**
     * Skips zero RSSI, or a missing or zero transmit power, which would make the ratio meaningless
     * or divide by zero. Example with txPower -59: RSSI -50 gives ratio 0.847, below 1, so
     * 0.847^10 is about 0.19. RSSI -70 gives ratio 1.186, so 0.89976 * 1.186^7.7095 + 0.111 is
     * about 3.46. Infinite results are dropped. Adding an estimate clears the cached mean.
     */
    private void calculateAccuracy() {
        if (rssi != 0 && txPower != null && txPower != 0) {
            double ratio = (double) rssi / (double) txPower;
            double acc;
            if (ratio < 1.0) {
                acc = Math.pow(ratio, 10);
            } else {
                acc = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            }
            if (!Double.isInfinite(acc)) {
                distance = null;
                distances.add(acc);
            }
        }
    }

    /**
     * hasDistance says an estimate can be made; actuallyHasDistance says at least one has been.
     */
    boolean hasDistance() {
        return txPower != null;
    }

    boolean actuallyHasDistance() {
        return !distances.isEmpty();
    }

    /**
     * Operator precedence gives three alternatives: the same object, any device with an equal MAC,
     * or a filter whose own equals accepts this device. That last case lets device.equals(filter)
     * agree with filter.equals(device).
     */
    @Override
    public boolean equals(Object object) {
        return object == this ||
                object instanceof ProximiioBLEDevice &&
                        ((ProximiioBLEDevice) object).mac.equals(this.mac) ||
                object instanceof ProximiioBLEDeviceFilter && object.equals(this);
    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }

    /**
     * Shows the linked input's name when one is set, and otherwise the MAC.
     */
    @Override
    public String toString() {
        if (input != null) {
            return input.getName();
        } else {
            return mac;
        }
    }

    /**
     * Orders by ascending averaged distance. Null devices and devices with no distance sort after
     * those that have one, and two such entries compare equal. Calling getDistance here may fill
     * its cache.
     */
    public static class Comparator implements java.util.Comparator<ProximiioBLEDevice> {

        @Override
        public int compare(@Nullable ProximiioBLEDevice a, @Nullable ProximiioBLEDevice b) {
            Double aDist = null;
            if (a != null)
                aDist = a.getDistance();
            Double bDist = null;
            if (b != null)
                bDist = b.getDistance();

            if (aDist != null && bDist != null) {
                if (aDist < bDist) {
                    return -1;
                } else if (aDist > bDist) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (aDist != null) {
                return -1;
            } else if (bDist != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public enum Proximity {
        UNKNOWN(0),
        IMMEDIATE(1),
        NEAR(2),
        FAR(3);

        private int value;

        public final int getValue() { return value; }

        Proximity(int value) {
            this.value = value;
        }
    }
    /**
     * Negative or null accuracy gives UNKNOWN. Below 0.5 gives IMMEDIATE, 0.5 to 4.0 inclusive
     * gives NEAR, and anything larger gives FAR; for example, 3.46 gives NEAR.
     */
    private static Proximity calculateProximity(@Nullable Double accuracy) {
        if (accuracy != null && !(accuracy < 0)) {
            if (accuracy < 0.5) {
                return Proximity.IMMEDIATE;
            } else if (accuracy <= 4.0) {
                return Proximity.NEAR;
            } else {
                return Proximity.FAR;
            }
        } else {
            return Proximity.UNKNOWN;
        }
    }
}
