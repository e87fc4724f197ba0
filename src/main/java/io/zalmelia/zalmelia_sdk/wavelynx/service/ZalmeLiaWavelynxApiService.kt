/*
 * Runs a bound Android service that takes Message objects from a client over a Messenger,
 * dispatches each by its what id to wallet actions for the GOOGLE and SAMSUNG wallet types, and
 * passes results back to the client. A ServiceConnect message must come first: registerClient
 * stores the client's context, listener, activity, supported wallets and reply messenger, opens
 * the shared preferences, records device info and initialises ZalmeLiaWavelynxPublicApi. Requests
 * that need the backend are forwarded to ZalmeLiaWavelynxPublicApi. Result messages such as
 * ZalmeLiaApiCanProvision and ZalmeLiaApiCredentialStatus reach the same handler and are broadcast
 * on to the client. A small preferences store keeps cardId, walletType and viewID between calls,
 * and all three are cleared when a credential is reported DELETED.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.service

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log

import com.wavelynxtech.tapsdk.utilities.VersionUtils
import com.wavelynxtech.tapsdk.wallet.WlPassType
import com.wavelynxtech.tapsdk.wallet.WlWalletErrorReason
import com.wavelynxtech.tapsdk.wallet.WlWalletStatus
import com.wavelynxtech.tapsdk.wallet.WlWalletType

import io.zalmelia.zalmelia_sdk.wavelynx.api.ZalmeLiaWavelynxPublicApi
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaActivityResultPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaProvisioningPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaViewInWalletPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletStatusPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletSuccessPayload
import io.zalmelia.zalmelia_sdk.wavelynx.models.CredentialStatus
import io.zalmelia.zalmelia_sdk.wavelynx.models.ZalmeLiaCredentialStatusItem
import io.zalmelia.zalmelia_sdk.wavelynx.models.ZalmeLiaWavelynxConfiguration
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.broadcast
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.decode
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.encode

import kotlin.math.sqrt

import unnamed.AppLog
import unnamed.DeviceInfo
import unnamed.GoogleWallet
import unnamed.NxpWalletController
import unnamed.SamsungWallet
import unnamed.ServiceConfiguration
import unnamed.ServiceListener
import unnamed.ApiError

/**
 * Most fields stay null until the ServiceConnect message has been handled. All messages are
 * handled on the main looper, so the handler reads and writes these fields from one thread.
 */
class ZalmeLiaWavelynxApiService : Service() {
    /**
     * Set only in registerClient. bindWalletController, unbindWalletController and
     * checkForActivityResult iterate it, so reaching any of them before ServiceConnect throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var supportedWallets: ArrayList<WlWalletType>
    /**
     * Last value delivered by a ZalmeLiaApiCanProvision message; false until one arrives.
     */
    var canProvision: Boolean = false
    private var configuration: ServiceConfiguration? = null
    private var context: Context? = null
    private var listener: ServiceListener? = null
    /**
     * The same messenger is returned by onBind and passed to ZalmeLiaWavelynxPublicApi in
     * registerClient.
     */
    private val inboxMessenger: Messenger = Messenger(IncomingHandler())
    private var parentActivity: Activity? = null
    /**
     * Set by checkEligibility and startPassProvisioning. The ZalmeLiaApiWalletSave and
     * ZalmeLiaApiWallet branches return early while it is null.
     */
    private var walletType: WlWalletType? = null
    /**
     * Opened in registerClient. Before that, every prefs?. call is skipped, so saves are lost and
     * a stored cardId reads as an empty string.
     */
    private var prefs: SharedPreferences? = null
    /**
     * The replyTo of the ServiceConnect message; most results are broadcast to it.
     */
    private var clientMessenger: Messenger? = null

    /**
     * Every bind returns the same binder, so all bound clients share one handler and one set of
     * fields.
     */
    override fun onBind(intent: Intent): IBinder? {
        AppLog.logger.info("[ZalmeLiaWavelynxApiService] onBind")
        return inboxMessenger.binder
    }

    /**
     * Each branch compares msg.what with messageIndex of a ZalmeLiaMessage nested class, so the
     * sender must number its messages the same way. A return inside a branch leaves handleMessage,
     * and an id that matches no branch is ignored.
     */
    inner class IncomingHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                messageIndex(ZalmeLiaMessage.ServiceConnect::class.java) -> {
                    registerClient(msg)
                }

