/*
 * Runs repeating Bluetooth Low Energy scan cycles, turns each advertisement into a tracked beacon
 * object, and reports found, updated and lost beacons to the owning service and the API object.
 * Scanning starts when the location-permission callback succeeds or when the adapter turns on.
 * runBluetoothScan then starts the platform scan and queues scanRunnable and halfScanRunnable on
 * one Handler; these evaluate recently seen beacons and schedule the next cycle. The devices set
 * holds every beacon seen. scanDevices holds the matched beacons that have a distance, each with
 * the time of its last sample. Power-save timings take over after a run of empty cycles and are
 * dropped as soon as a cycle sees a beacon or scanning is forced.
 */
package io.prinedex.proximiiolibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Apart from supportsBLE, the fields stay unset when BLE is missing or the API level is below 18,
 * so the methods that touch them first check both conditions.
 */
class ProximiioBLEScan {
    private ProximiioService service;
    private Context context;
    private ProximiioNetwork proximiioNetwork;
    private Handler handler;
    private ProximiioServiceAPI api;

    private boolean supportsBLE;
    /**
     * Set to true in the constructor so that its setPowerSave(false) call sees a change and fills
     * in the timing fields.
     */
    private boolean powerSave;
    /**
     * While true, empty cycles no longer count down toward power save.
     */
    private boolean forced;
    /**
     * While false, scanResult ignores results and scanRunnable stops rescheduling itself.
     */
    private boolean scanning;
    /**
     * Timing fields written only by setPowerSave, in milliseconds as used with
     * Handler.postDelayed.
     */
    private int scanDuration;
    private int scanInterval;
    /**
     * Delay after the last sighting before a beacon is reported lost; deviceValid is the gap that
     * must pass before a repeat sighting counts as UPDATED rather than RE_UPDATED.
     */
    private int deviceTimeout;
    private int deviceValid;
    @Nullable
    private BluetoothAdapter bluetoothAdapter;
    @Nullable
    private BluetoothLeScanner bluetoothLeScanner;

    /**
     * Every beacon seen, matched by MAC address; an entry leaves only when its lost timer fires or
     * destroy clears the set.
     */
    private HashSet<ProximiioBLEDevice> devices;
    /**
     * Beacons that have an input, an enabled type and a distance, mapped to the System.nanoTime of
     * their last non-lost event; its key set is what evaluateDevices receives.
     */
    private HashMap<ProximiioBLEDevice, Long> scanDevices;

    private BluetoothAdapter.LeScanCallback scanCallback;
    @Nullable
    private ScanCallback scanCallback2;

    /**
     * True while a scanRunnable/halfScanRunnable pair is queued, so runBluetoothScan does not
     * queue a second pair.
     */
    private boolean callbacks;
    private Runnable bluetoothScanRunnable;
    private Runnable scanRunnable;
    private Runnable halfScanRunnable;

    /**
     * Empty cycles left before power save starts; reset to POWER_SAVE_CYCLES_TRIGGER whenever a
     * cycle has samples.
     */
    private int blePowerSaveCounter;
    private ProximiioLocationPermissions locationPermissions;
    private ProximiioDatabase proximiioDatabase;
    private ProximiioLocationPermissions.LocationCallback locationCallback;
    private BroadcastReceiver bluetoothReceiver;
    private boolean askedForBluetooth;

    private static final String TAG = "ProximiioBLEScan";

    private static final int BLE_PAUSE = 2000; // 2 sec pause between scanning for new beacons
    private static final int BLE_SCAN = 4000;
    private static final int BLE_POWER_SAVE_PAUSE = 12000;
    private static final int BLE_POWER_SAVE_SCAN = 4000;
    private static final int BLE_TIMEOUT = 24000;
    private static final int BLE_POWER_SAVE_TIMEOUT = 64000;
    private static final int BLE_VALID = 4000;
    private static final int BLE_POWER_SAVE_VALID = 4000;
    /**
     * On API 21+, samples in scanDevices older than this many milliseconds are dropped by
     * removeOldSamples.
     */
    private static final int SAMPLE_LIFETIME = 4000;
    /**
     * With normal timings on API 21+, a cycle is one 4000 ms scanDuration, so 14 empty cycles take
     * about 56 s; below API 21, a cycle is 4000 + 2000 ms, so they take about 84 s.
     */
    private static final int POWER_SAVE_CYCLES_TRIGGER = 14;
    private static final int RETRY_SCAN = 5000;

