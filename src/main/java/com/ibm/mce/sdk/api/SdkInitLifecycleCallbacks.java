package com.ibm.mce.sdk.api;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Hooks that MceApplication calls while it loads the configuration and starts the SDK.
 */
public interface SdkInitLifecycleCallbacks {
    void handleMetadata(Bundle metadata);

    void onSdkReinitializeNeeded(Context context);

    /**
     * Gets the configuration the SDK is started with.
     */
    void onStart(MceSdkConfiguration configuration);

    void onPluginActionLoad(JSONObject actionConfig);

    void onPluginNotificationTypeLoad(JSONObject typeConfig);
}
