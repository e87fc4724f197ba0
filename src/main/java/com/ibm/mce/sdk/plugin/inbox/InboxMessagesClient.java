/*
 * Forwards an inbox reload to the plugin registered under "inbox", but only if that plugin
 * implements the nested InboxPlugin contract; otherwise the call just logs.
 */
package com.ibm.mce.sdk.plugin.inbox;

import android.content.Context;

import com.ibm.mce.sdk.api.OperationCallback;
import com.ibm.mce.sdk.plugin.PluginRegistry;
import com.ibm.mce.sdk.util.Logger;

/**
 * Reloads the inbox through the inbox plugin when the app registered one under "inbox".
 */
public class InboxMessagesClient {
    public static final String TAG = "InboxMessagesClient";

    public interface InboxPlugin extends com.ibm.mce.sdk.plugin.Plugin {
        void loadInboxMessages(Context context, OperationCallback<Object> callback);
    }

    public static void loadInboxMessages(Context context, OperationCallback<Object> callback) {
        Object plugin = PluginRegistry.getRegisteredPlugin("inbox");
        // A missing registration (null) also fails this check, and that branch never invokes the
        // callback, so callers must not wait on it.
        if (plugin instanceof InboxPlugin) {
            ((InboxPlugin) plugin).loadInboxMessages(context, callback);
        } else {
            Logger.d(TAG, "No inbox plugin, nothing to load");
        }
    }
}
