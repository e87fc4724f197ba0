/*
 * Handles the OkHttp result of the view-in-wallet request and reports the outcome on the client
 * messenger. A 2xx body is parsed with Gson into ZalmeLiaViewIds, and its CORP list decides the
 * message. A non-empty list is sent whole as a ZalmeLiaViewIdsPayload, an empty list becomes
 * WALLET_ERROR_EMPTY_VIEW_ID, and a null parse result becomes WALLET_ERROR_NULL_VIEW_ID. Non-2xx
 * responses are passed to manageWalletError, and transport failures are broadcast as
 * Request_Timeout.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.api

import android.util.Log
import io.zalmelia.zalmelia_core.error.ZalmeLiaCoreErrors
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaViewIds
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWavelynxError
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaViewIdsPayload
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.broadcast
import okhttp3.Response
import unnamed.ApiError
import unnamed.ApiLogger
import okhttp3.Call
import okhttp3.Callback
import com.google.gson.Gson
import java.io.IOException

internal class ZalmeLiaWavelynxPublicApiViewInWalletEndpointClosure : Callback {
    /**
     * Any IOException maps to Request_Timeout on the client messenger, whatever its actual cause.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.e("viewInWalletEndpoint", "onFailure", e)
        ApiLogger.instance.debug("[ZalmeLiaWavelynxPublicApi] viewInWalletEndpoint failure ${e.message}")
        broadcast(ZalmeLiaWavelynxPublicApi.clientMessenger, ZalmeLiaMessage.ZalmeLiaApiError(ApiError(ZalmeLiaCoreErrors.Request_Timeout.code, ZalmeLiaCoreErrors.Request_Timeout.toString())))
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response and its body after whichever branch runs.
        response.use {
            if (response.isSuccessful) {
                ApiLogger.instance.info("[ZalmeLiaWavelynxApiService] viewInWalletEndpoint success")
                // A new Gson instance is built for each response, and the body is consumed once by
                // string(), so it cannot be read again later in this call.
                val zalmeLiaViewIds =
                    Gson().fromJson(response.body!!.string(), ZalmeLiaViewIds::class.java)
                // The first CORP entry is used only for the debug log. For CORP = ["a", "b"] the
                // log shows "a", while the broadcast below still carries both ids; an empty list
                // logs null.
                val zalmeLiaSingleViewId =
                    if (zalmeLiaViewIds?.CORP?.isEmpty() == true) null else zalmeLiaViewIds?.CORP?.get(
                        0
                    )
                ApiLogger.instance.debug("[ZalmeLiaWavelynxApiService] viewInWalletEndpoint $zalmeLiaSingleViewId")
                // The trailing ?: handles a null parse result, which Gson produces for example for
                // an empty body, and reports it as WALLET_ERROR_NULL_VIEW_ID.
                zalmeLiaViewIds?.let {
                    if (it.CORP.isNotEmpty()) {
                        ApiLogger.instance.debug(message = "[ZalmeLiaWavelynxPublicApi] viewInWalletEndpoint success ")
                        broadcast(
                            ZalmeLiaWavelynxPublicApi.clientMessenger, ZalmeLiaMessage.ZalmeLiaViewInWalletEndpointResult(
                                ZalmeLiaViewIdsPayload(it.CORP)
                            )
                        )
                    } else {
                        // For an empty list, the error text is the error's string form followed
                        // directly by the HTTP reason phrase with no separator, so a 200 "OK"
                        // reply ends in "OK".
                        ApiLogger.instance.debug(message = "[ZalmeLiaWavelynxPublicApi] viewInWalletEndpoint empty view ids list")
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
                // Statuses outside 200 to 299 skip parsing; manageWalletError receives the unread
                // response, which use still closes afterwards.
                ZalmeLiaWavelynxPublicApi.manageWalletError(response, "viewInWalletEndpoint")
            }
        }
    }
}
