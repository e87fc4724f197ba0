/*
 * Holds a credential id and its status, read from JSON by Gson.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming this class, which Gson builds by reflection.
 */
@Keep
data class ZalmeLiaCredentialStatusItem(
    @SerializedName("credential_id")
    val credential_id: String,
    @SerializedName("status")
    val status: String
)
