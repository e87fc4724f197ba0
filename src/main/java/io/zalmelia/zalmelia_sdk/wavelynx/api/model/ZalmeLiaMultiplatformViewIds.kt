package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Data class with list of view Id objects for specific type of multiplatform
 * Questions? Please see platform documentation
 * @property [view_id] The view id of the credential to be added to a wallet
 */

@Keep
data class ZalmeLiaMultiplatformViewIds(
    @SerializedName("view_id") val view_id: String
)
