package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tasks.Task
import com.wavelynxtech.tapsdk.wallet.WlWalletErrorReason
import com.wavelynxtech.tapsdk.wallet.WlWalletStatus
import com.wavelynxtech.tapsdk.wallet.WlWalletType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The Google wallet controller: asks the Tap and Pay client for the active wallet, which becomes the
 * provisioning blob, and reports the outcome to the listener.
 */
object GoogleWallet {
    val logger = Logger
    /**
     * Shared by every controller; the latest bindController call replaces it.
     */
    var listener: ServiceListener? = null
    val controller = Controller()

    class GoogleWalletResult(
        val status: WlWalletStatus,
        val reason: WlWalletErrorReason,
        val blob: String,
        val message: String
    )

    class Controller {
        /** sandbox is passed as false by the service; it is only logged */
        fun bindController(activity: Activity, listener: ServiceListener, sandbox: Boolean) {
            logger.debug("bind google wallet sandbox=$sandbox")
            GoogleWallet.listener = listener
            // EventBus throws when a subscriber registers twice, so a repeat bind skips
            // registration.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        }

        fun startProvisioning(activity: Activity) {
            logger.debug("start google provisioning")
            val client = TapAndPay.getClient(activity)
            // the wallet token's result is posted as a GoogleWalletResult by ErrorHandler.onComplete
            @Suppress("UNCHECKED_CAST")
            (client.activeWalletId as Task<Any?>).addOnCompleteListener(ErrorHandler(0, activity, client))
        }

        fun viewInWallet(activity: Activity, viewId: String, prefix: String) {
            logger.debug("view in google wallet $viewId")
            // prefix and viewId are joined with no separator; prefix must end where the id begins.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(prefix + viewId)))
        }

        // Default thread mode: runs on whichever thread posted the result.
        @Subscribe
        fun onWalletResult(result: GoogleWalletResult) {
            // Any other status reports an error with its reason and message.
            if (result.status == WlWalletStatus.SUCCESS) {
                // A null listener drops the result silently.
                listener?.handleProvisioningBlob(result.blob, WlWalletType.GOOGLE)
            } else {
                listener?.handleError(result.status, result.reason, WlWalletType.GOOGLE, result.message)
            }
        }
    }
}
