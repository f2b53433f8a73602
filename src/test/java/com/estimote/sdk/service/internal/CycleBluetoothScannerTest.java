/*
 * Drives one full cycle of CycleBluetoothScanner under Robolectric with a 1000 ms scan period and
 * a 2000 ms wait. Start registers one LE scan callback and an alarm 1000 ms ahead, and a faked
 * advertisement reaches the ScannerCallback. The alarm receiver then ends the cycle by dropping
 * the LE callback and scheduling the next alarm 2000 ms ahead. A second alarm resumes scanning,
 * and stop removes both the callback and the pending alarm.
 */
package com.estimote.sdk.service.internal;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.estimote.sdk.service.BeaconService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CycleBluetoothScannerTest {

    /**
     * Polls up to 100 times at 20 ms, about two seconds, then asserts, because scanner callbacks
     * may arrive off the test thread.
     */
    static void attendi(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(cond.getAsBoolean());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void scansReportsWaitsBetweenCyclesAndStops() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        // Copy-on-write, so the test can read while callbacks add.
        final List<String> seen = new CopyOnWriteArrayList<>();
        CycleBluetoothScanner scanner = new CycleBluetoothScanner(ctx, new ThreadedHandler("scan"), new ScanPeriodData(1000, 2000),
                new CycleBluetoothScanner.ScannerCallback() {
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) { seen.add(device.getAddress() + " " + rssi); }
                    public void onError(int errorCode) { seen.add("error " + errorCode); }
                    public void onScanCycleCompleted() { seen.add("cycle"); }
                });
        BeaconService.setScanner(scanner);

        scanner.start();
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        // Robolectric's clock does not move unless advanced, so the trigger time can be compared
        // exactly; getNextScheduledAlarm also removes the alarm it returns, leaving room for the
        // later check.
        assertEquals(SystemClock.elapsedRealtime() + 1000, shadowAlarms.getNextScheduledAlarm().getTriggerAtMs());
        // Feeds one fake advertisement with RSSI -60 to every registered LE callback.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks())
            cb.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, new byte[]{2, 1, 6});
        attendi(() -> seen.contains("00:11:22:33:44:55 -60"));

        // the scan period ends: the cycle completes and the radio rests for the wait time
        new BeaconService.ScanAlarmBroadcastReceiver().onReceive(ctx, new Intent());
        attendi(() -> seen.contains("cycle"));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // peek waits for the new alarm without removing it, so the following get reads that same
        // alarm.
        attendi(() -> shadowAlarms.peekNextScheduledAlarm() != null);
        assertEquals(SystemClock.elapsedRealtime() + 2000, shadowAlarms.getNextScheduledAlarm().getTriggerAtMs());

        // the wait ends: scanning again
        new BeaconService.ScanAlarmBroadcastReceiver().onReceive(ctx, new Intent());
        attendi(() -> shadowOf(adapter).getLeScanCallbacks().size() == 1);

        scanner.stop();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // No alarm left after stop means the pending one was cancelled.
        assertNull(shadowAlarms.peekNextScheduledAlarm());
    }
}
