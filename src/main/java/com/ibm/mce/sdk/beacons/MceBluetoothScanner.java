/*
 * Runs an Android service that repeatedly starts and stops Bluetooth LE scans on a Handler and
 * passes each result to a static list of listeners. startScan starts a scan and posts a stop task
 * after the scan duration. stopScan notifies the listeners and stops the scan, then
 * scheduleNextScan posts a new start after the scan interval. The loop goes on until the scanner
 * preference or the location setting is turned off, which stops the service. The static flags
 * scanning, alive and foreground are shared with callers and with the scan callbacks, and
 * pendingScannerTask holds the most recently posted start or stop task. startBluetoothScanner does
 * not start this service; it hands control to the job-based scanning in MceBluetoothScanJob.
 */
package com.ibm.mce.sdk.beacons;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

public class MceBluetoothScanner extends Service {
    public static final String TAG = "@Location.@Bluetooth.@Scanner";
    
    @SuppressWarnings("unused")
    public static final String COPYRIGHT = "\n\n" +
            "Licensed Materials - Property of Example Vendor\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "© Copyright Example Vendor 2016, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    /**
     * Fetched from BluetoothManager by verifyBluetoothAdapter, and fetched again whenever it is
     * missing or has no LE scanner.
     */
    public BluetoothAdapter bluetoothAdapter;
    public ScannerCallback scannerCallback;
    public KitKatScannerCallback kitKatScannerCallback;
    public Handler scannerTasks;

    /**
     * The latest start or stop task posted on scannerTasks. onScanFailed removes it, and
     * verifyLastTask reposts it if it is overdue.
     */
    public ScannerTask pendingScannerTask;

    /**
     * Set when a start command is turned away, so onDestroy of this idle instance does not clear
     * the static scanning flag.
     */
    public boolean utilityService = false;
    /**
     * Guarded by synchronizing on the list itself. scheduleNextScan also takes this lock while
     * replacing pendingScannerTask.
     */
    public static final List<BluetoothScannerListener> SCANNER_LISTENERS = new LinkedList<BluetoothScannerListener>();
    /**
     * Set only when a start command actually begins scanning.
     */
    public static MceBluetoothScanner instance;

    /**
     * Chooses low-latency or low-power scan mode, and the foreground or background duration and
     * interval.
     */
    public static boolean foreground = false;

    public static void setForegroundState(boolean f) {
        foreground = f;
    }

    public static boolean isAlive() {
        return alive;
    }

    /**
     * When false, sendScanData drops results. It is set by sendStartScan and cleared by
     * sendStopScan.
     */
    public static boolean scanning = false;
    /**
     * True between onCreate and onDestroy of a service instance.
     */
    public static boolean alive = false;

    public interface BluetoothScannerListener {
        void onNewScanData(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onScanStart();

        void onScanEnd(boolean successful);
    }

    /**
     * A posted step that runs at most once. scheduledTo is one second past the post delay, which
     * gives the Handler a grace period before shouldReRun reports the task as overdue.
     */
    public static abstract class ScannerTask implements Runnable {
        public String name;
        public long scheduledTo;
        public boolean executed;

        public ScannerTask(String name, long scheduledTo) {
            this.name = name;
            this.scheduledTo = scheduledTo;
            this.executed = false;
        }

        @Override
        public synchronized void run() {
            try {
                if (!executed) {
                    runTask();
                    // executed is only set after runTask returns. If runTask throws, the error is
                    // logged and the task stays eligible for shouldReRun.
                    executed = true;
                }
            } catch (Throwable e) {
                Logger.e(TAG, "Scanner task " + name + " failed", e);
            }
        }

        public synchronized boolean shouldReRun() {
            return !executed && scheduledTo < System.currentTimeMillis();
        }

        public abstract void runTask();

        @SuppressWarnings("unused")
		@Override
        public String toString() {
            return "ScannerTask{" +
                    "name='" + name + '\'' +
                    ", scheduledTo=" + (scheduledTo - System.currentTimeMillis()) +
                    ", executed=" + executed +
                    '}';
        }
    }

