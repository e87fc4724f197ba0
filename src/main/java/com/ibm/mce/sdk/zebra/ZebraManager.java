/*
 * Keeps the server's record of this device's Zebra client id in step with the id the MPact client
 * reports, using a stored preference as the last successfully registered value.
 * updateZebraClientId compares the current and stored ids and calls registerZebraClientId, which
 * posts for a first registration and puts when an id is already stored. The stored id is changed
 * only after the server reports success. shouldUpdateZebraClientId makes the same comparison
 * without touching the network.
 */
package com.ibm.mce.sdk.zebra;

import android.content.Context;

import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;
import com.zebra.mpact.mpactclient.MPactClient;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ZebraManager {
  public static final String TAG = "ZebraManager";
  public static final String ZEBRA_CLIENT_KEY = "ZebraClientId";

  public static boolean registerZebraClientId(Context context, String zebraClientId, boolean isUpdate) {
    try {
      final JSONObject request = new JSONObject();
      request.put("type", "zebra");
      // A null id is sent as an empty string, which is how a cleared id is reported.
      request.put("deviceId", zebraClientId == null ? "" : zebraClientId);

      final String url = ZebraPreferences.URL.getZebraRegistrationUrl(context);
      Logger.v(TAG, "Zebra registration using url: " + url + " and payload: " + request);
      final HttpHelper.Response response;
      if (isUpdate) {
        response = HttpHelper.putJson(url, request.toString());
      } else {
        response = HttpHelper.postJson(url, request.toString());
      }

      // Success is HTTP 200, 202 or 204, or a response message equal to SUCCESS ignoring case.
      if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK
          || response.getHttpResponseCode() == HttpURLConnection.HTTP_ACCEPTED
          || response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT
          || response.getResponseMessage().equalsIgnoreCase("SUCCESS")) {
        return true;
      }

      // If a create request failed with a 400 it may be because the device already exists
      // Try a PUT request with the same url as a quick attempt to address this
      if (!isUpdate && response.getHttpResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
        final HttpHelper.Response putResponse = HttpHelper.putJson(url, request.toString());

        if (putResponse.getHttpResponseCode() == HttpURLConnection.HTTP_OK
            || putResponse.getHttpResponseCode() == HttpURLConnection.HTTP_ACCEPTED
            || putResponse.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT
            || putResponse.getResponseMessage().equalsIgnoreCase("SUCCESS")) {
          // The update worked instead
          return true;
        }
      }

    } catch (JSONException e) {
      // should never happen
    } catch (IOException e) {
      Logger.d(TAG, "Zebra registration failed", e);
    }
    // Reached on any non-success response, a JSON error or an IOException.
    return false;
  }

  public static boolean shouldUpdateZebraClientId(Context context) {
    String currentClientId = MPactClient.getInstanceForApplication(context).getClientID();
    String oldClientId = ZebraPreferences.getZebraClientId(context);
    if (currentClientId != null) {
      // Example: current "A" with stored null gives true; current null with stored "B" gives true;
      // both null gives false.
      return !currentClientId.equals(oldClientId);
    } else {
      return oldClientId != null;
    }
  }

  public static boolean updateZebraClientId(Context context) {
    boolean status = true;
    String currentClientId = MPactClient.getInstanceForApplication(context).getClientID();
    String oldClientId = ZebraPreferences.getZebraClientId(context);
    if (currentClientId != null) {
      if (!currentClientId.equals(oldClientId)) {
        // A stored id means the server already has a record, so PUT is used instead of POST.
        boolean isUpdate = (oldClientId != null);
        status = registerZebraClientId(context, currentClientId, isUpdate);
        if (status) {
          ZebraPreferences.setZebraClientId(context, currentClientId);
        }
      }
    } else {
      if (oldClientId != null) {
        // Sent as a create with an empty deviceId; on a 400 the same payload is retried as a PUT.
        status = registerZebraClientId(context, null, false);
        if (status) {
          ZebraPreferences.setZebraClientId(context, null);
        }
      }
    }
    // Stays true when the ids already match, since no request is made.
    return status;
  }
}
