/*
 * Receives messages through the GCM client library's GcmListenerService and hands them to the
 * SDK's DeliveryChannel. A message is processed only after registration has produced a channel id,
 * and only if its sender appears within the stored sender id. Each payload key is logged, and the
 * bundle is copied into a new Intent. Any failure is logged rather than thrown.
 */
package com.ibm.mce.sdk.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

import java.util.Set;

/**
 * A Service for handling GCM notifications using GCM client library.
 */
public class MceGcmListenerService extends GcmListenerService {

    public static final String TAG = "MceGcmListenerService";

    public void onMessageReceived(String from, Bundle data) {
        try {
            // Handle GCM messages only if SDK successfully registered
            if (MceSdk.getRegistrationClient().getRegistrationDetails(getApplicationContext()).getChannelId() != null) {
                String sender_id = MceSdk.getRegistrationClient().getSenderId(getApplicationContext());
                // A null stored sender id rejects every message. Otherwise "from" must appear as a
                // substring of it: for example, "12345" accepts "234".
                if (sender_id == null || !sender_id.contains(from)) {
                    // Process only if matches sender_id.
                    Logger.d(TAG, "Ignoring notification from " + from + " - not in " + sender_id);
                    return;
                }

                Logger.d(TAG, "Got gcm message from " + from);
                if (data != null) {
                    Logger.d(TAG, "Got GCM message " + data.getString("google.message_id"));
                    Set<String> keySet = data.keySet();
                    for (String key : keySet) {
                        Logger.d(TAG, "GCM bundle extra " + key + " = " + data.get(key));
                    }
                }
                // The bare intent wraps the data bundle, so messages reach DeliveryChannel in the
                // same Intent form that GcmIntentService passes.
                Intent intent = new Intent();
                intent.putExtras(data);
                Logger.d(TAG, "Forwarding gcm message to sdk");
                new DeliveryChannel();
                DeliveryChannel.handleReceivedMassages(getApplicationContext(), intent);
            }
        } catch (Throwable t) {
            Logger.e(TAG, "Failed handling GCM message", t);
        }
    }
}
