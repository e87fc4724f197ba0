/*
 * Pairs each Wavelynx error constant with a numeric code and a fixed readable message, and fromInt
 * maps a received code back to its constant.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.api.model

enum class ZalmeLiaWavelynxError(val code: Int) {
    UNKNOWN_API_ERROR(20000),
    WALLET_ERROR_TOKEN_NULL(20003),
    WALLET_ERROR_CREDENTIAL_EMPTY(20004),
    WALLET_ERROR_RESPONSE_PROCESS(20010),
    WALLET_ERROR_CAN_PROVISION_NULL(20012),
    PROVISIONING_ERROR_TOKEN_NULL(20013),
    WALLET_ERROR_EMPTY_VIEW_ID(20020),
    WALLET_ERROR_NULL_VIEW_ID(20023),
    UNKNOWN(-10000);

    /**
     * The when covers all nine constants, so adding a constant without a message here fails to
     * compile.
     */
    override fun toString(): String = when (this) {
        WALLET_ERROR_TOKEN_NULL -> "Error: User token is null"
        WALLET_ERROR_CREDENTIAL_EMPTY -> "Error: Credential id is empty"
        WALLET_ERROR_CAN_PROVISION_NULL -> "CanProvision response is null"
        WALLET_ERROR_EMPTY_VIEW_ID -> "View id is empty "
        WALLET_ERROR_NULL_VIEW_ID -> "View id is missing"
        WALLET_ERROR_RESPONSE_PROCESS -> "Provision response error"
        PROVISIONING_ERROR_TOKEN_NULL -> "Provision error: User token is null"
        UNKNOWN_API_ERROR -> "Unknown API call error"
        UNKNOWN -> "Unknown error"
    }

    companion object {
        /**
         * Searches values() in order; a code with no matching constant, such as 20001, throws
         * NoSuchElementException, and UNKNOWN is returned only for -10000.
         */
        fun fromInt(value: Int) = values().first { it.code == value }
    }
}
