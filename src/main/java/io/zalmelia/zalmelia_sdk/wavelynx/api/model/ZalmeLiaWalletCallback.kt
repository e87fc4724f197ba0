package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import unnamed.ApiError

/**
 * Callback for wallet results. API errors and wallet errors arrive through separate methods.
 */
interface ZalmeLiaWalletCallback {
    /** Notify the ZalmeLia service is ready and we can send other requests now */
    fun onServiceConnected(isStarted:Boolean)
    fun onCanProvisionResult(canProvision : Boolean)
    fun onViewIdsResult(viewIds : List<String>)
    fun onCredentialStatus(status : String)
    fun onApiError(error: ApiError)
    fun onApiWalletError(error: ApiError)
}
