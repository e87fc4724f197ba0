/*
 * Holds the wallet types accepted here, Google and Samsung, and answers whether a given type is
 * one of them.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.userdatastore

import com.wavelynxtech.tapsdk.wallet.WlWalletType

object Features {

    val supportedWallets = arrayListOf(
        WlWalletType.GOOGLE,
        WlWalletType.SAMSUNG,
    )

    fun isWalletSupported(walletType: WlWalletType) = supportedWallets.contains(walletType)

}
