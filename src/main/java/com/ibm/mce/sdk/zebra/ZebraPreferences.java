package com.ibm.mce.sdk.zebra;

import android.content.Context;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;

public class ZebraPreferences extends Preferences {

  public static final String ZEBRA_CLIENT_ID_KEY = "zebraClientId";
  public final static ZebraRegistrationUrl URL = new ZebraRegistrationUrl();

  public static class ZebraRegistrationUrl extends MceServerUrl {

    public static final String REGISTER_PART = "register";

    /**
     * Generates the Mobile Client Engagement system URL that a particular app uses to register for Zebra.
     *
     * @return a {@link String} with the URL.
     */
    public final String getZebraRegistrationUrl(Context context) {
      // Uses the base URL the server URL helper currently holds.
      return getZebraRegistrationUrl(getBaseUrl(), context);
    }

    /**
     * Builds the Mobile Client Engagement Notification system URL that a particular app can use to register.
     *
     * @param baseUrl base URL of Mobile Client Engagement Notification system
     * @return a {@link String} with the URL.
     */
    public final String getZebraRegistrationUrl(String baseUrl, Context context) {
      // Registration details must already exist; their user and channel IDs become path segments.
      RegistrationDetails d = MceSdk.getRegistrationClient().getRegistrationDetails(context);
      // Segments are joined in this order, giving a path of the form
      // dla/1.0/apps/<appKey>/users/<userId>/channels/<channelId>/register under the base URL.
      return buildURL(baseUrl, "dla", "1.0", "apps", MceSdk.getRegistrationClient().getAppKey(context), "users", d.getUserId(), "channels", d.getChannelId(), REGISTER_PART);
    }
  }

  public static String getZebraClientId(Context context) {
    // Null when no ID has been stored, which updateZebraClientId reads as never registered.
    return getString(context, ZEBRA_CLIENT_ID_KEY, null);
  }

  public static void setZebraClientId(Context context, String clietnId) {
    setString(context, ZEBRA_CLIENT_ID_KEY, clietnId);
  }

}
