/*
 * Gson model of a login reply, carrying the access and refresh token strings.
 */
package io.zalmelia.zalmelia_core.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LoginResponse(
    @SerializedName("access_token")
    val access_token: String,

    @SerializedName("refresh_token")
    val refresh_token: String
)
