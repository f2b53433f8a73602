package io.prinedex.proximiiolibrary;

import android.support.annotation.Nullable;

/**
 * Extension of {@link ProximiioNetworkObject}
 * that adds a location, an input type and the filter that recognises its Bluetooth device.
 */
public class ProximiioInput extends ProximiioNetworkObject {
    public enum InputType {
        IBEACON,
        EDDYSTONE,
        GENERIC_BLE,
        CUSTOM
    }

    private double lat, lon;
    private InputType inputType;
    @Nullable
    private ProximiioBLEDeviceFilter deviceFilter;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public InputType getInputType() {
        return inputType;
    }

    /**
     * Returns the filter of the Bluetooth device of this input, null for custom inputs
     */
    @Nullable
    public ProximiioBLEDeviceFilter getDeviceFilter() {
        return deviceFilter;
    }

    /**
     * departmentID comes before id; both are strings, so swapping them still compiles.
     */
    ProximiioInput(String name, @Nullable String departmentID, @Nullable String id, InputType inputType, double lat, double lon, @Nullable ProximiioBLEDeviceFilter deviceFilter) {
        super(id, departmentID, ObjectType.INPUTS, name);
        init(inputType, lat, lon, deviceFilter);
    }

    @Override
    boolean update(ProximiioNetworkObject networkObject) {
        // Other object types leave these fields as they are, and only the fields of the base class
        // are updated.
        if (networkObject instanceof ProximiioInput) {
            ProximiioInput input = (ProximiioInput) networkObject;
            // All fields are replaced, including a null device filter.
            init(input.inputType, input.lat, input.lon, input.deviceFilter);
        }

        return super.update(networkObject);
    }

    private void init(InputType inputType, double lat, double lon, @Nullable ProximiioBLEDeviceFilter deviceFilter) {
        this.inputType = inputType;
        this.lat = lat;
        this.lon = lon;
        this.deviceFilter = deviceFilter;
    }
}
