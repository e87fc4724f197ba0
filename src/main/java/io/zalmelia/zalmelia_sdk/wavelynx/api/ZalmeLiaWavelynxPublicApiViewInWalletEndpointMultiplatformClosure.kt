/*
 * Handles the OkHttp result of the multiplatform view-in-wallet request, which yields a single
 * view_id rather than a list. A 2xx body is parsed with Gson into ZalmeLiaMultiplatformViewIds. A
 * non-empty view_id is broadcast as ZalmeLiaViewInWalletEndpointResultMulti on the service
 * messenger. An empty view_id, a null result or a transport failure is reported as an ApiError
 * message on the client messenger. Non-2xx responses go to manageWalletError, and unlike the other
 * two handlers this class is public.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.api

import android.util.Log
import io.zalmelia.zalmelia_core.error.ZalmeLiaCoreErrors
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaMultiplatformViewIds
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWavelynxError
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.broadcast
import okhttp3.Response
import unnamed.ApiError
import unnamed.ApiLogger
import okhttp3.Call
import okhttp3.Callback
import com.google.gson.Gson
import java.io.IOException

class ZalmeLiaWavelynxPublicApiViewInWalletEndpointMultiplatformClosure : Callback {
    /**
     * Any IOException, not only a timeout, is reported with the Request_Timeout code and its
     * string form.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.e("viewInWalletEndpointMultiplatform", "onFailure", e)
        ApiLogger.instance.debug("[ZalmeLiaWavelynxPublicApi] viewInWalletEndpointMultiplatform failure ${e.message}")
        broadcast(ZalmeLiaWavelynxPublicApi.clientMessenger, ZalmeLiaMessage.ZalmeLiaApiError(ApiError(ZalmeLiaCoreErrors.Request_Timeout.code, ZalmeLiaCoreErrors.Request_Timeout.toString())))
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response after the branch below, including when manageWalletError is
        // called.
        response.use {
            if (response.isSuccessful) {
                // The parse result is kept only when it and its view_id are non-null, so view_id
                // is read safely on the next lines.
                val zalmeLiaViewIds: ZalmeLiaMultiplatformViewIds? = Gson().fromJson(
                    response.body!!.string(), ZalmeLiaMultiplatformViewIds::class.java
                )?.takeIf { it.view_id != null }
                // This is logged before the null checks, so a missing view_id appears here as
                // null.
                ApiLogger.instance.debug("[ZalmeLiaWavelynxApiService] viewInWalletEndpointMultiplatform ${zalmeLiaViewIds?.view_id}")
                // The success line is logged for every 2xx reply, even when the parse result is
                // later reported as an error.
                ApiLogger.instance.info("[ZalmeLiaWavelynxApiService] viewInWalletEndpointMultiplatform success")
                // let returns Unit from either branch, so the ?: broadcast of
                // WALLET_ERROR_NULL_VIEW_ID below runs only when the result or its view_id is null.
                zalmeLiaViewIds?.let {
                    // view_id is non-null here because of the takeIf filter, and an empty value is
                    // reported as a separate error from a missing one.
                    if (it.view_id.isNotEmpty()) {
                        ApiLogger.instance.debug(message = "[ZalmeLiaWavelynxPublicApi] viewInWalletEndpointMultiplatform success ")
                        // Only this success result goes to serviceMessenger; every error broadcast
                        // made in this class goes to clientMessenger.
                        broadcast(
                            ZalmeLiaWavelynxPublicApi.serviceMessenger, ZalmeLiaMessage.ZalmeLiaViewInWalletEndpointResultMulti(
                                it.view_id
                            )
                        )
                    } else {
                        ApiLogger.instance.debug(message = "[ZalmeLiaWavelynxPublicApi] viewInWalletEndpointMultiplatform empty view id")
                        // The message joins the error's string form and the HTTP reason phrase
                        // with no separator, so a 200 reply with reason "OK" gets "OK" appended
                        // directly.
                        broadcast(
                            ZalmeLiaWavelynxPublicApi.clientMessenger,
                            ZalmeLiaMessage.ZalmeLiaApiWalletError(
                                ApiError(
                                    ZalmeLiaWavelynxError.WALLET_ERROR_EMPTY_VIEW_ID.code,
                                    "${ZalmeLiaWavelynxError.WALLET_ERROR_EMPTY_VIEW_ID}${response.message}"
                                )
                            )
                        )
                    }
                } ?: broadcast(
                    ZalmeLiaWavelynxPublicApi.clientMessenger,
                    ZalmeLiaMessage.ZalmeLiaApiWalletError(
                        ApiError(
                            ZalmeLiaWavelynxError.WALLET_ERROR_NULL_VIEW_ID.code,
                            ZalmeLiaWavelynxError.WALLET_ERROR_NULL_VIEW_ID.toString()
                        )
                    )
                )
            } else {
                // Statuses outside 200 to 299 skip parsing and are handled by manageWalletError,
                // tagged with this endpoint's name.
                ZalmeLiaWavelynxPublicApi.manageWalletError(response, "viewInWalletEndpointMultiplatform")
            }
        }
    }
}
