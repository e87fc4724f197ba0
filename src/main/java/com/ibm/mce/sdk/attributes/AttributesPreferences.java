/*
 * Builds the server URLs for attribute requests from a base URL, the app key, and the current
 * registration's user and channel ids. One shared URL instance serves all callers. The channel
 * path extends the user path with "channels" and the channel id before the final "attributes"
 * segment. The single-argument overloads use the configured base URL.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;

public class AttributesPreferences extends Preferences {

    /**
     * URL utility for Attributes service.
     */
    public static final AttributesPreferences.AttributesUrl URL = new AttributesPreferences.AttributesUrl();

    public static class AttributesUrl extends MceServerUrl {

        public static final String ATTRIBUTES_PART = "attributes";

        /**
         * Segments are passed in order 3.0, apps, app key, users, user id, channels, channel id,
         * attributes; registration details are read fresh on each call, so the URL follows the
         * current ids.
         */
        public final String getChannelAttributesUrl(String baseUrl, Context context) {
            RegistrationDetails registrationDetails = MceSdk.getRegistrationClient()
                    .getRegistrationDetails(context);
            return buildURL(
                    baseUrl,
                    "3.0",
                    "apps",
                    MceSdk.getRegistrationClient().getAppKey(context),
                    "users",
                    registrationDetails.getUserId(),
                    "channels",
                    registrationDetails.getChannelId(),
                    ATTRIBUTES_PART
            );
        }

        /**
         * Same as the channel form without the channels and channel-id segments.
         */
        public final String getUserAttributesUrl(String baseUrl, Context context) {
            RegistrationDetails registrationDetails = MceSdk.getRegistrationClient()
                    .getRegistrationDetails(context);
            return buildURL(
                    baseUrl,
                    "3.0",
                    "apps",
                    MceSdk.getRegistrationClient().getAppKey(context),
                    "users",
                    registrationDetails.getUserId(),
                    ATTRIBUTES_PART
            );
        }

        /**
         * Uses getBaseUrl() from the parent class, so the URL changes whenever that base changes.
         */
        public final String getChannelAttributesUrl(Context context) {
            return getChannelAttributesUrl(getBaseUrl(), context);
        }

        public final String getUserAttributesUrl(Context context) {
            return getUserAttributesUrl(getBaseUrl(), context);
        }
    }

}
