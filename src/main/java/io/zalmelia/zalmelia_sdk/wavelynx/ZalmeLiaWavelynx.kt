/*
 * Drives a bound Android service, ZalmeLiaWavelynxApiService, through Messenger messages.
 * initialize stores the configuration, callback and wallet list, builds a ZalmeLiaServicePayload
 * and binds the service. When the connection arrives, that payload is sent as ServiceConnect with
 * inboxMessenger as the reply target, and only then does bound become true. Most public request
 * methods wrap their arguments, often with the inherited sessionToken, in a ZalmeLiaMessage and
 * send it to serviceMsg; if serviceMsg is null they only log. Replies come back to IncomingHandler
 * on the main looper, which routes them by message code to ZalmeLiaWalletCallback methods, and
 * release() unbinds.
 */
package io.zalmelia.zalmelia_sdk.wavelynx

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import com.wavelynxtech.tapsdk.wallet.WlWalletType

import io.zalmelia.zalmelia_core.ZalmeLiaAuthentications
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaActivityResultPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaProvisioningPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaViewInWalletPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletCallback
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletStatusPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletSuccessPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWavelynxError
import io.zalmelia.zalmelia_sdk.wavelynx.models.ZalmeLiaCredentialStatusItem
import io.zalmelia.zalmelia_sdk.wavelynx.models.ZalmeLiaWavelynxConfiguration
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaCallViewInWalletEndpointMultiData
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage.ZalmeLiaApiCanProvision
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage.ZalmeLiaApiCredentialStatus
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage.ZalmeLiaApiError
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage.ZalmeLiaApiWalletError
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage.ZalmeLiaApiWalletSuccess
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage.ZalmeLiaViewInWalletEndpointResult
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage.ZalmeLiaViewInWalletEndpointResultMulti
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaServicePayload
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaViewIdsPayload
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaWavelynxApiService
import io.zalmelia.zalmelia_sdk.wavelynx.userdatastore.Features
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.broadcast

import java.lang.ref.WeakReference

import unnamed.ApiError
import unnamed.ContextHolder
import unnamed.Logger
import unnamed.ServiceConfiguration
import unnamed.ServiceListener
import unnamed.toViewIds

/**
 * Extends ZalmeLiaAuthentications, which supplies the sessionToken read by the request methods and
 * the signOut this class overrides.
 */
class ZalmeLiaWavelynx : ZalmeLiaAuthentications() {

  /**
   * Assigned only by initialize; the private setter keeps callers from replacing it later.
   */
  final override var configuration: ServiceConfiguration? = null
    private set

  /**
   * Becomes true only after ServiceConnect has been sent, not merely when the binder arrives.
   * bindWalletController and unbindWalletController check this flag rather than serviceMsg.
   */
  private var bound: Boolean = false
  private var callback: ZalmeLiaWalletCallback? = null
  private var context: Context? = null
  private var parentActivity: Activity? = null

  /**
   * Non-null from onServiceConnected until onServiceDisconnected. release() does not clear it;
   * only a disconnect does.
   */
  var serviceMsg: Messenger? = null
  /**
   * Built in initialize before startService so that onServiceConnected can find it. If it is still
   * null at connect time, no handshake is sent.
   */
  private var servicePayload: ZalmeLiaServicePayload? = null
  /**
   * lateinit, so startPassProvisioningSamsung throws UninitializedPropertyAccessException if it
   * runs before initialize.
   */
  private lateinit var supportedWallets: ArrayList<WlWalletType>

  /**
   * The handler runs on the main looper, so every ZalmeLiaWalletCallback method is invoked on
   * the main thread.
   */
  private val inboxMessenger = Messenger(IncomingHandler())

  /**
   * The bindService and unbindService calls must pass this same instance, so it is held once per
   * object.
   */
  private val connection: ServiceConnection = object : ServiceConnection {
    override fun onServiceConnected(className: ComponentName, ibinder: IBinder) {
      Logger.tag = "[ZalmeLiaWavelynx]"
      Logger.info("ServiceConnection: onServiceConnected")
      serviceMsg = Messenger(ibinder)
      // A null payload means no ServiceConnect is sent, bound stays false and the callback is
      // never told the service connected.
      servicePayload?.let {
        // broadcast is called on a nullable receiver because serviceMsg is a mutable property and
        // cannot be smart-cast. The inboxMessenger argument is how the service learns where to
        // send replies.
        serviceMsg.broadcast(
          message = ZalmeLiaMessage.ServiceConnect(servicePayload!!),
          inboxMessenger = inboxMessenger
        )
        // Set after the handshake message is sent, so the controller bind and unbind calls only go
        // out once the service has its payload.
        bound = true
        callback?.onServiceConnected(true)
      } ?: run {
        Logger.tag = "[ZalmeLiaWavelynx]"
        Logger.warn("ServiceConnection: onServiceConnected payload is null")
      }
    }

    // Android calls this when the service connection is lost unexpectedly, not after
    // unbindService. A normal release() therefore never reaches this branch.
    override fun onServiceDisconnected(className: ComponentName) {
      Logger.tag = "[ZalmeLiaWavelynx]"
      Logger.info("ServiceConnection: disconnected!")
      serviceMsg = null
      bound = false
      callback?.onServiceConnected(false)
    }
  }

