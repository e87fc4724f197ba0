/*
 * Holds the user token carried by a ZalmeLiaCallViewInWalletEndpointMulti message.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.service

data class ZalmeLiaCallViewInWalletEndpointMultiData(
    val userToken: String
)
