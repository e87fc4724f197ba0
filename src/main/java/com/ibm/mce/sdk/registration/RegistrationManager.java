/*
 * Builds the JSON bodies for SDK registration, registration update and timezone update, sends them
 * through HttpHelper and records the results in RegistrationPreferences. register posts the
 * registration message and reads the channel id, plus any changed user id, from the reply. On the
 * first successful registration it starts the phone-home, events and session tasks, then queues
 * Zebra and delivery-channel work for RegistrationJob. updateRegistration may phone home or fall
 * back to register before its PUT, and broadcasts whether the registration was updated or moved to
 * a new app key. The three HTTP methods catch their checked exceptions and then return a failed
 * result with no response.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.events.EventsTask;
import com.ibm.mce.sdk.session.SessionTrackingTask;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.util.AttributesUtil;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.zebra.ZebraManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for building registration messages
 * and helper methods for sdk registration and update of registration details.
 */
public class RegistrationManager {

    public static final String TAG = "RegistrationManager";

    public static final String COPYRIGHT = ""
            + "\n\nLicensed Materials - Property of Example Vendor Ltd."
            + "\n5725E28, 5725S01, 5725I03"
            + "\n\u00A9 Copyright Example Vendor Ltd. 2015, ${YEAR}."
            + "\nUS Government Users Restricted Rights - Use, duplication or disclosure"
            + "\nrestricted by GSA ADP Schedule Contract with Example Vendor Ltd."
            + "\n\n";

    /**
     * Keys read from the registration reply by getChannelIdFromResponse. The update message writes
     * the same names as literals.
     */
    public static final String CHANNEL_ID = "channelId";
    public static final String USER_ID = "userId";

    /**
     * Stores the current sdk version as the registered sdk version
     * @param context the application's context
     */
    public static void init(Context context) {
        // Initialize the SDK version
        RegistrationPreferences.setRegisteredSdkVer(context, MceSdk.getSdkVerNumber());
    }

    /**
     * Returns success for HTTP 200 with a parseable channel id, and also for a 400 whose message
     * names an invalid application key. Returns failure for a 200 without a channel id, for any
     * other status, and for any caught exception.
     */
    public static OperationResult register(Context context) {
        Logger.i(TAG, "Attempt to register sdk.");
        try {
            // the channel id stored before this registration, empty if the sdk was never registered
            String previousChannelId = RegistrationPreferences.getChannelId(context);

            String payload = buildSDKRegistrationMsg(context);

            // The URL comes from RegistrationPreferences; a malformed one throws
            // MalformedURLException, which is caught below.
            HttpHelper.Response response = HttpHelper.postJson(RegistrationPreferences.URL.getRegistrationUrl(context), payload);
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                // Parsing may store a new user id as a side effect even when no channel id is
                // found and null is returned.
                String channelId = getChannelIdFromResponse(response, context);

                if (channelId != null) {
                    // Only a parsed channel id is stored, clears GDPR and broadcasts SDK_REGISTERED.
                    RegistrationPreferences.setChannelId(context, channelId);
                    RegistrationPreferences.setGdpr(context, false);
                    RegistrationClientImpl.setRegisteredVersion(context);
                    Logger.writeToProfile("registrationData", payload);
                    DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTERED, null, null);

                    // Only an install that had no channel id before this call (null or empty) runs
                    // this startup block. A re-registration skips it and does not start the tasks
                    // again.
                    if(previousChannelId == null || previousChannelId.length() == 0) {
                        Logger.d(TAG, "sdk registered successfully");
                        Logger.event(Logger.LogEvent.SDK_REG, "success", payload);

                        long phoneHomeInterval = SdkPreferences.getPhoneHomeInterval(context);
                        Logger.d(TAG, "Phone home frequency on registration: " + phoneHomeInterval);
                        // An interval of exactly 0 phones home at once through onAppStartup; any
                        // other value schedules PhoneHomeTask as a repeating task.
                        if(phoneHomeInterval == 0) {
                            Logger.d(TAG, "Running phone home after registration");
                            PhoneHomeManager.onAppStartup(context);
                        }
                        else {
                            MceSdkTaskScheduler.startRepeatingTask(context, PhoneHomeTask.getInstance(), null, false);
                        }

                        MceSdkTaskScheduler.startRepeatingTask(context, EventsTask.getInstance(), null, true);

                        // start the session tracking service if session tracking and the session service are enabled
                        if (SdkPreferences.isSessionTrackingEnabled(context) && SdkPreferences.isSessionServiceEnabled(context)) {
                            Logger.d(TAG, "Enabling session tracking service");
                            MceSdkTaskScheduler.startOneTimeTask(context, SessionTrackingTask.getInstance(), null, true);
                            SdkPreferences.setSessionServiceActivated(context, true);
                        } else {
                            Logger.d(TAG, "No session tracking service");
                        }
                    }

                    // These versions are recorded on every successful registration, not only the
                    // first.
                    RegistrationPreferences.setLastUpdatedOSVer(context, Build.VERSION.SDK_INT);
                    RegistrationPreferences.setLastUpdatedSDKVer(context, MceSdk.getSdkVerNumber());
                    /*
                    If the Zebra SDK is present, initialize the mPact client ID.
                     */
                    verifyZebra(context);
                    if(shouldUpdateZebraClientId(context)){
                        RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.ZEBRA_REGISTRATION);
                    }

                    // Queued only after the channel id is stored. RegistrationJob checks that
                    // channel id, together with the user id, before it registers the delivery
                    // channel.
                    if (RegistrationPreferences.isDeliveryChannelEnabled(context)) {

                        Logger.d(TAG, "Delivery channel is enabled on registration - initializing delivery channel registration");

                        RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION);
                    }

