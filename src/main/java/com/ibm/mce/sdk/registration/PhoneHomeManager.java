/*
 * Sends a GET to the phone home URL and brings local registration state in line with the server's
 * JSON reply. It skips the call while an app key change is pending. It then stores a new phone
 * home interval and reschedules PhoneHomeTask, takes the server's device token when none is held
 * locally, and restarts or stops the SDK through reflection or queues a delivery channel update
 * depending on the reported states. Finally it syncs user and channel ids, broadcasts any change
 * and reloads the inbox. true means the reply was handled; false means an abort, a non-200 reply,
 * a missing id or an error.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.plugin.inbox.InboxMessagesClient;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneHomeManager {
    public static final String TAG = "PhoneHomeManager";

    public static final String PHONE_FREQUENCY_IN_HOURS = "phoneHomeFrequencyHours";
    public static final String CHANNEL_ID = "channelId";
    public static final String USER_ID = "userId";

    /**
     * Phones home at startup only when the device has a channel id and the interval is 0. An
     * interval of 0 is the case in which phoneHome keeps no repeating task. The call runs on a new
     * thread rather than the caller's.
     */
    public static void onAppStartup(final Context context) {
        String channelId = MceSdk.getRegistrationClient()
                .getRegistrationDetails(context)
                .getChannelId();
        Logger.d(TAG, "Phone home on startup - channel id: " + channelId);
        if (channelId != null) {
            final long interval = SdkPreferences.getPhoneHomeInterval(context);

            Logger.d(TAG, "Phone home frequency on startup: " + interval);
            if (interval == 0) {
                Thread t = new Thread() {
                    public void run() {
                        Logger.d(TAG, "Activating phone home on app startup");
                        phoneHome(context);
                    }
                };
                t.start();
            } else {
                Logger.d(TAG, "Phone home frequency: " + interval);
            }
        } else {
            Logger.d(TAG, "SDK not registered yet. No phone home");
        }
    }

    public static boolean phoneHome(Context context) {
        return phoneHome(context, false);
    }

    /**
     * Calls a static, non-public MceSdk.restart(Context) by reflection. Any failure, including a
     * missing method, is logged and swallowed, so callers continue as if the restart happened.
     */
    public static void restartSdk(Context context) {
        try {
            Class[] params = new Class[]{Context.class};
            Method method = MceSdk.class.getDeclaredMethod("restart", params);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to restart sdk", e);
        }
    }

    /**
     * Same reflective pattern for the static MceSdk.stopSdk(Context, boolean), called with true.
     */
    public static void stopSdk(Context context) {
        try {
            Class[] params = new Class[]{Context.class, boolean.class};
            Method method = MceSdk.class.getDeclaredMethod("stopSdk", params);
            method.setAccessible(true);
            method.invoke(null, context, true);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to stop sdk", e);
        }
    }

    public static boolean phoneHome(Context context, boolean canRunOnKeyMigration) {
        Logger.i(TAG, "Attempt to phone home.");
        // A stored old app key means the key is being changed, so phone home is skipped unless the
        // caller allows it during migration.
        if (!canRunOnKeyMigration) {
            String oldAppKey = RegistrationPreferences.getOldAppKey(context);
            if (oldAppKey != null) {
                Logger.d(TAG, "SDK appkey is being updated. Aborting phone home");
                return false;
            }
        }

        // The current interval is read before the request so that a change in the reply can be
        // detected.
        long frequencyHrs = SdkPreferences.getPhoneHomeInterval(context);
        try {
            HttpHelper.Response response = HttpHelper.get(RegistrationPreferences.URL.getPhoneHomeUrl(context));
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResponse = new JSONObject(response.getResponseMessage());

                // An absent frequency key gives 0. So when a stored interval of 24 is followed by
                // a reply without the key, the interval becomes 0 and the repeating task is
                // cancelled without restarting.
                long newFrequency = jsonResponse.optLong(PHONE_FREQUENCY_IN_HOURS, 0);

                // optString returns an empty string for an absent key, so a missing state never
                // matches the comparisons below.
                String registrationState = jsonResponse.optString("registrationState");
                String serverToken = jsonResponse.optString("deviceToken");
                String userState = jsonResponse.optString("userState");
                String channelState = jsonResponse.optString("channelState");
                String sdkToken = RegistrationPreferences.getRegistrationId(context);
                boolean serverDeliveryChannel = RegistrationPreferences.isServerDeliveryChannelRegistered(context);

                Logger.d(TAG, "Server registration state: " + registrationState);
                Logger.d(TAG, "Server device token: " + serverToken);
                Logger.d(TAG, "Server user state: " + userState);
                Logger.d(TAG, "Sdk device token: " + sdkToken);
                Logger.d(TAG, "SDK token was registered: " + serverDeliveryChannel);

                // Stores the new interval, then cancels the task and starts it again only for a
                // non-zero interval. Going from 24 to 12 restarts the task at 12 hours; going from
                // 24 to 0 leaves it stopped.
                if (newFrequency != frequencyHrs) {
                    SdkPreferences.setPhoneHomeInterval(context, newFrequency);

                    // Stop phone home job
                    MceSdkTaskScheduler.cancel(context, PhoneHomeTask.getInstance());

                    // Restart phone home job with the new frequency
                    if (newFrequency != 0)
                        MceSdkTaskScheduler.startRepeatingTask(context, PhoneHomeTask.getInstance(), null, false);
                }

                // If we do not have a device token, check if server returns one and use that
                if (sdkToken.length() == 0 && serverToken != null) {
                    Logger.d(TAG, "Updating device token from " + sdkToken + " to " + serverToken);
                    RegistrationPreferences.setRegistrationId(context, serverToken);
                }

                // If the channel state is unknown, re-register
                if ("unknown".equals(channelState)) {
                    Logger.d(TAG, "Channel state is unknown...");
                    restartSdk(context);
                    return true;
                }

                // If the user is deleted, either restart it or stop it
                if ("deleted".equals(userState)) {
                    Logger.d(TAG, "User is deleted...");

                    // The GDPR flag is set before the SDK is restarted or stopped.
                    RegistrationPreferences.setGdpr(context, true);
                    if (RegistrationPreferences.isAutoReinitialize(context)) {
                        // If autoReInitialize is enabled, SDK will restart again
                        restartSdk(context);
                    } else {
                        // Stop the SDK and mark it as stopped
                        stopSdk(context);
                        // Set after stopSdk even if the reflective call failed, because stopSdk
                        // swallows its errors.
                        RegistrationPreferences.setSdkStopped(context, true);
                    }
                    return true;
                }

                // If server returned as unregistered but we have a device token
                if ("unregistered".equals(registrationState)) {
                    // An unregistered device with no local token matches neither branch and goes
                    // on to the id sync.
                    if (sdkToken.length() > 0) {
                        Logger.d(TAG, "Device is unregistered on server and registered in SDK data. Restarting SDK...");
                        restartSdk(context);
                        return true;
                    }
                }

                // Device is registered
                else if (serverDeliveryChannel) {
                    // Records the server's token, and queues a delivery channel update only when
                    // it differs from the local one.
                    RegistrationPreferences.setServerRegistrationId(context, serverToken);

                    if (!sdkToken.equals(serverToken)) {
                        Logger.d(TAG, "Unmatched registration token. SDK: " + sdkToken + ", server: " + serverToken);
                        Logger.d(TAG, "Updating delivery channel registration...");
                        RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE);
                    }
                }

                // org.json getString throws JSONException for an absent key, which the catch below
                // turns into a false result.
                String userId = jsonResponse.getString(USER_ID);
                if (userId != null) {
                    Logger.d(TAG, "Found user id in response: " + userId);

                    boolean idsUpdated = false;
                    String currentUser = RegistrationPreferences.getUserId(context);
                    if (!userId.equals(currentUser)) {
                        Logger.d(TAG, "Replacing current user id: " + currentUser);
                        RegistrationPreferences.setUserId(context, userId);
                        idsUpdated = true;
                    }

                    String channelId = jsonResponse.getString(CHANNEL_ID);
                    Logger.d(TAG, "Found channel id in response: " + channelId);
                    if (channelId != null) {
                        String currentChannel = RegistrationPreferences.getChannelId(context);
                        if (!channelId.equals(currentChannel)) {
                            Logger.d(TAG, "Replacing current channel id: " + currentChannel);
                            RegistrationPreferences.setChannelId(context, channelId);
                            idsUpdated = true;
                        }
                        // Either id changing is enough. For example, the same user with a new
                        // channel still broadcasts the change, sets the sync override flag and
                        // reloads the inbox.
                        if (idsUpdated) {
                            DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTRATION_CHANGED, null, null);
                            Preferences.setBoolean(context, "MCE_CAN_SYNC_OVERRIDE", true);
                            InboxMessagesClient.loadInboxMessages(context, null);
                        }
                    } else {
                        Logger.d(TAG, "No channel id was found in response");
                        return false;
                    }
                } else {
                    Logger.d(TAG, "No user id was found in response");
                    return false;
                }
                return true;
            } else {

                // A non-200 reply is logged and falls through to the final false.
                Logger.e(TAG, "Error phoning home: " + response.toString());
                Logger.e(TAG, "HTTP CODE=" + response.getHttpResponseCode() + " ,HTTP Response= " + response.getHttpResponseMessage());

            }
        } catch (JSONException e) {
            // Parse, URL and I/O errors are only logged and end in false, with no retry here; the
            // next scheduled run tries again.
            Logger.e(TAG, "Error while phoning home", e);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while phoning home. Malformed registration URL.", e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while phoning home", e);
        }
        return false;
    }
}
