package com.ibm.mce.sdk.apiinternal;

import com.ibm.mce.sdk.api.attribute.AttributesClient;

/**
 * The attributes client as the SDK's own code reaches it.
 */
public interface AttributesClientInternal extends AttributesClient {
}
