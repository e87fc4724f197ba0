/*
 * Gson model of a user profile with first and last name, a list of email entries and an employee
 * number.
 */
package io.zalmelia.zalmelia_core.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * profileId has no SerializedName, so Gson matches it by its own field name.
 */
@Keep
data class ZalmeLiaUserProfile(
    @SerializedName("first_name")
    val firstName: String,

    @SerializedName("last_name")
    val lastName: String,

    @SerializedName("emails")
    val email: List<Emails> = listOf(),

    val profileId: String = "",

    @SerializedName("employee_number")
    val employeeNumber: String = ""
)
