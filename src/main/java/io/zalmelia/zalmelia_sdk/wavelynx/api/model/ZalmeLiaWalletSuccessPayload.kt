/*
 * Carries the card id, digitization reference and wallet type from a successful wallet result.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import com.wavelynxtech.tapsdk.wallet.WlWalletType

data class ZalmeLiaWalletSuccessPayload(
    val cardId: String,
    val digitizationReference: String,
    val walletType: WlWalletType
)
