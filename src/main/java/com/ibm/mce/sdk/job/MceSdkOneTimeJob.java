package com.ibm.mce.sdk.job;

import android.content.Context;

public interface MceSdkOneTimeJob<T> extends MceSdkJob<T> {
    /**
     * @return the retry delays in minutes, or null for none
     */
    long[] getBackoffPlan(Context context);
}
