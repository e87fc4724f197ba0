package com.zebra.mpact.mpactclient;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for Zebra's MPact client (com.zebra.mpact is not served): the client id is the
 * device's ANDROID_ID, one per device as MPact's is.
 */
public class MPactClient {
    public final Context context;

    private MPactClient(Context context) {
        this.context = context;
    }

    public static MPactClient getInstanceForApplication(Context context) {
        return new MPactClient(context.getApplicationContext());
    }

    public String getClientID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