    public static void addScannerListener(BluetoothScannerListener listener) {
        // Deduplicates by class, not by instance. A second IBeaconDetector is ignored even when it
        // was built with a different context.
        synchronized (SCANNER_LISTENERS) {
            for (BluetoothScannerListener l : SCANNER_LISTENERS) {
                if (l.getClass().equals(listener.getClass())) {
                    Logger.d(TAG, "Listener class " + listener.getClass() + " already exists - aborting addition");
                    return;
                }
            }
            SCANNER_LISTENERS.add(listener);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private BluetoothAdapter verifyBluetoothAdapter() {
        Logger.v(TAG, "Bluetooth scanner service verifying bluetooth adapter " + Build.VERSION.SDK_INT + " , " + Build.VERSION_CODES.LOLLIPOP);
        int sdkInt = Build.VERSION.SDK_INT;
        // getBluetoothLeScanner returns null while Bluetooth is off, so a cached adapter in that
        // state is fetched again.
        if (bluetoothAdapter == null || bluetoothAdapter.getBluetoothLeScanner() == null) {
        	bluetoothAdapter = ((BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            Logger.v(TAG, "Bluetooth scanner service created new adapter " + bluetoothAdapter + " , " + (bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner()));
        } else {
            Logger.v(TAG, "Bluetooth scanner service adapter already exists");
        }
		return bluetoothAdapter;
	}

	public static boolean isNewApi() {
        Logger.d(TAG, "Checking is new API: " + Build.VERSION.SDK_INT + " , " + Build.VERSION_CODES.LOLLIPOP);
        try {
            // The LE scan API classes exist only from API 21. Loading fails with
            // ClassNotFoundException on older devices, which the catch turns into false.
            Class.forName("android.bluetooth.le.ScanSettings");
            int sdkInt = Build.VERSION.SDK_INT;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void sendScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanning) {
            synchronized (SCANNER_LISTENERS) {
                Logger.v(TAG, "Bluetooth callback on scan result is being dispatched");
                for (BluetoothScannerListener listener : SCANNER_LISTENERS) {
                    listener.onNewScanData(device, rssi, scanRecord);
                }
            }
        }
    }

    public static void sendStartScan() {
        Logger.v(TAG, "Bluetooth callback start scan was called");
        // The flag is raised before listeners are told, so results arriving during dispatch are
        // not dropped.
        scanning = true;
        synchronized (SCANNER_LISTENERS) {
            Logger.v(TAG, "Bluetooth callback start scan is being dispatched");
            for (BluetoothScannerListener listener : SCANNER_LISTENERS) {
                listener.onScanStart();
            }
        }
    }

    public static void sendStopScan(boolean successful) {
        Logger.v(TAG, "Bluetooth callback stop scan was called " + successful);
        scanning = false;
        synchronized (SCANNER_LISTENERS) {
            Logger.v(TAG, "Bluetooth callback stop scan is being dispatched");
            for (BluetoothScannerListener listener : SCANNER_LISTENERS) {
                listener.onScanEnd(successful);
            }
        }
    }

	@Override
    public void onCreate() {
        super.onCreate();
        alive = true;
        Logger.d(TAG, "Bluetooth scanner service created " + this);
        scannerTasks = new Handler();

        // scannerCallback stays null when the new API is absent. startScan and stopScan still pass
        // it to the LE scanner.
        if (isNewApi()) {
            scannerCallback = new ScannerCallback();
        }

        kitKatScannerCallback = new KitKatScannerCallback();
        verifyBluetoothAdapter();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "Bluetooth scanner service start command [" + this + "]");
        // Without an adapter nothing can scan, so the service stops itself one second later and
        // asks not to be restarted.
        if (bluetoothAdapter == null) {
            scanning = false;
            scannerTasks.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 1000);
            return START_NOT_STICKY;
        } else if (scanning || !IBeaconsPreferences.isBluetoothScannerEnabled(getApplicationContext())){
            Logger.d(TAG, "Bluetooth scanner service was started in vane while scanning is "+scanning+" scanner enabled is "+IBeaconsPreferences.isBluetoothScannerEnabled(getApplicationContext())+" [" + this + "]");
            utilityService = true;
            scannerTasks.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "Stopping void scanner service [" + MceBluetoothScanner.this + "]");
                    stopSelf();
                }
            }, 1000);
            return START_NOT_STICKY;
        } else {
            instance = this;
            startScan();
            Logger.v(TAG, "Bluetooth scanner service starting scan " + this);
            BeaconsVerifier.startVerifier(getApplicationContext());
            // START_STICKY lets the system recreate the service while the scan loop is active.
            return START_STICKY;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void scheduleNextScan() {
    	
    	if (IBeaconsPreferences.isBluetoothScannerEnabled(getApplicationContext())) {
        	// For an interval of 5000 ms, the start is posted after 5001 ms and scheduledTo is now
        	// plus 6001 ms.
        	long bluetoothScanInterval = (foreground ? IBeaconsPreferences.getBluetoothForegroundScanInterval(getApplicationContext()) : IBeaconsPreferences.getBluetoothBackgroundScanInterval(getApplicationContext()))+1;
            Logger.d(TAG, "[qamark] Bluetooth scanner service scheduling next scan after " + bluetoothScanInterval + " [" + this + "]");

            synchronized (SCANNER_LISTENERS) {

                pendingScannerTask = new ScannerTask("startScan", System.currentTimeMillis() + bluetoothScanInterval + 1000) {
                    @Override
                    public void runTask() {
                        Logger.d(TAG, "[qamark] Bluetooth scanner service scheduled scan was called [" + MceBluetoothScanner.this + "]");
                        startScan();
                    }
                };
                scannerTasks.postDelayed(pendingScannerTask, bluetoothScanInterval);
            }
        } else {
            // Turning the scanner preference off ends the loop here, because no further start is
            // posted.
            scanning = false;
            stopSelf();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void startScan() {

        // The location check comes first. When locations are disabled, no scan starts,
        // pendingScannerTask is cleared and the service stops.
        if (!LocationPreferences.isEnableLocations(getApplicationContext())){
            Logger.d(TAG, "[qamark] Location was disabled, quiting...");
            pendingScannerTask = null;
            scanning = false;
            stopSelf();
            return;
        }

        scanning = true;
        // Listeners get onScanStart before the adapter check, so they are notified even when
        // Bluetooth turns out to be off.
        sendStartScan();
        Logger.d(TAG, "[qamark] Bluetooth scanner start scan was called [" + this + "]");

        if (bluetoothAdapter == null) {
        	verifyBluetoothAdapter();
        }
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            Logger.d(TAG, "[qamark] Bluetooth scanner service starting scan " + bluetoothAdapter + " [" + MceBluetoothScanner.this + "]");
            int sdkInt = Build.VERSION.SDK_INT;

            final ScanSettings.Builder builder = new ScanSettings.Builder();
            if (foreground) {
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            } else {
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
            }
            try {
                // An empty filter list reports every advertisement. The scanner getter can return
                // null if Bluetooth turns off between the isEnabled check and this call, which is
                // the NullPointerException handled below.
                bluetoothAdapter.getBluetoothLeScanner().startScan(new LinkedList<ScanFilter>(), builder.build(), scannerCallback);
                BeaconsAvailabilityTracker.INSTANCE.updateAvailability(
                        getApplicationContext(), true, null
                );
            } catch (NullPointerException npe) {
                BeaconsAvailabilityTracker.INSTANCE.updateAvailability(
                        getApplicationContext(), false, "not_determined");
                Logger.d(TAG, "[qamark] Bluetooth disabled during start operation [" + MceBluetoothScanner.this + "]");
                // The aborted attempt is reported as an unsuccessful end, and the loop continues
                // with the next scheduled start.
                sendStopScan(false);
                scheduleNextScan();
                return;
            }
            // The stop task is posted only when the start did not throw, so that path has just the
            // next-scan task pending.
            long bluetoothScanDuration = (foreground ? IBeaconsPreferences.getBluetoothForegroundScanDuration(getApplicationContext()) : IBeaconsPreferences.getBluetoothBackgroundScanDuration(getApplicationContext()))+1;
            Logger.v(TAG, "[qamark] Bluetooth scanner service stop scan was scheduled in "+bluetoothScanDuration);
            pendingScannerTask = new ScannerTask("stopScan", System.currentTimeMillis() + bluetoothScanDuration + 1000) {
                @Override
                public void runTask() {
                    Logger.d(TAG, "[qamark] Bluetooth scanner service scheduled stop scan was called [" + MceBluetoothScanner.this + "]");
                    stopScan(true);
                }
            };
            scannerTasks.postDelayed(pendingScannerTask, bluetoothScanDuration);
        } else {
            BeaconsAvailabilityTracker.INSTANCE.updateAvailability(
                    getApplicationContext(), false, "bluetooth_off");
            Logger.v(TAG, "Scan can't be done - bluetooth is not enabled. Scheduling next scan");
            // With Bluetooth off, no scan runs this round and the loop only waits for the next
            // interval.
            scheduleNextScan();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void stopScan(boolean successful) {

        if (!LocationPreferences.isEnableLocations(getApplicationContext())){
            Logger.d(TAG, "[qamark] Location was disabled, quiting...");
            pendingScannerTask = null;
            scanning = false;
            stopSelf();
        }

        Logger.d(TAG, "Bluetooth scanner service stop scan was called [" + this + "]");
        // Refreshes the adapter first, because Bluetooth may have been switched off or on during
        // the scan.
        verifyBluetoothAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

            Logger.d(TAG, "[qamark] Bluetooth scanner service stop scan is required ["+this+"]");
            scanning = false;
            // Listeners are told before the platform scan stops, and scanning is already false, so
            // late results are dropped.
            sendStopScan(successful);
            Logger.v(TAG, "Bluetooth scanner service stopping scan [" + this + "]");
            int sdkInt = Build.VERSION.SDK_INT;
            try {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scannerCallback);
            } catch (Exception e) {
                Logger.d(TAG, "[qamark] Bluetooth disabled during stop operation [" + MceBluetoothScanner.this + "]");
            }
        }
        // Runs whether or not a scan was stopped. It either posts the next start or stops the
        // service when the scanner is disabled.
        scheduleNextScan();
    }

    private void verifyLastTask() {
        Logger.d(TAG, "[qamark] Verifying pending scanner task...");
        // Reposts only a task that never completed and is more than one second past its planned
        // time.
        if (pendingScannerTask != null && pendingScannerTask.shouldReRun()) {
            Logger.d(TAG, "[qamark] Reactivating pending scanner task... " + pendingScannerTask);
            scannerTasks.post(pendingScannerTask);
        } else {
            Logger.d(TAG, "[qamark] Pending scanner task verified: " + pendingScannerTask);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
    public void onDestroy() {
        alive = false;
        Logger.d(TAG, "Bluetooth scanner service destroyed " + alive + ", " + scanning + " [" + this + "]");
        // A utility instance leaves scanning alone, so the loop owned by another instance keeps
        // its state.
        if (!utilityService) {
            scanning = false;
        }
        int sdkInt = Build.VERSION.SDK_INT;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void startBluetoothScanner(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        Logger.d(TAG, "Using new bluetooth scanner");
        // Scanning is delegated to the job chain, which checks the stored scan id and the stall
        // threshold.
        MceBluetoothScanJob.initBluetoothScanning(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public class ScannerCallback extends ScanCallback {
        private ScannerCallback() {
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
                // Each batched result is forwarded through onScanResult with callback type 1, the
                // all-matches type.
                onScanResult(1, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.v(TAG, "Bluetooth callback scan failed received: " + errorCode);
            super.onScanFailed(errorCode);
            // The pending stop task is removed first, so stopScan does not run a second time when
            // that task fires.
            scannerTasks.removeCallbacks(pendingScannerTask);
            stopScan(false);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onScanResult(int callbackType, ScanResult result) {
            Logger.v(TAG, "Bluetooth callback on scan result was called");
            super.onScanResult(callbackType, result);
            // Forwards the device, signal strength and raw advertisement bytes to every listener
            // while scanning is true.
            sendScanData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
	public class KitKatScannerCallback implements BluetoothAdapter.LeScanCallback {
        private KitKatScannerCallback() {
        }

        @Override
        public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Logger.v(TAG, "Bluetooth callback old on scan result was called");
            sendScanData(device, rssi, scanRecord);
        }

    }
}
