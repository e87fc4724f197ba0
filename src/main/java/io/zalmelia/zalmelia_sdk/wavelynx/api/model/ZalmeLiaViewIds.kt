package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Data class with list of view Id objects
 * Questions? Please see platform documentation
 * @property [CORP] The array of view ids for a corporate issued ID
 */

@Keep
data class ZalmeLiaViewIds(
    @SerializedName("CORP") val CORP: List<String> = listOf()
)
