package io.prinedex.proximiiolibrary;

import android.support.annotation.Nullable;

import java.util.Locale;
import java.util.UUID;

/**
 * Extension of {@link ProximiioBLEDevice}
 * for iBeacons: a UUID, a major and a minor.
 */
public class ProximiioIBeacon extends ProximiioBLEDevice {
    private String uuid;
    private int major;
    private int minor;

    /**
     * Returns the UUID in upper case, with dashes
     */
    public String getUUID() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    ProximiioIBeacon(String mac, int rssi, @Nullable String name, UUID uuid, int major, int minor, int power) {
        super(mac, rssi, name);
        // A fixed locale keeps the result independent of the device language.
        this.uuid = uuid.toString().toUpperCase(Locale.ENGLISH);
        this.major = major;
        this.minor = minor;
        // txPower and type are fields of ProximiioBLEDevice, set here rather than through its
        // constructor.
        this.txPower = power;
        this.type = ProximiioInput.InputType.IBEACON;
    }
}
