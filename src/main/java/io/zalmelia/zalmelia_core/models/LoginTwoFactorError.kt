/*
 * Gson model of a two-factor login error body, with a numeric code and a token; the message and
 * client error code are nullable.
 */
package io.zalmelia.zalmelia_core.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LoginTwoFactorError(
    @SerializedName("code")
    val code: Int,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("client_error_code")
    val client_error_code: String? = null,

    @SerializedName("token")
    val token: String
)
