/*
 * Handles the asynchronous OkHttp result of a prepareProvision request for the wallet type given
 * at construction. Transport failures and unparsable bodies become ApiError messages broadcast on
 * the service messenger. Non-2xx responses go to manageWalletError. A parsed JSON object is
 * handed, with the wallet type, to processWallet. Nothing is returned to the caller, so every
 * outcome leaves through a broadcast or a log line.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.api

import android.util.Log
import com.wavelynxtech.tapsdk.wallet.WlWalletType
import io.zalmelia.zalmelia_core.error.ZalmeLiaCoreErrors
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWavelynxError
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.broadcast
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiError
import unnamed.ApiLogger
import okhttp3.Call
import okhttp3.Callback
import java.io.IOException

/**
 * walletType is held only so it can be passed to processWallet once the response body has been
 * parsed.
 */
internal class ZalmeLiaWavelynxPublicApiPrepareProvisionClosure(private val walletType: WlWalletType) : Callback {

    /**
     * Every IOException, whether a timeout or any other connection failure, is reported with the
     * Request_Timeout code and its string form.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.e("prepareProvision", "onFailure", e)
        ApiLogger.instance.debug("[ZalmeLiaWavelynxPublicApi] prepareProvision onFailure ${e.message}")
        broadcast(ZalmeLiaWavelynxPublicApi.serviceMessenger, ZalmeLiaMessage.ZalmeLiaApiError(ApiError(ZalmeLiaCoreErrors.Request_Timeout.code, ZalmeLiaCoreErrors.Request_Timeout.toString())))
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every path, including the early return after a JSON parse
        // error.
        response.use {
            // isSuccessful covers HTTP 200 to 299; any other status, such as 404 or 500, skips
            // body parsing and goes to manageWalletError tagged "prepareProvision".
            if (response.isSuccessful) {
                ApiLogger.instance.info(message = "[ZalmeLiaWavelynxPublicApi] prepareProvision success")
                // body is asserted non-null, and a body that is not a JSON object is reported to the
                // service messenger as an error.
                val responseBody = try {
                    JSONObject(response.body!!.string())
                } catch (e: JSONException) {
                    ApiLogger.instance.debug(message = "[ZalmeLiaWavelynxPublicApi] prepareProvision invalid response body ${e.message}")
                    val error = ZalmeLiaWavelynxError.WALLET_ERROR_RESPONSE_PROCESS
                    broadcast(ZalmeLiaWavelynxPublicApi.serviceMessenger, ZalmeLiaMessage.ZalmeLiaApiError(ApiError(error.code, error.toString())))
                    return
                }
                ApiLogger.instance.debug(message = "[ZalmeLiaWavelynxPublicApi] prepareProvision response body $responseBody")
                // processWallet's Boolean only selects which debug line is logged; this callback
                // broadcasts nothing on either result.
                if (ZalmeLiaWavelynxPublicApi.processWallet(responseBody, walletType)) {
                    ApiLogger.instance.debug(message = "[ZalmeLiaWavelynxPublicApi] prepareProvision wallet success")
                } else {
                    ApiLogger.instance.debug(message = "[ZalmeLiaWavelynxPublicApi] prepareProvision processWallet failure")
                }

            } else ZalmeLiaWavelynxPublicApi.manageWalletError(response, "prepareProvision")
        }
    }
}
