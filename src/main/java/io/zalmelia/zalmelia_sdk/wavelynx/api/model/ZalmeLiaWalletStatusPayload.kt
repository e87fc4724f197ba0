/*
 * Wraps a single user token, which may be null.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.api.model

data class ZalmeLiaWalletStatusPayload(val userToken :String?)
