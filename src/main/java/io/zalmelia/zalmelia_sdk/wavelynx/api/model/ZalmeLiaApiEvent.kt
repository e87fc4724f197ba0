/*
 * Pairs an event type with optional string data, defaulting to empty.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaApiEventType

data class ZalmeLiaApiEvent(val type : ZalmeLiaApiEventType, val data : String? = "")
