// Stand-in for the Estimote SDK's Bluetooth LE radio adapter (the vendor SDK is not served):
// scans with the platform's BluetoothAdapter.startLeScan, which Robolectric shadows.
package com.estimote.sdk.service.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

@SuppressWarnings("deprecation")
public class JellyBeanBluetoothAdapter {

    public interface Callback {
        void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onError(int errorCode);
    }

    public static final int ERROR_NO_ADAPTER = 1;

    private final BluetoothAdapter adapter;
    private final Callback callback;
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            callback.onLeScan(device, rssi, scanRecord);
        }
    };
    private boolean scanning;

    public JellyBeanBluetoothAdapter(Context context, Callback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager != null ? manager.getAdapter() : null;
        this.callback = callback;
    }

    public boolean start() {
        if (adapter == null || !adapter.isEnabled()) {
            callback.onError(ERROR_NO_ADAPTER);
            return false;
        }
        scanning = adapter.startLeScan(leScanCallback);
        return scanning;
    }

    public void stop() {
        if (scanning && adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
        scanning = false;
    }

    public void destroy() {
        stop();
    }
}
