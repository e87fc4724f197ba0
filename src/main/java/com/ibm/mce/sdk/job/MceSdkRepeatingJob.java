package com.ibm.mce.sdk.job;

import android.content.Context;

public interface MceSdkRepeatingJob<T> extends MceSdkJob<T> {
    /**
     * @return the time between runs in milliseconds
     */
    long getRepeatingInterval(Context context);
}
