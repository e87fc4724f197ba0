/*
 * Filters incoming push broadcasts by sender and forwards the rest to GcmIntentService. A
 * broadcast whose "from" extra is not found inside the stored sender id is dropped. A broadcast
 * with no "from" extra, or with no extras at all, is forwarded unchecked. The same intent is
 * redirected to the service by giving it an explicit component, so its action and extras travel
 * with it.
 */
package com.ibm.mce.sdk.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.util.Logger;

/**
 * A receiver for GCM notifications
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    public static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String from = null;
        if (intent.getExtras() != null) {
            from = intent.getExtras().getString("from");
        }
        if (from != null) {
            String sender_id = MceSdk.getRegistrationClient().getSenderId(context);
            // This is a substring test, not equality: a stored sender id of "12345" accepts a
            // "from" of "234". A null stored sender id rejects every sender-tagged broadcast.
            if (sender_id == null || !sender_id.contains(from)) {
                Logger.d(TAG, "Ignoring notification from " + from + " - not in " + sender_id);
                return;
            }
        }

        try {
            context.startService(intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName())));
        } catch (Throwable t) {
            Logger.e(TAG, "Unexpected Error", t);
        }
    }
}