    /**
     * Gives the new input to the first beacon that has no input and that its device filter
     * matches, so at most one beacon receives it.
     */
    void inputAdded(ProximiioInput input) {
        if (Build.VERSION.SDK_INT >= 18 && supportsBLE) {
            for (ProximiioBLEDevice device : devices) {
                if (device.getInput() == null && input.getDeviceFilter().equals(device)) {
                    device.setInput(input);
                    return;
                }
            }
        }
    }

    void inputRemoved(ProximiioInput input) {
        inputChanged(input, true);
    }

    @SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
    boolean inputChanged(ProximiioInput input) {
        return inputChanged(input, false);
    }

    /**
     * Finds the beacon holding this exact input object. When removing, or when the filter no
     * longer matches, it reports the beacon LOST with INPUT_REMOVED and detaches the input; that
     * reason drops the beacon from scanDevices and sends no lost message. Returns true only when a
     * beacon was detached. When no beacon holds a changed input, the input is offered to
     * unassigned beacons instead.
     */
    private boolean inputChanged(ProximiioInput input, boolean remove) {
        if (Build.VERSION.SDK_INT >= 18 && supportsBLE) {
            for (ProximiioBLEDevice device : devices) {
                if (device.getInput() == input) {
                    if (remove || !input.getDeviceFilter().equals(device)) {
                        event(device, eventType.LOST, ProximiioBLEDevice.LostReason.INPUT_REMOVED);
                        device.setInput(null);

                        return true;
                    }

                    return false;
                }
            }

            if (!remove) {
                inputAdded(input);
            }
        }

        return false;
    }