                // msg.obj must be a ZalmeLiaProvisioningPayload; any other non-null object throws
                // ClassCastException on the main thread.
                messageIndex(ZalmeLiaMessage.ZalmeLiaApiStartPassProvisioning::class.java) -> {
                    msg.obj?.also { value ->
                        val params = value as ZalmeLiaProvisioningPayload
                        startPassProvisioning(params.parentActivity, params.type)
                    } ?: AppLog.logger.debug("$LOG_TAG ZalmeLiaApiStartPassProvisioning data is null")
                }

                // The payload is the Activity itself. A null obj only logs "bind error", and the
                // unbind branch below logs the same text.
                messageIndex(ZalmeLiaMessage.ZalmeLiaBindController::class.java) -> {
                    if (null != msg.obj) {
                        AppLog.logger.debug("$LOG_TAG ZalmeLiaBindController")
                        bindWalletController(msg.obj as Activity)
                    } else {
                        AppLog.logger.debug("$LOG_TAG bind error")
                    }
                }

                messageIndex(ZalmeLiaMessage.ZalmeLiaUnbindController::class.java) -> {
                    if (null != msg.obj) {
                        AppLog.logger.debug("$LOG_TAG ZalmeLiaUnbindController")
                        unbindWalletController(msg.obj as Activity)
                    } else {
                        AppLog.logger.debug("$LOG_TAG bind error")
                    }
                }

                // A null obj is dropped without any log line, unlike the provisioning branch
                // above.
                messageIndex(ZalmeLiaMessage.ZalmeLiaCheckEligibility::class.java) -> {
                    msg.obj?.also { obj ->
                        val params = obj as ZalmeLiaProvisioningPayload
                        checkEligibility(params.parentActivity, params.type)
                    }
                }

                // Uses the parentActivity stored at registration; the payload supplies only the
                // request code.
                messageIndex(ZalmeLiaMessage.ZalmeLiaCheckForActivityResult::class.java) -> {
                    if (null == parentActivity) {
                        AppLog.logger.debug("$LOG_TAG ZalmeLiaCheckForActivityResult parentactivity or wallettype null")
                        return
                    }
                    msg.obj?.also {
                        val params = it as ZalmeLiaActivityResultPayload
                        checkForActivityResult(
                            parentActivity!!,
                            params.requestCode
                        )
                    }
                }

