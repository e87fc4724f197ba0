package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.gms.tasks.OnCompleteListener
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
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        }

        fun startProvisioning(activity: Activity) {
            logger.debug("start google provisioning")
            val client = TapAndPay.getClient(activity)
            client.activeWalletId.addOnCompleteListener(TokenListener(activity, client))
        }

        fun viewInWallet(activity: Activity, viewId: String, prefix: String) {
            logger.debug("view in google wallet $viewId")
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(prefix + viewId)))
        }

        @Subscribe
        fun onWalletResult(result: GoogleWalletResult) {
            if (result.status == WlWalletStatus.SUCCESS) {
                listener?.handleProvisioningBlob(result.blob, WlWalletType.GOOGLE)
            } else {
                listener?.handleError(result.status, result.reason, WlWalletType.GOOGLE, result.message)
            }
        }
    }

    /**
     * The wallet token's result, posted as a GoogleWalletResult. ErrorHandler.onComplete does the same;
     * once ErrorHandler.kt is built, startProvisioning can hand the task to ErrorHandler(0, activity, client).
     */
    private class TokenListener(val activity: Activity, val client: TapAndPayClient) : OnCompleteListener<String> {
        override fun onComplete(task: Task<String>) {
            if (task.isSuccessful) {
                logger.info("get token success")
                EventBus.getDefault().post(
                    GoogleWalletResult(WlWalletStatus.SUCCESS, WlWalletErrorReason.NONE,
                        WalletBlob(task.result, WlWalletType.GOOGLE).toBase64(), "")
                )
                return
            }
            val exception = task.exception as ApiException
            logger.error("get token failed: " + exception.statusCode)
            EventBus.getDefault().post(
                when (exception.statusCode) {
                    15002 -> {
                        logger.info("attempting to create wallet")
                        client.createWallet(activity, 42069)
                        return
                    }
                    15009 -> GoogleWalletResult(WlWalletStatus.UNAVAILABLE, WlWalletErrorReason.UNAVAILABLE_GOOGLE,
                        "", "google wallet is unavailable")
                    7 -> GoogleWalletResult(WlWalletStatus.NETWORK_ERR, WlWalletErrorReason.NETWORK_ERR_GOOGLE,
                        "", "cannot reach google wallet services")
                    else -> GoogleWalletResult(WlWalletStatus.ERROR, WlWalletErrorReason.MISC_ERR_GOOGLE,
                        "", exception.message ?: ("other google wallet error: " + exception.statusCode))
                }
            )
        }
    }
}
