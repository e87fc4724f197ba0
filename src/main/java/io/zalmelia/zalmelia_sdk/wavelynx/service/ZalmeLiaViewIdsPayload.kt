/*
 * Wraps the view id list carried by ZalmeLiaViewInWalletEndpointResult.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.service

data class ZalmeLiaViewIdsPayload(
    val viewIds: List<String>
)
