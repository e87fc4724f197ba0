package com.ibm.security.verifysdk;

import android.os.Parcelable;

public interface IQRScanResult extends Parcelable
{
    // Empty interface.
}
