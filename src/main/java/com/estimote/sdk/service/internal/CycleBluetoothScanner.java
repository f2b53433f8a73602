/*
 * Runs Bluetooth LE scanning in repeating cycles: it scans for scanPeriodMillis, stops and reports
 * the finished cycle, waits waitTimeMillis, then scans again. Timing comes from alarms set through
 * the BeaconService alarm receiver, which is expected to call alarmTick when an alarm fires.
 * alarmTick does its work on the ThreadedHandler, and scan results are also posted to that handler
 * before they reach the ScannerCallback. A private State value decides what each tick does.
 */
package com.estimote.sdk.service.internal;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.estimote.sdk.internal.Preconditions;
import com.estimote.sdk.internal.utils.L;
import com.estimote.sdk.service.BeaconService;

public class CycleBluetoothScanner {

    private final ThreadedHandler handler;
    private final Context context;
    /**
     * Not final, and setScanPeriods does not check it. A new value takes effect the next time an
     * alarm is scheduled.
     */
    private ScanPeriodData scanPeriods;
    private final ScannerCallback callback;

    private final JellyBeanBluetoothAdapter bluetoothScanner;

    private State state;

    public CycleBluetoothScanner(Context context, ThreadedHandler handler,
                                 ScanPeriodData scanPeriods, ScannerCallback callback) {

        this.handler = Preconditions.checkNotNull(handler, "handler == null");
        this.context = Preconditions.checkNotNull(context, "context == null");
        this.scanPeriods = Preconditions.checkNotNull(scanPeriods, "scanPeriods == null");
        this.callback = Preconditions.checkNotNull(callback, "callback != null");

        this.bluetoothScanner = new JellyBeanBluetoothAdapter(context, createForwardingCallback(callback));
        this.state = State.INITIALIZED;
    }

    public void setScanPeriods(ScanPeriodData scanPeriods) {
        this.scanPeriods = scanPeriods;
    }

    public void start() {

        if (state == State.SCANNING) {
            return;
        }

        // A failed start is only logged. The state still becomes SCANNING and the alarm is still
        // set, so the cycle goes on and tries again on the next round.
        if (!bluetoothScanner.start()) {
            L.d("Could not start Bluetooth scanning");
        }

        state = State.SCANNING;
        BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, scanPeriods.scanPeriodMillis);
    }


    public void stop() {

        // Stopping from WAITING also cancels the pending wait alarm and returns to INITIALIZED,
        // which ends the cycle until start is called again.
        if (state == State.INITIALIZED) {
            return;
        }

        BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);
        state = State.INITIALIZED;
        bluetoothScanner.stop();
    }

    public void destroy() {

        // Unlike stop, this leaves the state unchanged.
        BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);
        bluetoothScanner.destroy();
    }

    public void alarmTick() {

        handler.post(new Runnable() {

            @Override
            public void run() {

                // Example with a scan period of 10000 and a wait of 0. A tick in SCANNING stops,
                // reports, sets WAITING and posts another tick at once. That tick sees WAITING and
                // starts scanning again with a new 10000 ms alarm.
                if (state == State.SCANNING) {

                    stop();
                    callback.onScanCycleCompleted();
                    // This must come after stop, which resets the state to INITIALIZED. Without it
                    // the next tick would match no branch and the cycle would halt.
                    state = State.WAITING;
                    if (scanPeriods.waitTimeMillis == 0) {
                        alarmTick();
                    } else {
                        BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, scanPeriods.waitTimeMillis);
                    }
                } else if (state == State.WAITING) {

                    start();
                }
            }
        });
    }

    private JellyBeanBluetoothAdapter.Callback createForwardingCallback(final ScannerCallback callback) {
        return new JellyBeanBluetoothAdapter.Callback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLeScan(device, rssi, scanRecord);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                // Unlike scan results, errors are passed on directly on the thread that reports
                // them.
                callback.onError(errorCode);
            }
        };
    }

    /**
     * INITIALIZED is idle with no alarm, SCANNING is a scan with its end alarm pending, and
     * WAITING is the pause before the next scan.
     */
    private static enum State {
        INITIALIZED, SCANNING, WAITING
    }

    public static interface ScannerCallback {

        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

        public void onError(int errorCode);

        public void onScanCycleCompleted();
    }

}
