/*
 * Hands events to the SDK, with or without a flush flag.
 */
package com.ibm.mce.sdk.api.event;

import android.content.Context;

public interface QueueEventsClient {
    void sendEvent(Context context, Event event, boolean flush);

    void sendEvent(Context context, Event event);
}
