/*
 * Describes which beacon to match: an iBeacon by UUID, major and minor, an Eddystone by namespace
 * and instance ID, or a generic device by MAC plus a configured transmit power. Each constructor
 * fills only its own kind's fields, stores strings upper-cased with the English locale, and
 * records the kind in inputType. equals, hashCode and toString all switch on inputType. equals
 * accepts other filters of the same kind and scanned devices whose identifying fields match.
 */
package io.prinedex.proximiiolibrary;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

public class ProximiioBLEDeviceFilter {
    private ProximiioInput.InputType inputType;
    private String uuid;
    private int major;
    private int minor;
    private String namespace;
    private String instanceID;
    private String mac;
    /**
     * Set only for GENERIC_BLE; ProximiioBLEDevice.setInput copies it into generic devices so they
     * can estimate distance.
     */
    private int txPower;

    public ProximiioInput.InputType getInputType() {
        return inputType;
    }

    public String getUUID() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public String getMAC() {
        return mac;
    }

    public int getTxPower() {
        return txPower;
    }

    public ProximiioBLEDeviceFilter(@NonNull String uuid, int major, int minor) {
        // Upper-casing with a fixed locale makes filters built from differently cased UUIDs
        // compare and hash the same; a null argument throws here.
        this.uuid = uuid.toUpperCase(Locale.ENGLISH);
        this.major = major;
        this.minor = minor;

        this.inputType = ProximiioInput.InputType.IBEACON;
    }

    public ProximiioBLEDeviceFilter(@NonNull String namespace, @NonNull String instanceID) {
        this.namespace = namespace.toUpperCase(Locale.ENGLISH);
        this.instanceID = instanceID.toUpperCase(Locale.ENGLISH);

        this.inputType = ProximiioInput.InputType.EDDYSTONE;
    }

    public ProximiioBLEDeviceFilter(@NonNull String mac, int txPower) {
        this.mac = mac.toUpperCase(Locale.ENGLISH);
        this.txPower = txPower;

        this.inputType = ProximiioInput.InputType.GENERIC_BLE;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (o instanceof ProximiioBLEDeviceFilter) {
            ProximiioBLEDeviceFilter d = (ProximiioBLEDeviceFilter) o;
            // Switches on the other filter's kind. The inputType check comes first, so &&
            // short-circuits before touching fields that are null for other kinds.
            switch(d.inputType) {
                case IBEACON:
                    return inputType == ProximiioInput.InputType.IBEACON &&
                            uuid.equals(d.uuid) &&
                            major == d.major &&
                            minor == d.minor;
                case EDDYSTONE:
                    return inputType == ProximiioInput.InputType.EDDYSTONE &&
                            namespace.equals(d.namespace) &&
                            instanceID.equals(d.instanceID);
                case GENERIC_BLE:
                    return inputType == ProximiioInput.InputType.GENERIC_BLE &&
                            mac.equals(d.mac) &&
                            txPower == d.txPower;
            }
        }
        // An Eddystone or iBeacon that fails its check is not rejected yet. Being a
        // ProximiioBLEDevice, it falls through to the MAC test below, so a generic filter matches
        // any device by MAC.
        if (o instanceof ProximiioEddystone) {
            ProximiioEddystone e = (ProximiioEddystone) o;
            if (inputType == ProximiioInput.InputType.EDDYSTONE &&
                    namespace.equals(e.getNamespace()) &&
                    instanceID.equals(e.getInstanceID())) {
                return true;
            }
        } else if (o instanceof ProximiioIBeacon) {
            ProximiioIBeacon b = (ProximiioIBeacon) o;
            if (inputType == ProximiioInput.InputType.IBEACON &&
                    uuid.equals(b.getUUID()) &&
                    major == b.getMajor() &&
                    minor == b.getMinor()) {
                return true;
            }
        }
        // Device matching ignores txPower, unlike filter-to-filter equality.
        if (o instanceof ProximiioBLEDevice) {
            ProximiioBLEDevice d = (ProximiioBLEDevice) o;
            return inputType == ProximiioInput.InputType.GENERIC_BLE &&
                    mac.equals(d.getMAC());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that filter-to-filter equals compares for each kind, so equal
        // filters get equal hashes.
        switch(inputType) {
            case IBEACON:
                return (31 * uuid.hashCode() + major) * 31 + minor;
            case EDDYSTONE:
                return 31 * namespace.hashCode() + instanceID.hashCode();
            case GENERIC_BLE:
                return 31 * mac.hashCode() + txPower;
        }
        return 0;
    }

    /**
     * Generic filters print only the MAC; the transmit power is left out.
     */
    @Override
    @NonNull
    public String toString() {
        StringBuilder builder = new StringBuilder();
        switch(inputType) {
            case IBEACON:
                builder.append(getUUID());
                builder.append(", ");
                builder.append(getMajor());
                builder.append(", ");
                builder.append(getMinor());
                break;
            case EDDYSTONE:
                builder.append(getNamespace());
                builder.append(", ");
                builder.append(getInstanceID());
                break;
            case GENERIC_BLE:
                builder.append(mac);
                break;
        }
        return builder.toString();
    }
}