    /**
     * Stops the platform scan, reports every beacon lost and empties all pending handler work.
     * After this, neither the receiver nor the location callback can restart scanning.
     */
    void destroy() {
        if (Build.VERSION.SDK_INT >= 18 && supportsBLE) {
            locationPermissions.removeCallback(locationCallback);
            context.unregisterReceiver(bluetoothReceiver);

            if (scanning) {
                if (Build.VERSION.SDK_INT >= 21) {
                    if (bluetoothLeScanner != null) {
                        bluetoothLeScanner.stopScan(scanCallback2);
                    }
                }
                else if (Build.VERSION.SDK_INT >= 18 && bluetoothAdapter != null) {
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            }
            for (ProximiioBLEDevice device : devices) {
                // The lost timer is cancelled first so it cannot fire and report the same beacon
                // lost a second time.
                device.removeRunnable();
                // SCAN_STOP makes event skip geofence exits, but the lost message is still sent.
                event(device, eventType.LOST, ProximiioBLEDevice.LostReason.SCAN_STOP);
            }
            devices.clear();
            scanning = false;
            // A null token removes every queued runnable, including a pending retry from
            // delayBluetoothScan.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * On API 23+, when the adapter is off, asks the UI once to enable Bluetooth;
     * bluetoothRequestResult clears the flag so that a later call can ask again.
     */
    void requestedProximiio() {
        if (Build.VERSION.SDK_INT >= 23 && !getBluetoothOK() && !askedForBluetooth) {
            askedForBluetooth = true;

            api.apiUI(ProximiioServiceAPI.API_UI.REQUEST_BLUETOOTH);
            service.sendMessage(0);
        }
    }

    void bluetoothRequestResult() {
        askedForBluetooth = false;
    }

    /**
     * Forcing leaves power save at once, and scanRunnable then stops counting empty cycles.
     */
    void setForced(boolean forced) {
        if (Build.VERSION.SDK_INT >= 18 && supportsBLE) {
            this.forced = forced;
            if (this.forced && powerSave) {
                setPowerSave(false);
            }
        }
    }

    /**
     * Order matters here: setPowerSave(false) runs while scanning is still false, so it only sets
     * timings, and scanning itself starts later from the location callback or the receiver.
     */
    ProximiioBLEScan(ProximiioService service, Context context, ProximiioNetwork proximiioNetwork, ProximiioLocationPermissions locationPermissions, ProximiioDatabase proximiioDatabase,
                     ProximiioServiceAPI api) {
        if (Build.VERSION.SDK_INT >= 18) {
            supportsBLE = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }

        if (Build.VERSION.SDK_INT >= 18 && supportsBLE) {
            this.context = context;
            this.proximiioNetwork = proximiioNetwork;
            powerSave = true;
            handler = new Handler();
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            devices = new HashSet<>();
            scanDevices = new HashMap<>();
            this.service = service;
            this.locationPermissions = locationPermissions;
            this.proximiioDatabase = proximiioDatabase;
            this.api = api;

            blePowerSaveCounter = POWER_SAVE_CYCLES_TRIGGER;
            setPowerSave(false);
            scanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    // Legacy results are posted to the handler so that scanResult runs on the
                    // handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scanResult(device, rssi, scanRecord);
                        }
                    });
                }
            };
            if (Build.VERSION.SDK_INT >= 21) {
                scanCallback2 = new ScanCallback() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void onScanResult(int callbackType, ScanResult result) {
                        ScanRecord scanRecord = result.getScanRecord();

                        // Results without a scan record are dropped, because the beacon parser
                        // needs the raw bytes.
                        if (scanRecord != null) {
                            scanResult(result.getDevice(), result.getRssi(), scanRecord.getBytes());
                        }
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        // Cancels the queued evaluation pair and clears callbacks, so the retry
                        // queued in RETRY_SCAN ms schedules a fresh pair.
                        callbacks = false;
                        handler.removeCallbacks(scanRunnable);
                        handler.removeCallbacks(halfScanRunnable);
                        delayBluetoothScan();
                    }
                };
            }

            bluetoothScanRunnable = new Runnable() {
                @Override
                public void run() {
                    runBluetoothScan();
                }
            };
            // Ends one scan cycle: stops the legacy scan, adjusts power save from whether anything
            // was sampled, evaluates the samples and schedules the next cycle.
            scanRunnable = new Runnable() {
                @Override
                public void run() {
                    //noinspection deprecation
                    if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 18 && bluetoothAdapter != null) {
                        bluetoothAdapter.stopLeScan(scanCallback);
                    }
                    if (scanDevices.isEmpty()) {
                        // For example, three empty cycles in normal mode take the counter from 14
                        // to 11; when it reaches 0, power save starts and the service's last
                        // device is cleared.
                        if (!powerSave && !forced) {
                            blePowerSaveCounter--;
                            if (blePowerSaveCounter <= 0) {
                                setPowerSave(true);
                                service.clearLastDevice();
                            }
                        }
                    }
                    else {
                        blePowerSaveCounter = POWER_SAVE_CYCLES_TRIGGER;
                        if (powerSave) {
                            setPowerSave(false);
                        }
                    }
                    removeOldSamples();
                    // The false flag marks the end-of-cycle evaluation; halfScanRunnable passes
                    // true.
                    service.evaluateDevices(scanDevices.keySet(), false);
                    //noinspection ConstantConditions
                    if (Build.VERSION.SDK_INT < 21) {
                        // Below API 21, each cycle restarts the scan, so samples are discarded
                        // here; on API 21+ they age out through removeOldSamples.
                        scanDevices.clear();
                    }
                    for (ProximiioBLEDevice device : devices) {
                        device.clearAccuracies();
                    }

                    if (scanning) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            // On API 21+, the platform scan keeps running, so only the two
                            // evaluation timers are queued again.
                            handler.postDelayed(halfScanRunnable, (long) (scanDuration * 0.5f));
                            handler.postDelayed(this, scanDuration);
                        }
                        else {
                            // Below API 21, the pair is queued again by runBluetoothScan after the
                            // pause: 2000 ms normally and 12000 ms in power save.
                            callbacks = false;
                            handler.postDelayed(bluetoothScanRunnable, scanInterval);
                        }
                    }
                }
            };
            // Evaluates once mid-cycle, for example at 2000 ms of a 4000 ms scan.
            halfScanRunnable = new Runnable() {
                @Override
                public void run() {
                    removeOldSamples();
                    service.evaluateDevices(scanDevices.keySet(), true);
                }
            };

            requestedProximiio();
            locationCallback = new ProximiioLocationPermissions.LocationCallback() {
                @Override
                public void locationRequestSuccess(@NonNull GoogleApiClient googleApiClient) {
                    // Starts scanning only when it is not already running and the adapter is on or
                    // turning on.
                    if (!scanning && getBluetoothOK()) {
                        scanning = true;
                        runBluetoothScan();
                    }
                }

                @Nullable
                @Override
                public LocationRequest getLocationRequest() {
                    // On API 23+, asks for a low-power location request; below that, none is
                    // requested and needsBluetooth reports true.
                    if (Build.VERSION.SDK_INT >= 23) {
                        return LocationRequest.create()
                                .setPriority(LocationRequest.PRIORITY_LOW_POWER);
                    }
                    else {
                        return null;
                    }
                }

                @Override
                public boolean needsBluetooth() {
                    return Build.VERSION.SDK_INT < 23;
                }
            };
            locationPermissions.addCallback(locationCallback);

            bluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Turning off stops the cycle and clears every timer; turning on restarts
                    // after 150 ms if scanning was stopped.
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                scanning = false;
                                callbacks = false;
                                handler.removeCallbacks(bluetoothScanRunnable);
                                handler.removeCallbacks(scanRunnable);
                                handler.removeCallbacks(halfScanRunnable);
                                if (Build.VERSION.SDK_INT >= 21 && bluetoothLeScanner != null) {
                                    try {
                                        // stopScan can throw IllegalStateException once the
                                        // adapter is no longer on, which is ignored here.
                                        bluetoothLeScanner.stopScan(scanCallback2);
                                    } catch (IllegalStateException ignore) {
                                    }
                                }
                                break;
                            case BluetoothAdapter.STATE_ON:
                                if (!scanning) {
                                    scanning = true;
                                    handler.postDelayed(bluetoothScanRunnable, 150);
                                }
                                break;
                        }
                    }
                }
            };
            // Register for broadcasts on BluetoothAdapter state change
            context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /**
     * Drops scanDevices entries whose last sample is older than SAMPLE_LIFETIME; for example, a
     * gap of 5,000,000,000 ns becomes 5000 ms, which is over 4000, so the entry is removed.
     */
    private void removeOldSamples() {
        if (Build.VERSION.SDK_INT >= 21) {
            Iterator<Map.Entry<ProximiioBLEDevice, Long>> it = scanDevices.entrySet().iterator();
            long now = System.nanoTime();
            while (it.hasNext()) {
                Map.Entry<ProximiioBLEDevice, Long> pair = it.next();
                if (pair.getValue() != null) {
                    long delta = now - pair.getValue();
                    // nanoTime differences are converted to milliseconds before comparing them
                    // with SAMPLE_LIFETIME.
                    delta = delta / 1000000;
                    if (delta > SAMPLE_LIFETIME) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Matches the advertisement to a known beacon by MAC address and parses a fresh beacon object
     * from the bytes each time. A pairable known beacon is updated and reports UPDATED, or
     * RE_UPDATED when the deviceValid gap has not yet passed. A known beacon that was not pairable
     * is updated and gets its FOUND only once the update makes it pairable.
     */
    private void scanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
        if (scanning) {
            ProximiioBLEDevice foundDevice = null;

            for (ProximiioBLEDevice device : devices) {
                if (device.getMAC().equals(bluetoothDevice.getAddress())) {
                    foundDevice = device;
                    break;
                }
            }

            ProximiioBLEDevice newDevice = ProximiioBLEDevice.getDevice(bluetoothDevice, rssi, bytes);
            if (foundDevice != null) {
                if (canPair(foundDevice)) {
                    foundDevice.update(newDevice, deviceTimeout);
                    if (foundDevice.updateDelta() > deviceValid) {
                        // The reference time is moved only on UPDATED, so RE_UPDATED sightings do
                        // not delay the next UPDATED.
                        foundDevice.updateTime();
                        event(foundDevice, eventType.UPDATED);
                    } else {
                        // RE_UPDATED sends no message but still refreshes the beacon's timestamp
                        // in scanDevices.
                        event(foundDevice, eventType.RE_UPDATED);
                    }
                } else {
                    foundDevice.update(newDevice, deviceTimeout);

                    if (canPair(foundDevice)) {
                        foundDevice(foundDevice);
                    }
                }
            }
            else {
                // Unpairable beacons are kept as well, so later packets can update them until they
                // gain feature 1.
                devices.add(newDevice);
                if (canPair(newDevice)) {
                    foundDevice(newDevice);
                }
            }
        }
    }

    // Eddystone devices can only be paired once they have feature 1
    private boolean canPair(ProximiioBLEDevice device) {
        return device.getType() != ProximiioInput.InputType.EDDYSTONE || ((ProximiioEddystone) device).hasFeature(1);
    }

    /**
     * Reports FOUND and arms a timer of deviceTimeout ms. When it fires, the timer reports LOST
     * with TIMED_OUT and removes the beacon from devices.
     */
    private void foundDevice(final ProximiioBLEDevice device) {
        device.updateTime();
        event(device, eventType.FOUND);

        device.setRunnable(new Runnable() {
            @Override
            public void run() {
                event(device, eventType.LOST);
                devices.remove(device);
            }
        }, deviceTimeout);
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it swaps in the timing set; in power save
     * that is 4000 ms scans, 12000 ms pauses and a 64000 ms lost timeout.
     */
    private void setPowerSave(boolean powerSave) {
        if (this.powerSave != powerSave) {
            this.powerSave = powerSave;
            if (this.powerSave) {
                scanDuration = BLE_POWER_SAVE_SCAN;
                scanInterval = BLE_POWER_SAVE_PAUSE;
                deviceTimeout = BLE_POWER_SAVE_TIMEOUT;
                deviceValid = BLE_POWER_SAVE_VALID;
            } else {
                scanDuration = BLE_SCAN;
                scanInterval = BLE_PAUSE;
                deviceTimeout = BLE_TIMEOUT;
                deviceValid = BLE_VALID;
            }
            if (scanning) {
                // Restart the scan so the new scan mode takes effect.
                if (Build.VERSION.SDK_INT >= 21 && bluetoothLeScanner != null) {
                    bluetoothLeScanner.stopScan(scanCallback2);
                    // The platform scan restarts with the new scan mode; callbacks is still true,
                    // so no second evaluation pair is queued.
                    runBluetoothScan();
                }
            }
        }
    }

    // This method is for cleaning up beacons after switching Prinedex.io "application"
    void setApplication() {
        // Beacons whose type the new application disables are reported lost with
        // APPLICATION_CHANGE, which sends no lost message; they stay in devices.
        if (Build.VERSION.SDK_INT >= 18 && supportsBLE) {
            for (ProximiioBLEDevice device : devices) {
                if (!enabledType(device)) {
                    event(device, eventType.LOST, ProximiioBLEDevice.LostReason.APPLICATION_CHANGE);
                }
            }
        }
    }

    private enum eventType {
        FOUND, UPDATED, LOST, RE_UPDATED
    }

    /**
     * Also returns true when BLE or the adapter is missing, so callers see nothing to request or
     * wait for.
     */
    private boolean getBluetoothOK() {
        return !supportsBLE || bluetoothAdapter == null || bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON || bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON;
    }

    /**
     * Gets the adapter and, on API 21+, the scanner on first use, then starts a scan; if that
     * fails, it retries after RETRY_SCAN ms. A null filter list means every advertisement is
     * reported.
     */
    private void runBluetoothScan() {
        if (scanning && Build.VERSION.SDK_INT >= 18) {
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (bluetoothAdapter != null && supportsBLE && bluetoothLeScanner == null && Build.VERSION.SDK_INT >= 21) {
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            if (Build.VERSION.SDK_INT >= 21) {
                if (bluetoothLeScanner == null) {
                    delayBluetoothScan();
                    return;
                }
                else {
                    ScanSettings.Builder builder = new ScanSettings.Builder();
                    ScanSettings settings = builder
                            .setScanMode(powerSave ? ScanSettings.SCAN_MODE_LOW_POWER : ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build();
                    bluetoothLeScanner.startScan(null, settings, scanCallback2);
                }
            }
            //noinspection deprecation
            else if (Build.VERSION.SDK_INT >= 18 && (bluetoothAdapter == null || !bluetoothAdapter.startLeScan(scanCallback))) {
                delayBluetoothScan();
                return;
            }

            // The evaluation pair is queued only once per cycle, even when a power-save switch
            // restarts the scan mid-cycle.
            if (!callbacks) {
                handler.postDelayed(scanRunnable, scanDuration);
                handler.postDelayed(halfScanRunnable, (long) (scanDuration * 0.5f));
                callbacks = true;
            }

        }
    }

    /**
     * Each failure queues another attempt, so retries continue every 5000 ms until a scan starts
     * or the handler is cleared.
     */
    private void delayBluetoothScan() {
        Log.e(TAG, "Error starting Bluetooth scan!");
        handler.postDelayed(bluetoothScanRunnable, RETRY_SCAN);
    }

    private void event(ProximiioBLEDevice device, eventType type) {
        // TIMED_OUT is only read for LOST events; for the other types it has no effect.
        event(device, type, ProximiioBLEDevice.LostReason.TIMED_OUT);
    }

    @SuppressWarnings("ConstantConditions")
    private void event(ProximiioBLEDevice device, eventType type, ProximiioBLEDevice.LostReason reason) {
        boolean hasDeviceFilter;
        hasDeviceFilter = device.getInput() != null;

        if (type == eventType.FOUND) {
            if (!hasDeviceFilter) {
                device.setInput(inputForDevice(device));
                hasDeviceFilter = device.getInput() != null;
            }
        }

        if (hasDeviceFilter) {
            if (type != eventType.LOST && enabledType(device) && device.actuallyHasDistance()) {
                scanDevices.put(device, System.nanoTime());
            }

            // Send telemetry to server
            if (device.getType() == ProximiioInput.InputType.EDDYSTONE) {
                ProximiioEddystone eddystone = (ProximiioEddystone) device;
                // Telemetry is sent once per beacon object, and only after it has feature 2.
                if ((eddystone).hasFeature(2) && !eddystone.hasSentTelemetry()) {
                    eddystone.setSentTelemetry(true);
                    proximiioNetwork.telemetry(eddystone);
                }
            }

            if (type == eventType.LOST) {
                if (reason == ProximiioBLEDevice.LostReason.INPUT_REMOVED) {
                    // Beacons lost for other reasons stay in scanDevices until removeOldSamples
                    // ages them out.
                    scanDevices.remove(device);
                }
                if (reason != ProximiioBLEDevice.LostReason.SCAN_STOP) {
                    checkGeofences(device);
                }
                service.lostDevice(device);
            }
        }

        if (type != eventType.RE_UPDATED) {
            sendDeviceMessage(device, type, reason, hasDeviceFilter);
        }
    }

    /**
     * The message code depends on whether the beacon has an input. LOST from APPLICATION_CHANGE or
     * INPUT_REMOVED is not reported.
     */
    private void sendDeviceMessage(ProximiioBLEDevice device, eventType type, ProximiioBLEDevice.LostReason reason, boolean hasDeviceFilter) {
        if (type == eventType.FOUND || type == eventType.UPDATED) {
            service.sendMessage(hasDeviceFilter ? 14 : 12, device);
            api.api(ProximiioServiceAPI.API.FOUND_DEVICE, device, hasDeviceFilter);
        }
        else {
            if (reason != ProximiioBLEDevice.LostReason.APPLICATION_CHANGE  && reason != ProximiioBLEDevice.LostReason.INPUT_REMOVED) {
                service.sendMessage(hasDeviceFilter ? 15 : 13, device);
                api.api(ProximiioServiceAPI.API.LOST_DEVICE, device, hasDeviceFilter);
            }
        }
    }

    // This method is for filtering Prinedex.io beacon types
    private boolean enabledType(ProximiioBLEDevice device) {
        // With no current application, no type is enabled. Generic BLE devices count as enabled
        // when either Eddystone or iBeacon is enabled.
        ProximiioApplication application = service.getCurrentApplication();
        return application != null && (
                device.getType() == ProximiioInput.InputType.EDDYSTONE && application.isEddystones() ||
                device.getType() == ProximiioInput.InputType.IBEACON && application.isIBeacons() ||
                device.getType() == ProximiioInput.InputType.GENERIC_BLE && (application.isEddystones() || application.isIBeacons()));
    }

    @Nullable
    private ProximiioInput inputForDevice(ProximiioBLEDevice device) {
        // Returns the first service filter whose device filter matches, or null when none does.
        for (ProximiioInput input : service.getFilters()) {
            if (input.getDeviceFilter().equals(device)) {
                return input;
            }
        }

        return null;
    }

    /**
     * Applies only when the application uses neither native positioning nor isAlriRex. When no
     * other beacon with an input remains, it exits every geofence entered, sending a message and
     * an API call for each.
     */
    private void checkGeofences(ProximiioBLEDevice proximiioBLEDevice) {
        ProximiioApplication application = service.getCurrentApplication();
        if (application != null && !application.isNativePositioning() && !application.isAlriRex()) {
            boolean hasOtherDevices = false;

            for (ProximiioBLEDevice device : devices) {
                // Reference comparison, so only this exact object is excluded from the search.
                if (device != proximiioBLEDevice && device.getInput() != null) {
                    hasOtherDevices = true;
                    break;
                }
            }

            if (!hasOtherDevices) {
                ArrayList<ProximiioGeofence> geofences = service.getGeofencesEntered();

                // Going backwards, since we're editing the list while iterating it
                for (int i = geofences.size() - 1; i >= 0; i--) {
                    final ProximiioGeofence proximiioGeofence = geofences.get(i);
                    ProximiioInput input = proximiioBLEDevice.getInput();

                    if (input != null) {
                        Long geofenceId = service.geofenceEvent(input.getLat(), input.getLon(), proximiioBLEDevice.getDistance(), proximiioGeofence, proximiioBLEDevice.getInput(), ProximiioGeofence.Event.EXIT, ProximiioGeofence.EventType.BEACON);
                        service.sendMessage(7, new Object[] {proximiioGeofence, geofenceId});
                        api.api(ProximiioServiceAPI.API.GEOFENCE_EXIT, proximiioGeofence, geofenceId);

                        geofences.remove(i);
                    }
                    else {
                        Log.e(TAG, "Registered device didn't have an input! WTF!");
                    }

                    // Runs even when the beacon has no input, so the geofence is marked not
                    // entered either way.
                    proximiioGeofence.setEntered(false, proximiioDatabase);
                }
            }
        }
    }
}
