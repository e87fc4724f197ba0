package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import android.app.Activity
import com.wavelynxtech.tapsdk.wallet.WlWalletType

/**
 * Data class that encapsulates the payload needed to provision a user with a wallet
 * @property [parentActivity] The parent activity that is needed to show the wallet
 * @property [type] The Wallet Type, see enum class [WlWalletType]
 */
data class ZalmeLiaProvisioningPayload(val parentActivity: Activity, val type: WlWalletType)
