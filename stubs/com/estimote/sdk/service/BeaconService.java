// Stand-in for the Estimote SDK's beacon service (the vendor SDK is not served): only its
// scan-cycle alarm, kept with the platform AlarmManager; the alarm drives the registered scanner.
package com.estimote.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.estimote.sdk.service.internal.CycleBluetoothScanner;

public class BeaconService extends Service {

    private static CycleBluetoothScanner scanner;

    /** The scanner whose cycle the alarm drives. */
    public static void setScanner(CycleBluetoothScanner cycleScanner) {
        scanner = cycleScanner;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onBind gives null here, so the service cannot be bound, unlike the Estimote SDK's
        // service, which its BeaconManager binds to.
        return null;
    }

    public static class ScanAlarmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CycleBluetoothScanner current = scanner;
            if (current != null) {
                current.alarmTick();
            }
        }

        private static PendingIntent alarmIntent(Context context) {
            Intent intent = new Intent(context, ScanAlarmBroadcastReceiver.class);
            return PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        public static void setAlarm(Context context, long delayMillis) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delayMillis, alarmIntent(context));
        }

        public static void cancelAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent(context));
        }
    }
}
