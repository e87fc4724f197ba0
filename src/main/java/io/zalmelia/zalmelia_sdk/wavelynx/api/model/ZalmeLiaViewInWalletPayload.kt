package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import android.app.Activity
import com.wavelynxtech.tapsdk.wallet.WlWalletType

/**
 * Data class that encapsulates the payload needed to view a credential in a wallet
 * @property [parentActivity] The parent activity that is needed to show the wallet
 * @property [walletType] The Wallet Type
 * @property [viewId] The view id of the credential to be added to a wallet
 */
data class ZalmeLiaViewInWalletPayload(val parentActivity: Activity, val viewId: String, val walletType: WlWalletType)
