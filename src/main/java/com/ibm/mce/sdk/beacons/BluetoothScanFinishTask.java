/*
 * Base for work run when a Bluetooth scan ends. Subclasses supply run and read the scanner, the
 * success flag and the context held here.
 */
package com.ibm.mce.sdk.beacons;

import android.content.Context;

public abstract class BluetoothScanFinishTask implements Runnable {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

    public MceSdkBluetoothScanner scanner;
    public boolean successful;
    public Context context;

    public BluetoothScanFinishTask(Context context) {
        this.context = context;
        // A scan counts as successful until setScanSuccessful says otherwise.
        this.successful = true;
    }

    public void setScanSuccessful(boolean successful)
    {
        this.successful = successful;
    }

    public void setScanner(MceSdkBluetoothScanner mceSdkBluetoothScanner) {
        scanner = mceSdkBluetoothScanner;
    }
}
