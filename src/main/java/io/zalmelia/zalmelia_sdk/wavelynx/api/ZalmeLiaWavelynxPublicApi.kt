/*
 * Sends authenticated requests to a card-management backend and reports each outcome
 * asynchronously as messages through Android Messengers. initApi must run first, because every URL
 * is built from the base URL and instance and organization UUIDs it stores, and registerMessenger
 * supplies the Messengers that receive results. Each request method checks its token (returning at
 * once with an error message if it is null), builds a Bearer-authorized request, and enqueues it
 * on one shared OkHttp client. The callbacks then run on OkHttp threads and forward a success
 * payload, an empty result or a mapped error. Replies are split between serviceMessenger and
 * clientMessenger case by case, and processWallet turns a provisioning reply into a wallet-success
 * message.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.api

import android.os.Messenger
import android.util.Log
import com.google.gson.Gson
import com.wavelynxtech.tapsdk.wallet.WlWalletType
import io.zalmelia.zalmelia_core.error.ZalmeLiaCoreErrors
import io.zalmelia.zalmelia_core.models.ZalmeLiaDeviceType
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaCanProvision
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletSuccessPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWavelynxError
import io.zalmelia.zalmelia_sdk.wavelynx.models.ZalmeLiaCredentialStatus
import io.zalmelia.zalmelia_sdk.wavelynx.models.ZalmeLiaWavelynxConfiguration
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.Tree
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.broadcast
import okhttp3.Callback
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import unnamed.AppLogger
import unnamed.ApiError
import unnamed.DeviceInfo
import java.io.IOException
import java.util.concurrent.TimeUnit

object ZalmeLiaWavelynxPublicApi {
    private var BASE_URL = "https://api.dev.example"
    private var prepareProvisionPath = "/prepareProvision"
    /**
     * Empty until initApi runs. A URL built before then has empty segments, e.g.
     * ".../epi/cm//mobile/v1/cm//viewId".
     */
    private var instanceUUID = ""
    private var organizationUUID = ""
    private var prepareProvisionUrl = ""
    /**
     * Content type of the JSON body posted by prepareProvision.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()

    var serviceMessenger: Messenger? = null
    internal var clientMessenger: Messenger? = null

    private val httpLoggingInterceptor = HttpLoggingInterceptor()
    /**
     * All four limits are 40 seconds. The callTimeout covers the whole call, from connecting
     * through reading the body, so a reply slower than 40 seconds in total fails even if no single
     * phase exceeds its own limit.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(40, TimeUnit.SECONDS)
        .writeTimeout(40, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .callTimeout(40, TimeUnit.SECONDS)
        .addInterceptor(
            httpLoggingInterceptor.apply {
                // With level NONE the interceptor logs nothing. Raising the level would make
                // OkHttp log request headers, which here carry the bearer token.
                setLevel(HttpLoggingInterceptor.Level.NONE)
            }
        )
        .build()
    private val tree = Tree(this)

    /**
     * clientMessenger is always replaced. A null serviceMessenger keeps whatever was registered
     * before instead of clearing it.
     */
    fun registerMessenger(clientMessenger: Messenger, serviceMessenger: Messenger? = null) {
        this.clientMessenger = clientMessenger
        serviceMessenger?.let {
            this.serviceMessenger = it
        }
    }

    fun initApi(config: ZalmeLiaWavelynxConfiguration) {
        BASE_URL = "https://${config.baseUrl}"
        instanceUUID = config.instanceUUID
        organizationUUID = config.organizationUUID
        prepareProvisionUrl =
            BASE_URL + "/epi/cm/" + instanceUUID + "/mobile/v1/cm/" + organizationUUID + prepareProvisionPath

        AppLogger.debug("[ZalmeLiaWavelynxPublicApi] initApi")
    }

    /**
     * Requests the view identifier of the user's wallet credential.
     */
    fun viewInWalletEndpoint(userToken: String?) {
        // A null token sends an error to serviceMessenger and no request is made.
        if (userToken == null) {
            AppLogger.warn("[ZalmeLiaWavelynxPublicApi] viewInWalletEndpoint userToken is null")
            val e = ZalmeLiaWavelynxError.WALLET_ERROR_TOKEN_NULL
            broadcast(
                serviceMessenger,
                ZalmeLiaMessage.ZalmeLiaApiError(
                    ApiError(e.code, e.toString())
                )
            )
            return
        }
        val getViewIdUrl = BASE_URL + "/epi/cm/" + instanceUUID + "/mobile/v1/cm/" + organizationUUID + "/viewId"
        val getViewIdRequest = Request.Builder()
            .url(getViewIdUrl)
            .header("Authorization", "Bearer $userToken")
            .method("GET", null)
            .build()
        // enqueue returns immediately. The reply is handled later by the closure class on an
        // OkHttp worker thread.
        client.newCall(getViewIdRequest)
            .enqueue(ZalmeLiaWavelynxPublicApiViewInWalletEndpointClosure())
    }

    /**
     * Requests the view identifier of the given card's wallet credential.
     */
    fun viewInWalletEndpointMultiplatform(token: String, cardId: String) {
        // cardId is inserted into the path as given, so an empty id yields ".../cards//viewId".
        val getViewIdUrl = BASE_URL +
                "/epi/cm/" + instanceUUID + "/mobile/v1/cm/" + organizationUUID + "/cards/" + cardId + "/viewId"
        AppLogger.info(
            "[ZalmeLiaWavelynxPublicApi] viewInWalletEndpointMultiplatform getViewId $getViewIdUrl"
        )
        val getViewIdRequest = Request.Builder()
            .url(getViewIdUrl)
            .header("Authorization", "Bearer $token")
            .method("GET", null)
            .build()
        client.newCall(getViewIdRequest)
            .enqueue(ZalmeLiaWavelynxPublicApiViewInWalletEndpointMultiplatformClosure())
    }

    /**
     * Asks whether this user and device may provision a credential; the answer arrives later as a
     * message, not as a return value.
     */
    fun checkCanProvision(userToken: String?) {
        if (userToken == null) {
            AppLogger.warn("[ZalmeLiaWavelynxPublicApi] checkCanProvision userToken is null")
            val e = ZalmeLiaWavelynxError.PROVISIONING_ERROR_TOKEN_NULL
            broadcast(
                serviceMessenger,
                ZalmeLiaMessage.ZalmeLiaApiError(
                    ApiError(e.code, e.toString())
                )
            )
            return
        }
        val canProvisionUrl =
            BASE_URL + "/epi/cm/" + instanceUUID + "/mobile/v1/cm/" + organizationUUID + "/canProvision"
        // The device id is derived from the token; a null id becomes an empty string so the
        // x-device-id header is still sent.
        val deviceId = DeviceInfo.deviceId(userToken) ?: ""

        val canProvisionRequest = Request.Builder()
            .url(canProvisionUrl)
            .header("Authorization", "Bearer $userToken")
            .header("x-device-id", deviceId)
            .method("GET", null)
            .build()

            AppLogger.info(
                "[ZalmeLiaWavelynxPublicApi] checkProvisioning GET ".plus(
                    canProvisionUrl
                ).plus(" ").plus(deviceId)
            )
        AppLogger.debug(
            "[ZalmeLiaWavelynxPublicApi] checkProvisioning GET " +
                    "{BASE_URL}/epi/cm/{instanceUUID}/mobile/v1/cm/{organizationUUID}/canProvision"
        )

        client.newCall(canProvisionRequest)
            .enqueue(object : Callback {
                // Any IOException, such as a refused connection, a DNS failure or a cancelled
                // call, is reported to clientMessenger as Request_Timeout.
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(
                        "checkProvisioning",
                        "onFailure",
                        e
                    )
                    AppLogger.info(
                        "[ZalmeLiaWavelynxPublicApi] checkProvisioning failure ".plus(
                            e.message
                        )
                    )
                    broadcast(
                        clientMessenger,
                        ZalmeLiaMessage.ZalmeLiaApiError(
                            ApiError(
                                ZalmeLiaCoreErrors.Request_Timeout.code,
                                ZalmeLiaCoreErrors.Request_Timeout.toString()
                            )
                        )
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response once the block ends, on both the success and the
                    // error branch.
                    response.use {
                        if (it.isSuccessful) {
                            AppLogger.debug("[ZalmeLiaWavelynxPublicApi] checkCanProvision success")
                            val body = it.body!!.string()
                            // Gson returns null for an empty body, which leads to the
                            // can-provision-null wallet error below.
                            val canProvision = Gson().fromJson(body, ZalmeLiaCanProvision::class.java)
                            AppLogger.info("[ZalmeLiaWavelynxApiService] checkCanProvision $canProvision body=$body")
                            // Only the can_provision field is forwarded, and it goes to
                            // serviceMessenger, while failures on this path go to clientMessenger.
                            if (canProvision != null) {
                                broadcast(
                                    serviceMessenger,
                                    ZalmeLiaMessage.ZalmeLiaApiCanProvision(canProvision.can_provision)
                                )
                            } else {
                                val e = ZalmeLiaWavelynxError.WALLET_ERROR_CAN_PROVISION_NULL
                                broadcast(
                                    clientMessenger,
                                    ZalmeLiaMessage.ZalmeLiaApiWalletError(
                                        ApiError(e.code, e.toString())
                                    )
                                )
                            }
                        } else {
                            // Non-2xx replies are mapped from their HTTP status by
                            // manageWalletError.
                            manageWalletError(it, "checkCanProvision")
                        }
                    }
                }
            })
    }

    /**
     * Public entry point for provisioning; all checks and the request live in prepareProvision.
     */
    fun wallet(provisioningBlob: String, walletType: WlWalletType, userToken: String?) {
        AppLogger.info("[ZalmeLiaWavelynxPublicApi] wallet")
        prepareProvision(provisioningBlob, walletType, userToken)
    }

    private fun prepareProvision(
        provisioningBlob: String,
        walletType: WlWalletType,
        userToken: String?
    ) {
        // A null token sends PROVISIONING_ERROR_TOKEN_NULL to serviceMessenger and posts nothing.
        if (userToken == null) {
            val e = ZalmeLiaWavelynxError.PROVISIONING_ERROR_TOKEN_NULL
            AppLogger.warn("[ZalmeLiaWavelynxPublicApi] prepareProvision ".plus(e.name))
            broadcast(
                serviceMessenger,
                ZalmeLiaMessage.ZalmeLiaApiError(
                    ApiError(e.code, e.toString())
                )
            )
            return
        }

        val payload = JSONObject()
        payload.put("device_provisioning_blob", provisioningBlob)
        // The enum constant name is lowercased, e.g. a constant named ABC_DEF is sent as
        // "abc_def".
        val type = walletType.name.lowercase()
        payload.put("wallet_type", type)
        // Maps the device-type string to its numeric type; any other string, including a different
        // casing, sends -1.
        val typeObj = when (DeviceInfo.deviceType) {
            "Phone" -> ZalmeLiaDeviceType.PHONE_TYPE.type
            "Tablet" -> ZalmeLiaDeviceType.TABLET_TYPE.type
            "Wearable" -> ZalmeLiaDeviceType.WATCH_TYPE.type
            else -> -1
        }
        payload.put("device_type", typeObj)
        // With org.json, putting a null value removes the key, so device_id is omitted from the
        // body when no device id is available.
        payload.put("device_id", DeviceInfo.deviceId(userToken))

        // Posts to prepareProvisionUrl, which is fixed when initApi runs rather than rebuilt here.
        val request = Request.Builder()
            .url(prepareProvisionUrl)
            .header("Authorization", "Bearer $userToken")
            .post(payload.toString().toRequestBody(JSON))
            .build()
        AppLogger.info(
            "[ZalmeLiaWavelynxPublicApi] prepareProvision POST " +
                    "{BASE_URL}/epi/cm/{instanceUUID}/mobile/v1/cm/{organizationUUID}/prepareProvisionPath"
        )
        AppLogger.debug(
            "[ZalmeLiaWavelynxPublicApi] prepareProvision POST " +
                    "{BASE_URL}/epi/cm/{instanceUUID}/mobile/v1/cm/{organizationUUID}/prepareProvisionPath"
        )
        // walletType is handed to the closure so the eventual success payload can carry it.
        client.newCall(request)
            .enqueue(ZalmeLiaWavelynxPublicApiPrepareProvisionClosure(walletType))
    }

    /**
     * The token is checked before the card id, so a call with both missing reports only the token
     * error.
     */
    fun getCredentialStatus(cardId: String, userToken: String?) {
        if (userToken == null) {
            AppLogger.warn("[ZalmeLiaWavelynxPublicApi] getCredentialStatus userToken is null")
            val e = ZalmeLiaWavelynxError.WALLET_ERROR_TOKEN_NULL
            broadcast(
                serviceMessenger,
                ZalmeLiaMessage.ZalmeLiaApiError(
                    ApiError(e.code, e.toString())
                )
            )
            return
        }
        // An empty cardId would otherwise produce ".../cards//status"; this error goes to
        // clientMessenger, unlike the token error.
        if (cardId.isEmpty()) {
            AppLogger.warn("[ZalmeLiaWavelynxPublicApi] getCredentialStatus cardId empty")
            val e = ZalmeLiaWavelynxError.WALLET_ERROR_CREDENTIAL_EMPTY
            broadcast(
                clientMessenger,
                ZalmeLiaMessage.ZalmeLiaApiWalletError(
                    ApiError(e.code, e.toString())
                )
            )
            return
        }
        val url = BASE_URL + "/epi/cm/" +
                instanceUUID + "/mobile/v1/cm/" +
                organizationUUID + "/cards/" + cardId + "/status"

        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $userToken")
            .method("GET", null)
            .build()

        AppLogger.debug(
            "[ZalmeLiaWavelynxPublicApi] getCredentialStatus GET " +
                    "{BASE_URL}/epi/cm/{instanceUUID}/mobile/v1/cm/{organizationUUID}/cards/{cardId}/status"
        )

        client.newCall(request)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e("getCredentialStatus", "onFailure", e)
                    AppLogger.info(
                        "[ZalmeLiaWavelynxPublicApi] getCredentialStatus onFailure ".plus(
                            e.message
                        )
                    )
                    // Every transport failure here is reported to serviceMessenger as
                    // Request_Timeout.
                    broadcast(
                        serviceMessenger,
                        ZalmeLiaMessage.ZalmeLiaApiError(
                            ApiError(
                                ZalmeLiaCoreErrors.Request_Timeout.code,
                                ZalmeLiaCoreErrors.Request_Timeout.toString()
                            )
                        )
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    // string() reads the whole body and closes it, so the body is consumed before
                    // the status is checked.
                    val body = response.body!!.string()
                    if (response.isSuccessful) {
                        // A JSON array is expected. Gson returns null for an empty body, which is
                        // treated like an empty array.
                        val credentialStatus =
                            Gson().fromJson(body, ZalmeLiaCredentialStatus::class.java)
                        // Only the first element of the array is forwarded; any further entries
                        // are ignored.
                        if (credentialStatus != null && credentialStatus.isNotEmpty()) {
                            AppLogger.info("[ZalmeLiaWavelynxPublicApi] getCredentialStatus success ")
                            broadcast(
                                serviceMessenger,
                                ZalmeLiaMessage.ZalmeLiaApiCredentialStatus(
                                    credentialStatus.first()
                                )
                            )
                        } else {
                            AppLogger.info("[ZalmeLiaWavelynxPublicApi] getCredentialStatus empty ")
                            // A message built with default arguments signals that no status was
                            // found.
                            broadcast(
                                serviceMessenger,
                                ZalmeLiaMessage.ZalmeLiaApiCredentialStatus()
                            )
                        }
                    } else {
                        manageWalletError(response, "getCredentialStatus")
                    }
                }
            })
    }

    /**
     * Maps the HTTP status to a core error with findByCode and always sends it to clientMessenger
     * as a wallet error; source appears only in the log line.
     */
    internal fun manageWalletError(response: Response, source: String) {
        val coreError = ZalmeLiaCoreErrors.findByCode(response.code)
        AppLogger.info("[ZalmeLiaWavelynxApiService] $source error ${response.code} $coreError")
        broadcast(
            clientMessenger,
            ZalmeLiaMessage.ZalmeLiaApiWalletError(
                ApiError(
                    coreError.code,
                    coreError.toString()
                )
            )
        )
    }

    /**
     * Returns true only when both card_id and digitization_reference are present and the success
     * message has been sent. getString throws if either key is missing or null, and that
     * exception, like one raised by broadcast itself, leads to the wallet error sent to
     * serviceMessenger and a false result.
     */
    internal fun processWallet(response: JSONObject, walletType: WlWalletType): Boolean {
        return try {
            val cardId = response.getString("card_id")
            val digitizationReference = response.getString("digitization_reference")
            AppLogger.info("[ZalmeLiaWavelynxPublicApi] processWallet cardId $cardId digitizationReference $digitizationReference")
            val walletSuccess =
                ZalmeLiaWalletSuccessPayload(cardId, digitizationReference, walletType)
            broadcast(
                clientMessenger,
                ZalmeLiaMessage.ZalmeLiaApiWalletSuccess(walletSuccess)
            )
            true
        } catch (ex: java.lang.Exception) {
            AppLogger.info("[ZalmeLiaWavelynxPublicApi] processWallet error ${ex.message}")
            val e = ZalmeLiaWavelynxError.WALLET_ERROR_RESPONSE_PROCESS
            val errorPayload = ApiError(e.code, e.toString())
            broadcast(
                serviceMessenger,
                ZalmeLiaMessage.ZalmeLiaApiWalletError(errorPayload)
            )
            Log.e("processWallet", "error", ex)
            false
        }
    }
}
