/*
 * Holds one registration snapshot: channel id, user id and push token, in public fields set by the
 * constructor.
 */
package com.ibm.mce.sdk.registration;

import com.ibm.mce.sdk.api.registration.RegistrationDetails;

public class RegistrationDetailsImpl implements RegistrationDetails {
    public String channelId;
    public String userId;
    public String pushToken;

    public RegistrationDetailsImpl(String channelId, String userId, String token) {
        this.channelId = channelId;
        this.userId = userId;
        this.pushToken = token;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public String getPushToken() {
        return pushToken;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public boolean isPushRegistered() {
        // Whitespace-only tokens count as unregistered; for example, " " trims to length 0 and
        // gives false.
        return pushToken != null && pushToken.trim().length() > 0;
    }
}
