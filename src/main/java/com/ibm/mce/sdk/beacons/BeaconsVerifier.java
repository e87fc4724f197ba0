/*
 * Runs a check every minute that keeps beacon scanning and location updates going. startVerifier
 * creates the shared Handler and starts this service, and onStartCommand calls runNext. runNext
 * posts a task that may turn on the Bluetooth scanner, restarts location updates and posts itself
 * again. Clearing the handler in onDestroy lets a later startVerifier start the service again.
 */
package com.ibm.mce.sdk.beacons;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.location.LocationRetrieveService;

public class BeaconsVerifier extends Service {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

    public static Handler handler;
    /**
     * Delay between checks in milliseconds: 60 * 1000 = 60000, one minute.
     */
    public static final long INTERVAL_FOR_VERIFICATION = 60 * 1000;

    /**
     * Each task calls runNext at its end, so one call starts a chain that repeats every minute. A
     * new Handler binds to the Looper of the calling thread.
     */
    public static void runNext(final Context context) {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
                    LocationPreferences.LocationsState locationsState = LocationPreferences.getCurrentLocationsState(context);
                    // The scanner is enabled only when at least one tracked beacon id exists, and
                    // it is started only if the preference then reads as enabled.
                    if (!(locationsState.getTrackedBeaconsIds() ==  null || locationsState.getTrackedBeaconsIds().isEmpty())) {
                        IBeaconsPreferences.setBluetoothScannerEnabled(context, true);
                        if (IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
                            MceBluetoothScanner.startBluetoothScanner(context);
                        }
                    }
                }

                if (LocationPreferences.isEnableLocations(context)) {
                    try {
                        // Failures here are swallowed so that the next check is still posted.
                        LocationRetrieveService.startLocationUpdates(context);
                    }
                    catch (Exception e){

                    }
                }
                runNext(context);
            }
        }, INTERVAL_FOR_VERIFICATION);
    }

    /**
     * Does nothing while a handler exists. If starting the service throws on Android O or later, a
     * one-time job runs the same check instead.
     */
    public static void startVerifier(Context context) {
        if (handler == null) {
            handler = new Handler();
            Intent intent = new Intent();
            intent.setClass(context, BeaconsVerifier.class);
            try{
                context.startService(intent);
            }
            catch (Exception e)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    MceJobManager.scheduleOneTimeJob(context, new BeaconsVerifierJob(), null);
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        runNext(getApplicationContext());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
