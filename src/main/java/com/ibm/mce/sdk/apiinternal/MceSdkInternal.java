/*
 * Provides static entry points to the internal attributes clients: one shared queued client
 * created at class load, and factories that build a new AttributesClientImpl on each call with a
 * chosen callback executor.
 */
package com.ibm.mce.sdk.apiinternal;

import com.ibm.mce.sdk.attributes.AttributesClientImpl;
import com.ibm.mce.sdk.attributes.QueuedAttributesClientImpl;
import com.ibm.mce.sdk.util.MainThreadExecutor;

import java.util.concurrent.Executor;

public final class MceSdkInternal
{
    public static final String                    COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n5725E28, 5725S01, 5725I03\n© Copyright Examplesoft 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Examplesoft.\n\n";

    /**
     * Single instance; getQueuedAttributesClient returns this same object on every call.
     */
    public static final QueuedAttributesClientInternal QUEUED_ATTRIBUTES_CLIENT = new QueuedAttributesClientImpl();

    public static AttributesClientInternal getAttributesClient(Executor executor)
    {
        return new AttributesClientImpl(executor);
    }

    public static QueuedAttributesClientInternal getQueuedAttributesClient()
    {
        return QUEUED_ATTRIBUTES_CLIENT;
    }

    /**
     * True wraps callbacks in a new MainThreadExecutor. False uses the no-argument constructor,
     * which falls back to the shared single-thread executor in AttributesClientImpl.
     */
    public static AttributesClientInternal getAttributesClient(boolean useMainThreadForCallbacks)
    {
        if (useMainThreadForCallbacks)
        {
            return new AttributesClientImpl(new MainThreadExecutor());
        }
        return new AttributesClientImpl();
    }
}