                    return new OperationResult(true, response, null);
                } else {
                    //channelId == null
                    return new OperationResult(false, response, null);
                }
            } else {
                Logger.e(TAG, "Error Registering the sdk: " + response.toString());
                Logger.e(TAG, "HTTP CODE=" + response.getHttpResponseCode() + " ,HTTP Response= " + response.getHttpResponseMessage());
                // Reached for every status other than 200.
                if (isInvalidAppkeyResponse(response)) {
                    Logger.d(TAG, "Invalid Application Key found returning true");
                    //If its not Invalid Application Key, then return false and do queue retry.
                    return new OperationResult(true, response, null);
                }

            }
        } catch (JSONException e) {
            Logger.e(TAG, "Error while registering the sdk", e);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while registering the sdk. Malformed registration URL.", e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while registering the sdk", e);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Error while registering the sdk", e);
        }
        // Both caught exceptions and ordinary HTTP errors end here, so the failed result carries
        // no response in either case.
        return new OperationResult(false, null, null);
    }

    /**
     * True only when the status is 400 and the response message contains the phrase. For example,
     * a 400 with "Invalid Application Key" in its message gives true, while a 401 with the same
     * text gives false.
     */
    public static boolean isInvalidAppkeyResponse(HttpHelper.Response response) {
        return ((response.getHttpResponseCode()==HttpURLConnection.HTTP_BAD_REQUEST)&&
                (response.getResponseMessage().indexOf("Invalid Application Key"))>=0);
    }

    /**
     * When no old app key is stored, an empty registration id first triggers phoneHome(context,
     * true). If the id is still empty after that, the whole call becomes register and returns its
     * result. A stored old app key skips both checks. Success requires HTTP 204.
     */
    public static OperationResult updateRegistration(Context context, String oldSdkAppKey) {
        Logger.i(TAG, "Attempt to update sdk registration.");
        try {
            if (RegistrationPreferences.getOldAppKey(context) == null) {
                if(RegistrationPreferences.getRegistrationId(context).length() == 0) {
                    Logger.d(TAG,"No registration if found before update. Phoning home first");
                    PhoneHomeManager.phoneHome(context, true);
                }

                if(RegistrationPreferences.getRegistrationId(context).length() == 0) {
                    Logger.d(TAG,"Phone home did not provide token. Registering sdk");
                    return register(context);
                }
            }

            String payload = buildRegistrationUpdateMsg(context);

            // The URL is built from the oldSdkAppKey the caller passed, which may be null, while
            // the body carries the app key currently stored.
            HttpHelper.Response response = HttpHelper.sendJson(RegistrationPreferences.URL.getRegistrationUrl(context,oldSdkAppKey), "PUT", payload);
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                Logger.i(TAG, "Registration updated successfully");
                Logger.writeToProfile("updatedRegistrationData", payload);

                if(RegistrationPreferences.isDeliveryChannelEnabled(context)) {
                    // Set whenever the delivery channel is enabled. An empty registration id then
                    // queues a fresh delivery-channel registration; otherwise an update is queued
                    // only when re-registration is needed.
                    RegistrationPreferences.setServerDeliveryChannelRegistered(context, true);
                    if(RegistrationPreferences.getRegistrationId(context).length() == 0) {
                        Logger.d(TAG, "Delivery channel is enabled and no previous registration was detected on registration update - initializing delivery channel registration");
                        RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION);
                    } else if(DeliveryChannel.isReRegistrationNeeded(context)) {
                        Logger.d(TAG, "Delivery channel is enabled and re-registration need was detected on registration update - initializing delivery channel registration update");
                        RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE);
                    }
                }

                String newAppKey = RegistrationPreferences.getAppKey(context);
                Logger.d(TAG, "After update comparing appkeys. url: " + oldSdkAppKey + ", payload: " + newAppKey);

                // A non-null old key that differs from the stored key, for example "A" against
                // "B", clears the stored old app key and broadcasts SDK_REGISTRATION_CHANGED. A
                // null key or an equal key broadcasts SDK_REGISTRATION_UPDATED instead.
                if((oldSdkAppKey != null) && !oldSdkAppKey.equals(newAppKey)) {
                    Logger.d(TAG, "Clearing old appkey");
                    RegistrationPreferences.setOldAppKey(context, null);
                    DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTRATION_CHANGED, null, null);
                } else {
                    DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTRATION_UPDATED, null, null);
                }

                return new OperationResult(true, response, null);
            }
            // Any status other than 204, including 200, counts as failure and keeps the response.
            return new OperationResult(false, response, null);

        } catch (JSONException e) {
            Logger.e(TAG, "Error while updating sdk registration", e);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating sdk registration. Malformed registration URL.", e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating sdk registration", e);
        }

        return new OperationResult(false, null, null);
    }

    /**
     * Sends only the device's default time zone id, and succeeds only on HTTP 202.
     */
    public static OperationResult updateTimezone(Context context) {
        Logger.i(TAG, "Attempt to update sdk registered timezone.");
        try {
            String payload = buildTimezoneUpdateMsg(context);

            HttpHelper.Response response = HttpHelper.sendJson(RegistrationPreferences.URL.getTimezoneUpdateUrl(context), "PUT", payload);
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_ACCEPTED)
                return new OperationResult(true, response, null);
            return new OperationResult(false, response, null);

        } catch (JSONException e) {
            Logger.e(TAG, "Error while updating sdk registered timezone", e);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating sdk registered timezone. Malformed registration URL.", e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating sdk registered timezone", e);
        }

        return new OperationResult(false, null, null);
    }

    public static String buildTimezoneUpdateMsg(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        // Uses the default TimeZone id at the moment the message is built, for example
        // "Europe/Paris".
        json.put("timezoneId", java.util.TimeZone.getDefault().getID());
        return json.toString();
    }

    /**
     * installDate is taken when the message is built, so each retry sends a new date.
     * invalidateExistingUser is true when either the invalidate flag or the GDPR flag is set.
     */
    public static String buildSDKRegistrationMsg(Context context) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject json = new JSONObject();
        json.put("timezoneId", java.util.TimeZone.getDefault().getID());
        json.put("installId", RegistrationPreferences.getDeviceId(context));
        json.put("invalidateExistingUser",RegistrationPreferences.isInvalidateExistingUser(context) || RegistrationPreferences.isGdpr(context));
        json.put("installDate", Iso8601.toString(new Date()));
        setRegistrationAttributes(context, json);

        // Device attributes are sent only in the registration message; the update message leaves
        // them out.
        json.put("attributes", AttributesUtil.createJSONAttributesArray(DeviceAttributes.initAttributes(context)));

        return json.toString();
    }

    /**
     * Carries the stored ids and app key plus the registration id fields. Unlike the registration
     * message, it has no time zone, install date or attributes.
     */
    public static String buildRegistrationUpdateMsg(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("channelId", RegistrationPreferences.getChannelId(context));
        json.put("userId", RegistrationPreferences.getUserId(context));
        json.put("appKey", RegistrationPreferences.getAppKey(context));
        json.put("installId", RegistrationPreferences.getDeviceId(context));
        setRegistrationAttributes(context, json);
        return json.toString();
    }

    /**
     * Picks the first non-empty of two ids. A current delivery-channel id gives registrationId set
     * to that id and isPushEnabled true. With only an old id, the old id is sent with
     * isPushEnabled false. With neither, only isPushEnabled false is written.
     */
    public static void setRegistrationAttributes(Context context, JSONObject json) throws JSONException {

        // set "registrationId" from the delivery channel, falling back to the old registration id
        String registrationId = DeliveryChannel.getRegistrationId(context);
        String oldRegistrationId = RegistrationPreferences.getOldRegistrationId(context);
        Logger.d(TAG, "Registration ID on update: " + registrationId + " (old: " + oldRegistrationId);
        if ((registrationId != null) && (registrationId.length() > 0)) {
            json.put("registrationId", registrationId);// the new registration id
            json.put("isPushEnabled", true);
        } else if ((oldRegistrationId != null) && (oldRegistrationId.length() > 0)) {
            json.put("registrationId", oldRegistrationId);// the old registration id
            json.put("isPushEnabled", false);
        } else {
            // no set "registrationId" (i.e. this device is not registered
            // with delivery channel and has never been registered before
            // with delivery channel
            json.put("isPushEnabled", false);
        }
    }

    // returns the channel id from the response (null if it can't be parsed) and stores a changed user id
    public static String getChannelIdFromResponse(HttpHelper.Response response, Context context) throws JSONException {
        String channelId = null;
        try {
            // A message that is not a JSON object throws here, and the catch below turns that into
            // a null channel id.
            JSONObject json = new JSONObject(response.getResponseMessage());
            // optString gives null when the key is missing, so channelId is still read.
            String userId = json.optString(USER_ID, null);
            if (userId != null) {
                Logger.d(TAG, "Found user id in response: " + userId);

                String existingUserId = RegistrationPreferences.getUserId(context);
                // Also true when no user id was stored before, so the first reply that carries a
                // user id always stores it.
                if (!userId.equals(existingUserId)) {

                    Logger.d(TAG, "Replacing current user id: " + existingUserId);
                    RegistrationPreferences.setUserId(context, userId);
                }
            } else {
                Logger.d(TAG, "No user id was found in response");
            }

            // get channel id
            channelId = json.getString(CHANNEL_ID);
            Logger.d(TAG, "Found channel id in response: " + channelId);

        } catch (JSONException ex) {
            Logger.e("RegistrationManagerJSON Exception in reg response: HttpCode:" + response.getHttpResponseCode() +
                    " ,HttpResponseMsg: " + response.getHttpResponseMessage(), ex.getMessage());

        }
        return channelId;
    }

    // updates the Zebra client id if the Zebra mPact client is present
    public static OperationResult verifyZebra(Context context) {
        try {
            // Probes whether the Zebra client class can be loaded. Catching Throwable also covers
            // linkage errors, and an absent library counts as success, so a queued
            // ZEBRA_REGISTRATION item does not keep failing.
            Class.forName("com.zebra.mpact.mpactclient.MPactClient");
            return new OperationResult(ZebraManager.updateZebraClientId(context), null, null);
        } catch (Throwable e) {
            Logger.d(TAG, "Zebra not detected");
            return new OperationResult(true, null, null);
        }
    }

    /**
     * Returns false when the Zebra class cannot be loaded, as well as when ZebraManager reports
     * that no update is needed.
     */
    public static boolean shouldUpdateZebraClientId(Context context) {
        try {
            Class.forName("com.zebra.mpact.mpactclient.MPactClient");
            if(ZebraManager.shouldUpdateZebraClientId(context)){
                return true;
            }
        } catch (Throwable e) {
            Logger.d(TAG, "Zebra not detected");
        }
        return false;
    }

}
