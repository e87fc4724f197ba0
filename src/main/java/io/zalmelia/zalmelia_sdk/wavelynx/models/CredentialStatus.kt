/*
 * Lists three credential states, and toString gives each state's readable description text.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.models

enum class CredentialStatus(var description:String) {

    ACTIVE("Active"),
    DELETED("Deleted"),
    INACTIVE("Inactive");

    override fun toString(): String {
        return description
    }
}
