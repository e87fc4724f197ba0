/*
 * Bundles a provisioning blob, an optional user token and a wallet type.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import com.wavelynxtech.tapsdk.wallet.WlWalletType

data class ZalmeLiaWalletPayload(val provisioningBlob : String, val userToken :String?, val walletType : WlWalletType)
