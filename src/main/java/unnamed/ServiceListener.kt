package unnamed

import com.wavelynxtech.tapsdk.wallet.WlWalletErrorReason
import com.wavelynxtech.tapsdk.wallet.WlWalletStatus
import com.wavelynxtech.tapsdk.wallet.WlWalletType

/**
 * What the wallet controllers report to the app: whether a wallet is ready, the provisioning blob
 * the wallet made for the badge (the app sends it on with ZalmeLiaWavelynx.wallet), and errors.
 */
interface ServiceListener {
    /**
     * reason defaults to NONE for a ready report. An override cannot restate a default, so calls
     * through this interface get NONE.
     */
    fun handleWalletReady(ready: Boolean, type: WlWalletType, reason: WlWalletErrorReason = WlWalletErrorReason.NONE)
    fun handleProvisioningBlob(blob: String, type: WlWalletType)
    fun handleError(status: WlWalletStatus, reason: WlWalletErrorReason, type: WlWalletType, message: String)
}
