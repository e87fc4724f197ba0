/*
 * Lists three API event kinds: general, wallet and provisioning errors.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.service

enum class ZalmeLiaApiEventType {
    ERROR,
    WALLET_ERROR,
    PROVISIONING_ERROR
}
