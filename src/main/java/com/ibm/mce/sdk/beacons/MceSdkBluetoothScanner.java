/*
 * Wraps the Android Bluetooth LE scanner and fans its results out to a list of registered
 * listeners. startScan first tells the listeners a scan is starting, then looks up an enabled
 * adapter, starts an unfiltered LE scan in the chosen mode and marks beacons as available. Each
 * result, including each entry of a batch, goes from ScannerCallback through sendScanData to every
 * listener. stopScan sends the end notice and then empties the listener list, so listeners have to
 * register again before each scan. A scan failure cancels the finish task queued on scanHandler
 * and runs it at once, marked as failed.
 */
package com.ibm.mce.sdk.beacons;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.ibm.mce.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MceSdkBluetoothScanner
{
	public static final String TAG = "@Location.@Bluetooth.@Scanner";

	/**
	 * Also serves as the lock for every read and write of the list. Entries last only until the
	 * next sendStopScan, which clears them.
	 */
	public final List<MceBluetoothScanner.BluetoothScannerListener> SCANNER_LISTENERS = new LinkedList<MceBluetoothScanner.BluetoothScannerListener>();

	public ScannerCallback scannerCallback;
	public Context context;
	public Handler scanHandler;
	public BluetoothScanFinishTask scanFinishTask;
	/**
	 * Looked up again on every startScan and stopScan, so it reflects the adapter state at the
	 * most recent of those calls.
	 */
	public BluetoothAdapter bluetoothAdapter;

	public MceSdkBluetoothScanner(Context context, Handler scanHandler,
	                       BluetoothScanFinishTask scanFinishTask)
	{
		this.context = context;
		this.scanHandler = scanHandler;
		this.scanFinishTask = scanFinishTask;
		this.scannerCallback = new ScannerCallback();
	}

	private BluetoothAdapter getBluetoothAdapter()
	{
		Logger.v(TAG, "Getting bluetooth adapter");
		BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bm == null) {
			Logger.d(TAG, "Got null bluetooth adapter");
			return null;
		}
		BluetoothAdapter bluetoothAdapter = bm.getAdapter();
		// A missing adapter is returned as null as it stands, so callers get null in three cases:
		// no manager, no adapter, or Bluetooth switched off.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			Logger.d(TAG, "Bluetooth is disabled, returning null adapter");
			return null;
		}
		return bluetoothAdapter;
	}

	/**
	 * Returns true only when the LE scan was actually started; false means no enabled adapter was
	 * found or the adapter went away mid-call.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean startScan(boolean isLowLatency)
	{
		// Runs before the adapter check, so listeners get onScanStart even when this method then
		// returns false.
		this.sendStartScan();
		Logger.d(TAG, "Bluetooth scanner start scan was called [" + this + "]");
		bluetoothAdapter = getBluetoothAdapter();
		if (bluetoothAdapter == null) {
			return false;
		}
		Logger.d(TAG, "Bluetooth scanner starting scan " + bluetoothAdapter + " [" + this + "]");
		ScanSettings.Builder builder = new ScanSettings.Builder();

		if (isLowLatency) {
			Logger.d(TAG, "Bluetooth scanner set to low latency");
			builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
		} else {
			Logger.d(TAG, "Bluetooth scanner set to low power");
			builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
		}

		try {
			// An empty filter list puts no restriction on the scan, so every advertising device
			// nearby is reported.
			bluetoothAdapter.getBluetoothLeScanner().startScan(new LinkedList<ScanFilter>(), builder.build(),
			                                                   this.scannerCallback);
			BeaconsAvailabilityTracker.INSTANCE.updateAvailability(context, true, null);
			return true;
		} catch (NullPointerException ex) {
			// This case should only happen when Bluetooth is disabled during the startScan call.
			Logger.d(TAG, "Bluetooth disabled during start operation [" + this + "]");
			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void stopScan(boolean isSuccess)
	{
		Logger.d(TAG, "Bluetooth scanner stop scan was called [" + this + "]");
		// Listeners are told the scan ended and are cleared before the platform scan is stopped,
		// so no results reach them after this point.
		sendStopScan(isSuccess);
		// Attempt to re-get the bluetooth adapter, in case somehow it didn't get captured or if it changed states
		bluetoothAdapter = getBluetoothAdapter();
		if (bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
			// The same scannerCallback instance passed to startScan must be used here, because the
			// platform finds the scan to stop by its callback.
			bluetoothAdapter.getBluetoothLeScanner().stopScan(this.scannerCallback);
		}
	}

	public void sendScanData(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		// Listener callbacks run while the lock is held, so addScannerListener from another thread
		// waits until every listener has been called.
		synchronized (SCANNER_LISTENERS) {
			Logger.v(TAG, "Bluetooth callback on scan result is being dispatched");
			for (MceBluetoothScanner.BluetoothScannerListener scannerListener : SCANNER_LISTENERS) {
				scannerListener.onNewScanData(device, rssi, scanRecord);
			}
		}
	}

	public void sendStartScan()
	{
		Logger.v(TAG, "Bluetooth callback start scan was called");
		synchronized (SCANNER_LISTENERS) {
			Logger.v(TAG, "Bluetooth callback start scan is being dispatched");
			for (MceBluetoothScanner.BluetoothScannerListener scannerListener : SCANNER_LISTENERS) {
				scannerListener.onScanStart();
			}
		}
	}

	public void sendStopScan(boolean isSuccess)
	{
		Logger.v(TAG, "Bluetooth callback stop scan was called " + isSuccess);
		synchronized (SCANNER_LISTENERS) {
			Logger.v(TAG, "Bluetooth callback stop scan is being dispatched");
			for (MceBluetoothScanner.BluetoothScannerListener scannerListener : SCANNER_LISTENERS) {
				scannerListener.onScanEnd(isSuccess);
			}
			// Clearing after dispatch limits each registration to a single scan cycle.
			SCANNER_LISTENERS.clear();
		}
	}

	public void addScannerListener(MceBluetoothScanner.BluetoothScannerListener bleScanListener)
	{
		synchronized (SCANNER_LISTENERS) {
			for (MceBluetoothScanner.BluetoothScannerListener listener : SCANNER_LISTENERS) {
				// Duplicates are found by exact runtime class, not by identity: if a listener of
				// class X is already present, a second, different X instance is dropped and the
				// first one stays.
				if (listener.getClass().equals(bleScanListener.getClass())) {
					Logger.d(TAG, "Listener class " + bleScanListener.getClass() + " already exists - aborting addition");
					return;
				}
			}
			SCANNER_LISTENERS.add(bleScanListener);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public class ScannerCallback extends ScanCallback
	{
		/**
		 * The private constructor means only the enclosing scanner creates callbacks, one per
		 * scanner, in its constructor.
		 */
		private ScannerCallback()
		{
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results)
		{
			super.onBatchScanResults(results);
			for (ScanResult result : results) {
				// Replaying each batch entry through onScanResult sends batched and single results
				// to listeners along the same path.
				this.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
			}
		}

		@Override
		public void onScanFailed(int errorCode)
		{
			Logger.v(TAG, "Bluetooth callback scan failed received: " + errorCode);
			super.onScanFailed(errorCode);
			// Holding the task's lock while flagging failure, removing its queued run and running
			// it directly keeps the finish step from also firing later off scanHandler.
			synchronized (scanFinishTask) {
				scanFinishTask.setScanSuccessful(false);
				scanHandler.removeCallbacks(scanFinishTask);
				scanFinishTask.run();
			}
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onScanResult(int callbackType, ScanResult result)
		{
			Logger.v(TAG, "Bluetooth callback on scan result was called");
			super.onScanResult(callbackType, result);
			// Listeners get the raw advertisement bytes of the scan record, together with the
			// device and signal strength.
			sendScanData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
		}
	}

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
			"5725E28, 5725S01, 5725I03\n" +
			"© Copyright IBM Corp. 2018, ${YEAR}.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
}
