/*
 * Gson model holding one address read from the JSON "email" key.
 */
package io.zalmelia.zalmelia_core.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Emails(
    @SerializedName("email")
    val email: String
)
