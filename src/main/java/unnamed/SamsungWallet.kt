/*
 * Holds, as a singleton, the wallet listener and the bound controller service. Its
 * WalletConnection instance receives the binder: on connect it stores the binder as the controller
 * when it is an NxpWalletController, and null otherwise; on disconnect it clears the controller
 * through reset. viewInWallet opens a URI made from prefix and id in the wallet app's package.
 */
package unnamed

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder

/**
 * The Samsung wallet controller: the connection to the wallet app's NXP controller service.
 */
object SamsungWallet {
    val logger = Logger
    var listener: ServiceListener? = null
    var controller: NxpWalletController? = null
    val instance = WalletConnection()

    fun reset() {
        logger.debug("reset nxp wallet controller")
        controller = null
    }

    class WalletConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            logger.debug("nxp service connected")
            controller = service as? NxpWalletController
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            logger.debug("nxp service disconnected")
            reset()
        }

        fun viewInWallet(activity: Activity, viewId: String, prefix: String) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(prefix + viewId)).setPackage("com.samsung.android.spay")
            )
        }
    }
}