                // Both parentActivity and walletType must be set, so checkEligibility or
                // startPassProvisioning must have run after registration. The card id and wallet
                // type are written before the wallet is opened, so later status and multiplatform
                // view requests can find the card.
                messageIndex(ZalmeLiaMessage.ZalmeLiaApiWalletSave::class.java) -> {
                    if (null == parentActivity || null == walletType) {
                        AppLog.logger.debug("$LOG_TAG ZalmeLiaApiWalletSave parentactivity or wallettype null")
                        return
                    }
                    msg.obj?.also {
                        AppLog.logger.debug("$LOG_TAG ZalmeLiaApiWalletSave service")
                        val params = it as ZalmeLiaWalletSuccessPayload
                        AppLog.logger.debug("$LOG_TAG ZalmeLiaApiWalletSave ${params.cardId}")
                        prefs?.edit()?.apply {
                            // cardId is stored as its bytes passed through encode, and is read
                            // back with decode in the status and multiplatform view branches.
                            putString("cardId", params.cardId.toByteArray().encode())
                            putString("walletType", params.walletType.name)
                            apply()
                        }

                        val activity = parentActivity!!
                        val type = params.walletType
                        val digitizationReference = params.digitizationReference
                        // The branch is chosen by the wallet type in the payload, not by the
                        // walletType field. GOOGLE and SAMSUNG both open digitizationReference as
                        // a VIEW URI. Any other type returns after the preferences have already
                        // been written.
                        when (type) {
                            WlWalletType.GOOGLE -> {
                                GoogleWallet.logger.debug("starting google provisioning activity")
                                activity.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(digitizationReference)
                                    )
                                )
                            }

                            WlWalletType.SAMSUNG -> {
                                SamsungWallet.logger.debug("nxp wallet controller save to wallet $digitizationReference")
                                activity.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(digitizationReference)
                                    )
                                )
                            }

                            else -> {
                                return
                            }
                        }
                    }
                }

                // Sends the ApiError to the client registered at ServiceConnect.
                messageIndex(ZalmeLiaMessage.ZalmeLiaApiError::class.java) -> {
                    msg.obj?.also {
                        broadcast(clientMessenger, ZalmeLiaMessage.ZalmeLiaApiError(it as ApiError))
                        AppLog.logger.debug("$LOG_TAG ZalmeLiaApiError")
                    }
                }

                // Replies to this message's replyTo messenger rather than to clientMessenger.
                messageIndex(ZalmeLiaMessage.ZalmeLiaApiWalletError::class.java) -> {
                    msg.obj?.also {
                        broadcast(msg.replyTo, ZalmeLiaMessage.ZalmeLiaApiWalletError(it as ApiError))
                    }
                }

                // walletType must be set, even though the wallet type passed on comes from the
                // payload.
                messageIndex(ZalmeLiaMessage.ZalmeLiaApiWallet::class.java) -> {
                    if (null == walletType) {
                        AppLog.logger.debug("$LOG_TAG ZalmeLiaApiWallet walletType null")
                        return
                    }
                    msg.obj?.also {
                        val params = it as ZalmeLiaWalletPayload
                        val userToken = params.userToken
                        val type = params.walletType

                        AppLog.logger.apply {
                            tag(LOG_TAG)
                            debug(" ZalmeLiaApiWallet walletType =$type")
                        }

                        // The return exits handleMessage after forwarding, so the error below is
                        // logged only when userToken is null.
                        userToken?.also {
                            wallet(params.provisioningBlob, type, it)
                            return
                        }
                        AppLog.logger.apply {
                            tag(LOG_TAG)
                            error("ZalmeLiaApiWallet userToken null")
                        }
                    }
                }

                // Needs a user token from the payload and a card id saved by
                // ZalmeLiaApiWalletSave. When no card has been saved, the decoded value defaults
                // to an empty string and only an error is logged.
                messageIndex(ZalmeLiaMessage.ZalmeLiaApiGetCredentialStatus::class.java) -> {

                    msg.obj?.also {
                        val cardId = prefs?.getString("cardId", null)?.decode() ?: ""
                        AppLog.logger.debug("$LOG_TAG ZalmeLiaApiGetCredentialStatus cardId=${cardId} ")
                        val params = it as ZalmeLiaWalletStatusPayload
                        val userToken = params.userToken
                        if (userToken != null && cardId.isNotEmpty()) {
                            getCredentialStatus(cardId, userToken)
                        } else {
                            AppLog.logger.apply {
                                tag(LOG_TAG)
                                error("ZalmeLiaApiGetCredentialStatus userToken or cardId are null")
                            }
                        }
                    }
                }

                // The payload here is the user token string itself. A null obj logs an error
                // instead.
                messageIndex(ZalmeLiaMessage.ZalmeLiaApiCheckCanProvision::class.java) -> {
                    msg.obj?.also {
                        checkCanProvision(it as String)
                    } ?: run {
                        AppLog.logger.apply {
                            tag(LOG_TAG)
                            error("User token is null! We are unable to checkCanProvision")
                        }
                    }
                }

                // Unlike the multiplatform branch, the view id and wallet type come from the
                // payload, not from preferences.
                messageIndex(ZalmeLiaMessage.ZalmeLiaViewInWallet::class.java) -> {
                    msg.obj?.also {
                        val params = it as ZalmeLiaViewInWalletPayload

                        viewInWallet(
                            params.parentActivity,
                            params.viewId,
                            params.walletType
                        )
                    }
                }

                // The payload is the user token string. This path neither reads nor caches viewID.
                messageIndex(ZalmeLiaMessage.ZalmeLiaCallViewInWalletEndpoint::class.java) -> {
                    msg.obj?.also {
                        callViewInWallet(it as String)
                    } ?: run {
                        AppLog.logger.apply {
                            tag(LOG_TAG)
                            error("User token is null! We are unable to callViewInWallet")
                        }
                    }
                }

                // The card id comes from preferences and is passed on even when it is an empty
                // string because nothing was saved.
                messageIndex(ZalmeLiaMessage.ZalmeLiaCallViewInWalletEndpointMulti::class.java) -> {
                    msg.obj?.also {
                        val params = it as ZalmeLiaCallViewInWalletEndpointMultiData
                        val cardId = prefs?.getString("cardId", null)?.decode() ?: ""
                        AppLog.logger.debug("$LOG_TAG ZalmeLiaCallViewInWalletEndpointMulti cardId=${cardId} ")
                        callViewInWalletMultiplatform(params.userToken, cardId)
                    } ?: run {
                        AppLog.logger.apply {
                            tag(LOG_TAG)
                            error("ZalmeLiaCallViewInWalletEndpointMulti -> User token is null! We are unable to callViewInWallet")
                        }
                    }
                }

                // Reuses ZalmeLiaProvisioningPayload for its activity and wallet type.
                messageIndex(ZalmeLiaMessage.ZalmeLiaAuthenticateUserInWalletApp::class.java) -> {
                    msg.obj?.also {
                        val params = it as ZalmeLiaProvisioningPayload
                        authenticateUserInWalletApp(params.parentActivity, params.type)
                    } ?: run {
                        AppLog.logger.apply {
                            tag(LOG_TAG)
                            error("Payload is null! We are unable to authenticateUserInWalletApp")
                        }
                    }
                }

                // Caches the view id, so later multiplatform view requests are answered from
                // preferences without calling the endpoint again.
                messageIndex(ZalmeLiaMessage.ZalmeLiaViewInWalletEndpointResultMulti::class.java) -> {
                    msg.obj?.also {
                        val value = it as String
                        prefs?.edit()?.apply {
                            putString("viewID", value)
                            apply()
                        }
                        broadcast(clientMessenger, ZalmeLiaMessage.ZalmeLiaViewInWalletEndpointResultMulti(value))
                        AppLog.logger.debug("$LOG_TAG viewInWalletEndpointMultiplatform success ")
                    }
                }

                // Keeps the answer in canProvision before relaying it to the client.
                messageIndex(ZalmeLiaMessage.ZalmeLiaApiCanProvision::class.java) -> {
                    msg.obj?.also {
                        canProvision = it as Boolean
                        broadcast(clientMessenger, ZalmeLiaMessage.ZalmeLiaApiCanProvision(canProvision))
                    }
                }

                // A DELETED status clears all three stored keys. After that, the next
                // multiplatform view request calls the endpoint again, and status checks stop
                // until a card is saved. A null payload still broadcasts an empty
                // ZalmeLiaApiCredentialStatus, so every message of this kind gets a reply.
                messageIndex(ZalmeLiaMessage.ZalmeLiaApiCredentialStatus::class.java) -> {
                    msg.obj?.also { obj ->
                        val status = obj as ZalmeLiaCredentialStatusItem
                        AppLog.logger.debug("$LOG_TAG getCredentialStatus ${status.status} ")
                        // The status arrives as a string and is compared with the enum constant's
                        // toString.
                        if (status.status == CredentialStatus.DELETED.toString()){
                            prefs?.edit()?.run {
                                remove("viewID")
                                remove("cardId")
                                remove("walletType")
                                apply()
                            }
                        }
                        broadcast(clientMessenger, ZalmeLiaMessage.ZalmeLiaApiCredentialStatus(status))
                    } ?: broadcast(clientMessenger, ZalmeLiaMessage.ZalmeLiaApiCredentialStatus())
                }
            }
        }
    }

    // A message id is the position of the message class among the nested classes of ZalmeLiaMessage
    private fun messageIndex(cls: Class<*>) = ZalmeLiaMessage::class.java.classes.indexOf(cls)

    /**
     * msg.obj must be a ZalmeLiaServicePayload. Each call overwrites the previous registration, so
     * the last client to connect receives later broadcasts.
     */
    private fun registerClient(msg: Message) {
        (msg.obj as ZalmeLiaServicePayload).apply {
            this@ZalmeLiaWavelynxApiService.configuration = this.configuration
            this@ZalmeLiaWavelynxApiService.context = this.context
            this@ZalmeLiaWavelynxApiService.listener = this.listener
            this@ZalmeLiaWavelynxApiService.parentActivity = this.parentActivity
            clientMessenger = msg.replyTo
            // A private preferences file that holds cardId, walletType and viewID.
            prefs = this.context.getSharedPreferences(
                "wavelynx.sdk.zalmelia.user_shared_preferences",
                MODE_PRIVATE
            )
            this@ZalmeLiaWavelynxApiService.supportedWallets = this.supportedWallets

        }
        // context!! relies on the payload's context assigned just above.
        DeviceInfo.androidId = Settings.Secure.getString(
            context!!.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // The screen diagonal in inches picks the model. Example: 1080×2400 px at 420 dpi gives
        // 2.57 by 5.71 inches, a diagonal of about 6.27, below 7, and with a width over 320 px the
        // device is a Phone. 320×320 px at 320 dpi (DENSITY_XHIGH) gives a diagonal of about 1.41,
        // so it is a Wearable.
        val outMetrics: DisplayMetrics = context!!.resources.displayMetrics
        val densityDpi: Int = outMetrics.densityDpi
        val widthPx: Int = outMetrics.widthPixels
        val heightPx: Int = outMetrics.heightPixels
        val widthInches = widthPx / densityDpi.toFloat()
        val heightInches = heightPx / densityDpi.toFloat()
        val screenSize = sqrt((widthInches * widthInches + heightInches * heightInches).toDouble())
        val model: String = if (screenSize >= 7) {
            "Tablet"
        } else if (densityDpi >= DisplayMetrics.DENSITY_XHIGH && widthPx <= 320 && heightPx <= 320) {
            "Wearable"
        } else {
            "Phone"
        }
        DeviceInfo.model = model
        AppLog.logger.debug(
            "$LOG_DEVICE_ID androidId=${DeviceInfo.androidId} model=${DeviceInfo.model}"
        )
        AppLog.logger.info(
            """$LOG_DEVICE_ID android model=${DeviceInfo.model}"""
        )

        // The cast throws a ClassCastException unless the client sent a
        // ZalmeLiaWavelynxConfiguration. A null configuration leaves the public API
        // uninitialised, and only a debug line is logged.
        configuration?.apply {
            ZalmeLiaWavelynxPublicApi.initApi(this as ZalmeLiaWavelynxConfiguration)
        } ?: AppLog.logger.debug("$LOG_TAG registerClient -> this.configuration is null")

        // Passes the client's reply messenger and this service's inbox to
        // ZalmeLiaWavelynxPublicApi. This runs after initApi, and it runs even when configuration
        // was null.
        ZalmeLiaWavelynxPublicApi.registerMessenger(msg.replyTo, inboxMessenger)
    }

    /**
     * Binds a controller for each supported wallet type. GOOGLE binds through
     * GoogleWallet.controller, SAMSUNG checks the installed wallet app's version and then binds
     * its controller service, and other types are skipped. listener must have been set by
     * registerClient, or the !! throws.
     */
    fun bindWalletController(parentActivity: Activity) {
        if (supportedWallets.size > 0) {
            AppLog.logger.apply {
                tag(LOG_TAG)
                info("initWalletControllerInterface")
            }
            val listener = this.listener!!

            for (wallet in supportedWallets) {
                when (wallet) {
                    WlWalletType.GOOGLE -> {
                        GoogleWallet.controller.bindController(parentActivity, listener, false)
                    }

                    WlWalletType.SAMSUNG -> {
                        val samsungWalletInstance = SamsungWallet.instance
                        SamsungWallet.logger.debug("bind nxp wallet controller")
                        SamsungWallet.listener = listener
                        when (WlPassType.CORPORATE) {
                            WlPassType.CORPORATE -> {
                                SamsungWallet.logger.debug("performing manual wallet version check for corp pass type")
                                // Compares the installed Samsung Wallet version with the minimum supported one
                                VersionUtils.logger.debug("checking long version code for package: $SAMSUNG_WALLET_PACKAGE_NAME")
                                val packageManager = parentActivity.packageManager
                                // A missing package makes getPackageInfo throw
                                // NameNotFoundException. runCatching turns that into a failure,
                                // which maps to PACKAGE_NOT_FOUND.
                                val packageInfo = runCatching {
                                    packageManager.getPackageInfo(SAMSUNG_WALLET_PACKAGE_NAME, 0)
                                }
                                val versionCheckResult = if (packageInfo.isFailure) {
                                    VersionUtils.VersionCheckResult.PACKAGE_NOT_FOUND
                                } else {
                                    val longVersionCode = packageInfo.getOrNull()!!.longVersionCode
                                    VersionUtils.logger.debug("found version: $longVersionCode allowed min: 546000000")
                                    // Example: an installed longVersionCode of 545999999 gives
                                    // BELOW_MIN_VERSION, while 546000000 or higher gives SUCCESS.
                                    if (546000000L > longVersionCode) {
                                        VersionUtils.VersionCheckResult.BELOW_MIN_VERSION
                                    } else {
                                        VersionUtils.VersionCheckResult.SUCCESS
                                    }
                                }
                                SamsungWallet.logger.debug("version check result $versionCheckResult")
                                // A missing app reports an error here. Because the result is not
                                // SUCCESS, the else below then also reports the wallet as not
                                // ready with WALLET_APP_UPDATE_NEEDED_SAMSUNG.
                                if (versionCheckResult == VersionUtils.VersionCheckResult.PACKAGE_NOT_FOUND) {
                                    SamsungWallet.listener?.also {
                                        it.handleError(
                                            WlWalletStatus.SUCCESS,
                                            WlWalletErrorReason.MISC_ERR_SAMSUNG,
                                            WlWalletType.SAMSUNG,
                                            "cannot find samsung wallet app to verify version"
                                        )
                                    }
                                }

                                if (versionCheckResult == VersionUtils.VersionCheckResult.SUCCESS) {
                                    val walletControllerIntent =
                                        Intent(NxpWalletController::class.java.name).apply {
                                            action = NXP_SAMSUNG_CONTROLLER_INTENT_FILTER
                                            setPackage(SAMSUNG_WALLET_PACKAGE_NAME)
                                        }
                                    // bindService is asynchronous. True means only that the bind
                                    // was requested, and false resets SamsungWallet. The
                                    // application context is used because unbindWalletController
                                    // unbinds through the same context, and Android finds the
                                    // connection only on the context that bound it.
                                    parentActivity.applicationContext?.bindService(
                                        walletControllerIntent,
                                        samsungWalletInstance,
                                        Context.BIND_AUTO_CREATE
                                    )?.also { bound ->
                                        if (!bound) {
                                            SamsungWallet.logger.error("failed to bind nxp aidl service")
                                            SamsungWallet.reset()
                                        } else {
                                            SamsungWallet.logger.debug("attempt to bind nxp aidl")
                                        }
                                    }

                                } else {
                                    SamsungWallet.listener?.also {
                                        it.handleWalletReady(
                                            ready = false,
                                            WlWalletType.SAMSUNG,
                                            WlWalletErrorReason.WALLET_APP_UPDATE_NEEDED_SAMSUNG
                                        )
                                    }
                                }
                            }

                            else -> {
                                SamsungWallet.listener?.also {
                                    it.handleWalletReady(
                                        ready = false,
                                        WlWalletType.SAMSUNG,
                                        WlWalletErrorReason.WALLET_APP_UPDATE_NEEDED_SAMSUNG
                                    )
                                }
                            }
                        }
                    }

                    else -> {
                        continue
                    }
                }
            }
        }
    }

    fun checkCanProvision(userToken: String) {
        AppLog.logger.debug("$LOG_TAG checkCanProvision")
        ZalmeLiaWavelynxPublicApi.checkCanProvision(userToken)
    }

    fun wallet(provisioningBlob: String, walletType: WlWalletType, userToken: String) {
        AppLog.logger.debug("$LOG_TAG wallet")
        ZalmeLiaWavelynxPublicApi.wallet(provisioningBlob, walletType, userToken)
    }

    fun callViewInWallet(userToken: String) {
        ZalmeLiaWavelynxPublicApi.viewInWalletEndpoint(userToken)
    }

    /**
     * A cached viewID skips the endpoint. When preferences hold one, it is broadcast straight to
     * the client as the multiplatform result. Only an empty or missing value calls the endpoint
     * with the token and card id.
     */
    fun callViewInWalletMultiplatform(userToken: String, cardId: String) {
        val viewID = prefs?.getString("viewID", "") ?: ""
        if (viewID.isEmpty()) {
            ZalmeLiaWavelynxPublicApi.viewInWalletEndpointMultiplatform(userToken, cardId)
        } else {
            broadcast(clientMessenger, ZalmeLiaMessage.ZalmeLiaViewInWalletEndpointResultMulti(viewID))
        }
    }

    fun getCredentialStatus(cardId: String, userToken: String) {
        AppLog.logger.debug("$LOG_TAG getCredentialStatus $cardId")
        ZalmeLiaWavelynxPublicApi.getCredentialStatus(cardId, userToken)
    }

    /**
     * Stores walletType first, which lets the ZalmeLiaApiWalletSave and ZalmeLiaApiWallet branches
     * run. SAMSUNG asks SamsungWallet.controller and resets SamsungWallet when that controller is
     * null. Other types return without action.
     */
    fun checkEligibility(parentActivity: Activity, walletType: WlWalletType) {
        this.walletType = walletType
        AppLog.logger.apply {
            tag(LOG_TAG)
            info("checkEligibility $walletType")
        }

        when (walletType) {
            WlWalletType.GOOGLE -> {
                GoogleWallet.logger.debug("check google wallet eligibility")
                // getDefaultAdapter returns null on a device without NFC, so GOOGLE eligibility
                // reduces to whether NFC hardware exists, and it is reported only when
                // GoogleWallet.listener is set.
                val adapter = NfcAdapter.getDefaultAdapter(parentActivity)
                GoogleWallet.listener?.also { listener ->
                    listener.handleWalletReady(adapter != null, walletType)
                }
            }

            WlWalletType.SAMSUNG -> {
                val samsungWalletInstance = SamsungWallet.instance
                SamsungWallet.logger.debug("check wallet eligibility")
                val controller = SamsungWallet.controller
                controller?.run {
                    checkEligibility(samsungWalletInstance)
                } ?: run {
                    SamsungWallet.reset()
                }
            }

            else -> {
                return
            }
        }
    }

    /**
     * Like checkEligibility, it records walletType before dispatching. A SAMSUNG request with no
     * controller resets SamsungWallet instead of provisioning, and other types return without
     * action.
     */
    fun startPassProvisioning(parentActivity: Activity, walletType: WlWalletType) {
        AppLog.logger.apply {
            tag(LOG_TAG)
            info("startPassProvisioning $walletType")
        }
        this.walletType = walletType

        when (walletType) {
            WlWalletType.GOOGLE -> {
                GoogleWallet.controller.startProvisioning(parentActivity)
            }

            WlWalletType.SAMSUNG -> {
                val samsungWalletInstance = SamsungWallet.instance
                SamsungWallet.logger.debug("provision pass nxp wallet controller")
                val controller: NxpWalletController? = SamsungWallet.controller
                controller?.run {
                    // The pending log line is written only when a SamsungWallet listener is set;
                    // provisioning starts either way.
                    SamsungWallet.listener?.also {
                        Log.i(
                            "AddToWalletActivity($VERSION)",
                            "(7) onProvisionPending: ${WlWalletType.SAMSUNG}"
                        )
                    }
                    startProvisioning(samsungWalletInstance)
                } ?: run {
                    SamsungWallet.reset()
                }
            }

            else -> {
                return
            }
        }
    }

    /**
     * Undoes bindWalletController for each supported wallet. GOOGLE tells its listener the wallet
     * is not ready, then drops it. SAMSUNG unbinds its service only when a controller exists. Both
     * listeners end up null, so later wallet callbacks reach no one until the wallets are bound
     * again.
     */
    fun unbindWalletController(parentActivity: Activity) {
        AppLog.logger.apply {
            tag(LOG_TAG)
            info("unbindWalletController")
        }
        for (wallet in supportedWallets) {
            when (wallet) {
                WlWalletType.GOOGLE -> {
                    GoogleWallet.logger.debug("unbind google wallet")
                    GoogleWallet.listener?.also { listener ->
                        listener.handleWalletReady(false, WlWalletType.GOOGLE)
                    }
                    GoogleWallet.listener = null
                }

                WlWalletType.SAMSUNG -> {
                    val samsungWalletInstance = SamsungWallet.instance
                    SamsungWallet.logger.apply {
                        debug("unbind nxp wallet controller")
                        debug("disconnect nxp service")
                    }

                    SamsungWallet.controller?.let {
                        // unbindService throws IllegalArgumentException when the connection is not
                        // registered. The catch reports the wallet as not ready and logs the error
                        // instead of crashing.
                        try {
                            parentActivity.applicationContext.unbindService(samsungWalletInstance)
                        } catch (ex: Exception) {
                            SamsungWallet.listener?.also { listener ->
                                listener.handleWalletReady(false, WlWalletType.SAMSUNG)
                            }
                            SamsungWallet.logger.apply {
                                error("error disconnecting from nxp service")
                                error(ex.message ?: "")
                            }
                        }
                    }

                    SamsungWallet.listener = null
                }

                else -> {
                    continue
                }
            }
        }
    }

    /**
     * SAMSUNG opens the userLogin content URI carrying SP_CODE inside SAMSUNG_WALLET_PACKAGE_NAME.
     * startActivity throws ActivityNotFoundException if nothing there handles it. GOOGLE only
     * reports UNSUPPORTED_GOOGLE through its listener, and other types do nothing.
     */
    fun authenticateUserInWalletApp(parentActivity: Activity, walletType: WlWalletType) {
        AppLog.logger.debug("$LOG_TAG authenticateUserInWalletApp walletType=$walletType")
        when (walletType) {
            WlWalletType.GOOGLE -> GoogleWallet.listener?.also { listener ->
                listener.handleError(
                    WlWalletStatus.SUCCESS,
                    WlWalletErrorReason.UNSUPPORTED_GOOGLE,
                    WlWalletType.SAMSUNG,
                    "Google Wallet does not support login action"
                )
            }

            WlWalletType.SAMSUNG -> {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("content://mifare2go.userLogin?spCode=$SP_CODE")
                ).apply {
                    setPackage(SAMSUNG_WALLET_PACKAGE_NAME)
                }
                parentActivity.startActivity(intent)
            }

            else -> {}
        }
    }

    /**
     * Only a GOOGLE entry with requestCode equal to TAP_SDK_REQUEST_CODE starts GOOGLE
     * provisioning again on the given activity. For any other code, no provisioning is started.
     */
    fun checkForActivityResult(parentActivity: Activity, requestCode: Int) {
        AppLog.logger.apply {
            tag(LOG_TAG)
            info("checkForActivityResult $requestCode")
        }

        for (wallet in supportedWallets) {
            when (wallet) {
                WlWalletType.GOOGLE -> {
                    val controller = GoogleWallet.controller
                    if (requestCode == TAP_SDK_REQUEST_CODE) {
                        controller.startProvisioning(parentActivity)
                    }
                }

                WlWalletType.SAMSUNG -> {
                    SamsungWallet.instance
                }

                else -> {
                    continue
                }
            }
        }
    }

    /**
     * Opens the card identified by viewId in the chosen wallet. Types other than GOOGLE and
     * SAMSUNG are ignored.
     */
    fun viewInWallet(parentActivity: Activity, viewId: String, walletType: WlWalletType) {
        AppLog.logger.debug("$LOG_TAG viewInWallet viewId=$viewId walletType=$walletType")
        when (walletType) {
            WlWalletType.GOOGLE -> {
                GoogleWallet.controller.viewInWallet(parentActivity, viewId, "")
            }

            WlWalletType.SAMSUNG -> {
                val samsungWalletInstance = SamsungWallet.instance
                samsungWalletInstance.viewInWallet(parentActivity, viewId, "")
            }

            else -> {}
        }
    }

    private companion object {
        const val LOG_TAG = "[ZalmeLiaWavelynxApiService]"
        const val LOG_DEVICE_ID = "[ZalmeLiaDeviceId]"
        /**
         * Used only in the log tag written when SAMSUNG provisioning starts.
         */
        const val VERSION = "v2.6.7"
        const val SP_CODE = "NAME_SP_WAVELYNX"
        /**
         * Compared in checkForActivityResult; only a matching request code starts GOOGLE
         * provisioning again.
         */
        const val TAP_SDK_REQUEST_CODE = 42069
        /**
         * Intent action used together with SAMSUNG_WALLET_PACKAGE_NAME to bind the
         * NxpWalletController service.
         */
        const val NXP_SAMSUNG_CONTROLLER_INTENT_FILTER = "com.nxp.mifare2go.aidl.intentaction"
        /**
         * The package whose version is checked, whose controller service is bound, and which the
         * login intent targets.
         */
        const val SAMSUNG_WALLET_PACKAGE_NAME = "com.samsung.android.spay"
    }
}