  /**
   * BIND_AUTO_CREATE creates the service if needed. The elvis branch runs only when context is
   * null, because bindService returns a non-null Boolean.
   */
  private fun startService() {
    context?.bindService(
      Intent(context, ZalmeLiaWavelynxApiService::class.java),
      connection,
      Context.BIND_AUTO_CREATE
    ) ?: kotlin.run {
      Logger.tag = "[ZalmeLiaWavelynx]"
      Logger.warn("startService context is null")
    }
  }

  /**
   * Only reached from release(), which checks context first.
   */
  private fun stopService() {
    context?.unbindService(connection) ?: kotlin.run {
      Logger.tag = "[ZalmeLiaWavelynx]"
      Logger.warn("stopService context is null")
    }
  }

  /**
   * Sent only when serviceMsg is set; otherwise the request is dropped and logged under the
   * checkCanProvision label.
   */
  fun authenticateUserInWalletApp(
    parentActivity: Activity,
    walletType: WlWalletType
  ) {
    serviceMsg?.let {
      it.broadcast(
        message = ZalmeLiaMessage.ZalmeLiaAuthenticateUserInWalletApp(
          ZalmeLiaProvisioningPayload(parentActivity, walletType)
        )
      )
    } ?: kotlin.run {
      Logger.info("[ZalmeLiaWavelynx] checkCanProvision serviceMsg is null")
    }
  }

  fun bindWalletController(
    parentActivity: Activity,
  ) {
    // Gated on bound rather than serviceMsg, so it waits for the ServiceConnect handshake
    // described at bound.
    if (bound) serviceMsg.broadcast(message = ZalmeLiaMessage.ZalmeLiaBindController(parentActivity))
    else Logger.info("[ZalmeLiaWavelynx] bindWalletController serviceMsg is null")
  }

  /**
   * The answer arrives asynchronously as ZalmeLiaApiCanProvision and is delivered to
   * onCanProvisionResult.
   */
  fun checkCanProvision() {
    serviceMsg?.let {
      it.broadcast(
        message = ZalmeLiaMessage.ZalmeLiaApiCheckCanProvision(
          sessionToken = sessionToken
        )
      )
    } ?: kotlin.run {
      Logger.info("[ZalmeLiaWavelynx] checkCanProvision serviceMsg is null")
    }
  }

  fun checkEligibility(
    parentActivity: Activity,
    walletType: WlWalletType
  ) {
    serviceMsg?.let {
      it.broadcast(
        message = ZalmeLiaMessage.ZalmeLiaCheckEligibility(
          ZalmeLiaProvisioningPayload(parentActivity, walletType)
        )
      )
    } ?: kotlin.run {
      Logger.info("[ZalmeLiaWavelynx] checkEligibility serviceMsg is null")
    }
  }

  /**
   * Forwards an activity result code to the service; the caller must pass the code from its own
   * activity-result callback.
   */
  fun checkForActivityResult(
    parentActivity: Activity,
    resultCode: Int
  ) {
    serviceMsg?.let {
      it.broadcast(
        message = ZalmeLiaMessage.ZalmeLiaCheckForActivityResult(
          ZalmeLiaActivityResultPayload(parentActivity, resultCode)
        )
      )
    } ?: kotlin.run {
      Logger.info("[ZalmeLiaWavelynx] checkForActivityResult serviceMsg is null")
    }
  }

  /**
   * Reuses sessionToken as the userToken. The reply comes back through onCredentialStatus.
   */
  fun getCredentialStatus() {
    serviceMsg?.let {
      it.broadcast(
        message = ZalmeLiaMessage.ZalmeLiaApiGetCredentialStatus(
          ZalmeLiaWalletStatusPayload(
            userToken = sessionToken
          )
        )
      )
    } ?: kotlin.run {
      Logger.info("[ZalmeLiaWavelynx] wallet serviceMsg is null")
    }
  }

