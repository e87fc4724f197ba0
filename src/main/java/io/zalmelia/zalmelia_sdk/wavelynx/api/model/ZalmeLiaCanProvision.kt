package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON key can_provision onto this boolean.
 */
data class ZalmeLiaCanProvision(@SerializedName("can_provision") val can_provision: Boolean)
