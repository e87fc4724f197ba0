package com.ibm.mce.sdk.apiinternal;

import com.ibm.mce.sdk.api.attribute.QueuedAttributesClient;

/**
 * The queued attributes client as the SDK's own code reaches it.
 */
public interface QueuedAttributesClientInternal extends QueuedAttributesClient {
}