  /**
   * The order of steps matters here. All fields are stored first, then payload and context are
   * set, and only then is the service bound, because onServiceConnected and startService read
   * them. If no wallet list is passed, only GOOGLE is included.
   */
  fun initialize(
    context: Context,
    listener: ServiceListener,
    configuration: ZalmeLiaWavelynxConfiguration,
    parentActivity: Activity,
    callback: ZalmeLiaWalletCallback,
    supportedWallets: ArrayList<WlWalletType> = arrayListOf(WlWalletType.GOOGLE)
  ) {
    this.configuration = configuration
    this.parentActivity = parentActivity
    this.callback = callback
    this.supportedWallets = supportedWallets
    Logger.debug("[ZalmeLiaWavelynx] initialize with configuration")
    // Only the first call stores a context. Later calls keep the earlier WeakReference.
    ContextHolder.applicationContext ?: kotlin.run {
      ContextHolder.applicationContext = WeakReference(context)
    }
    // Inherited hook, called after configuration is assigned and before the service is bound.
    onConfigurationReady()
    servicePayload = ZalmeLiaServicePayload(
      configuration = configuration,
      context = context,
      listener = listener,
      parentActivity = parentActivity,
      supportedWallets = supportedWallets
    )
    // Must be set before startService, which reads it to build the Intent and bind.
    this.context = context
    startService()
  }

  override fun signOut() {
    super.signOut()
  }

  /** Releases the binding that initialize() made; its activity calls this at destroy. */
  fun release() {
    // Skipped when context is null, so a second release() does not call unbindService again. That
    // call throws IllegalArgumentException for a connection that is not registered.
    if (context != null) stopService()
    context = null
    bound = false
  }

  /**
   * Gated by Features.isWalletSupported, not by the supportedWallets list given to initialize.
   * Unsupported wallets are skipped without a log.
   */
  fun startPassProvisioningGoogle(parentActivity: Activity) {
    if (Features.isWalletSupported(WlWalletType.GOOGLE)) {
      serviceMsg?.let {
        it.broadcast(
          message = ZalmeLiaMessage.ZalmeLiaApiStartPassProvisioning(
            ZalmeLiaProvisioningPayload(parentActivity, WlWalletType.GOOGLE)
          )
        )
      } ?: kotlin.run {
        Logger.info("[ZalmeLiaWavelynx] startPassProvisioningGoogle serviceMsg is null")
      }
    }
  }

  fun startPassProvisioningSamsung(parentActivity: Activity) {
    // Unlike the Google path, this checks the list given to initialize. If SAMSUNG is absent,
    // nothing is sent and nothing is logged.
    if (supportedWallets.contains(WlWalletType.SAMSUNG)) {
      serviceMsg?.let {
        it.broadcast(
          message = ZalmeLiaMessage.ZalmeLiaApiStartPassProvisioning(
            ZalmeLiaProvisioningPayload(parentActivity, WlWalletType.SAMSUNG)
          )
        )
      } ?: kotlin.run {
        Logger.info("[ZalmeLiaWavelynx] startPassProvisioningSamsung serviceMsg is null")
      }
    }
  }

  fun unbindWalletController(
    parentActivity: Activity,
  ) {
    if (bound) serviceMsg.broadcast(message = ZalmeLiaMessage.ZalmeLiaUnbindController(parentActivity))
    else Logger.info("[ZalmeLiaWavelynx] unbindWalletController serviceMsg is null")
  }

  fun viewInWallet(
    parentActivity: Activity,
    viewId: String,
    walletType: WlWalletType
  ) {
    serviceMsg?.let {
      it.broadcast(
        message = ZalmeLiaMessage.ZalmeLiaViewInWallet(ZalmeLiaViewInWalletPayload(parentActivity, viewId, walletType))
      )
    } ?: kotlin.run {
      Logger.info("[ZalmeLiaWavelynx] checkCanProvision serviceMsg is null")
    }
  }

  /**
   * Passes sessionToken as-is, even when null. The single-platform result arrives as
   * ZalmeLiaViewInWalletEndpointResult.
   */
  fun viewInWalletEndpoint() {
    serviceMsg?.let {
      it.broadcast(
        message = ZalmeLiaMessage.ZalmeLiaCallViewInWalletEndpoint(sessionToken)
      )
    } ?: kotlin.run {
      Logger.info("[ZalmeLiaWavelynx] checkCanProvision serviceMsg is null")
    }
  }

  fun viewInWalletEndpointAllPlatforms() {
    serviceMsg?.let {
      it.broadcast(
        message = ZalmeLiaMessage.ZalmeLiaCallViewInWalletEndpointMulti(ZalmeLiaCallViewInWalletEndpointMultiData(sessionToken ?: ""))
      )
    } ?: kotlin.run {
      Logger.info("[ZalmeLiaWavelynx] checkCanProvision serviceMsg is null")
    }
  }

  /**
   * Combines the caller's provisioning blob with the session token and wallet type. A success
   * reply is passed back to the service as a save request, not to the callback.
   */
  fun wallet(
    provisioningBlob: String,
    walletType: WlWalletType
  ) {
    serviceMsg?.let {
      it.broadcast(
        message = ZalmeLiaMessage.ZalmeLiaApiWallet(
          ZalmeLiaWalletPayload(provisioningBlob, sessionToken, walletType)
        )
      )
    } ?: kotlin.run {
      Logger.info("[ZalmeLiaWavelynx] wallet serviceMsg is null")
    }
  }

  /**
   * An inner class so that it can reach callback and serviceMsg of the enclosing instance.
   */
  inner class IncomingHandler : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
      // A message code is the index of its type among the nested classes of ZalmeLiaMessage
      when (msg.what) {
        // The codes come from reflection each time a message is handled. Branches are tried in
        // order, and a msg.what that matches none is ignored.
        ZalmeLiaMessage::class.java.classes.indexOf(ZalmeLiaApiError::class.java) -> {
          msg.obj?.let {
            (it as ApiError).let {
              Logger.warn("[ZalmeLiaWavelynx] ZalmeLiaApiError ${it.message}")
              // Errors carrying the UNKNOWN code are rewritten to the UNKNOWN_API_ERROR code, with
              // that entry's toString as the message. Every other code is passed through
              // unchanged.
              if (it.code != ZalmeLiaWavelynxError.UNKNOWN.code) callback?.onApiError(it)
              else ZalmeLiaWavelynxError.UNKNOWN_API_ERROR.let { err ->
                callback?.onApiError(
                  ApiError(
                    code = err.code,
                    message = err.toString()
                  )
                )
              }
            }
          }
        }

        // Wallet errors skip the UNKNOWN rewrite and reach onApiWalletError unchanged.
        ZalmeLiaMessage::class.java.classes.indexOf(ZalmeLiaApiWalletError::class.java) -> {
          msg.obj?.let {
            (it as ApiError).let {
              Logger.warn("[ZalmeLiaWavelynx] ZalmeLiaApiWalletError ${it.message}")
              callback?.onApiWalletError(it)
            }
          }
        }

        ZalmeLiaMessage::class.java.classes.indexOf(ZalmeLiaApiWalletSuccess::class.java) -> {
          msg.obj?.let {
            // A wallet success does not reach the callback. Its payload goes straight back to the
            // service as a ZalmeLiaApiWalletSave request.
            serviceMsg.broadcast(message = ZalmeLiaMessage.ZalmeLiaApiWalletSave(it as ZalmeLiaWalletSuccessPayload))
          }
        }

        ZalmeLiaMessage::class.java.classes.indexOf(ZalmeLiaApiCredentialStatus::class.java) -> {
          msg.obj?.let {
            // A reply with no object still notifies the callback, using an empty status string.
            callback?.onCredentialStatus((it as ZalmeLiaCredentialStatusItem).status)
          } ?: kotlin.run {
            callback?.onCredentialStatus("")
          }
        }

        ZalmeLiaMessage::class.java.classes.indexOf(ZalmeLiaApiCanProvision::class.java) -> {
          msg.obj?.let {
            // A null object produces no callback, so the caller gets no answer for that request.
            callback?.onCanProvisionResult(it as Boolean)
          }
        }

        ZalmeLiaMessage::class.java.classes.indexOf(ZalmeLiaViewInWalletEndpointResult::class.java) -> {
          msg.obj?.let {
            // The single-endpoint reply already carries parsed view IDs.
            callback?.onViewIdsResult((it as ZalmeLiaViewIdsPayload).viewIds)
          }
        }

        ZalmeLiaMessage::class.java.classes.indexOf(ZalmeLiaViewInWalletEndpointResultMulti::class.java) -> {
          msg.obj?.let {
            // The multi-platform reply is a raw String that toViewIds parses before it reaches the
            // same callback.
            callback?.onViewIdsResult((it as String).toViewIds())
          }
        }
      }
    }
  }

}
