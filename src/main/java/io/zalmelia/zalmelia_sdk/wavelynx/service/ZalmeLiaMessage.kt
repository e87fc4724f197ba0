/*
 * Defines the messages passed around the SDK, each wrapping one optional value in the untyped obj
 * field of the sealed base. Because obj is Any?, a receiver picks the case by subclass and then
 * casts obj to the type that subclass's constructor took. Every constructor defaults its argument
 * to null, so obj can be null in any case. A when used as an expression over these messages must
 * handle every subclass, so adding one shows where handling is missing.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.service

import android.app.Activity

import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaActivityResultPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaProvisioningPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaViewInWalletPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletStatusPayload
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletSuccessPayload
import io.zalmelia.zalmelia_sdk.wavelynx.models.ZalmeLiaCredentialStatusItem

import unnamed.ApiError

/**
 * ZalmeLiaMessage is an abstract message object carrying an optional payload in [obj]
 */
sealed class ZalmeLiaMessage(val obj: Any? = null) {

    /**
     * canProvision is a nullable Boolean, so obj holds true, false or null when no answer was
     * supplied.
     */
    class ZalmeLiaApiCanProvision(canProvision: Boolean? = null): ZalmeLiaMessage(canProvision)
    class ZalmeLiaApiCredentialStatus(credentialStatusItem: ZalmeLiaCredentialStatusItem? = null): ZalmeLiaMessage(credentialStatusItem)
    class ZalmeLiaApiError(apiError: ApiError? = null): ZalmeLiaMessage(apiError)
    class ZalmeLiaApiWallet(payload: ZalmeLiaWalletPayload? = null): ZalmeLiaMessage(payload)
    class ZalmeLiaApiWalletSuccess(payload: ZalmeLiaWalletSuccessPayload? = null): ZalmeLiaMessage(payload)

    /**
     * Wallet errors carry an ApiError like ZalmeLiaApiError, so only the message class tells
     * the two apart.
     */
    class ZalmeLiaApiWalletError(apiError: ApiError? = null): ZalmeLiaMessage(apiError)
    /**
     * Shares the payload type of ZalmeLiaApiWalletSuccess; only the class distinguishes a save
     * from a success.
     */
    class ZalmeLiaApiWalletSave(payload: ZalmeLiaWalletSuccessPayload? = null): ZalmeLiaMessage(payload)

    class ServiceConnect(servicePayload: ZalmeLiaServicePayload? = null): ZalmeLiaMessage(servicePayload)
    /**
     * Bind and unbind both carry a bare Activity, so only the class says which action is meant.
     */
    class ZalmeLiaBindController(activity: Activity? = null): ZalmeLiaMessage(activity)
    class ZalmeLiaUnbindController(activity: Activity? = null): ZalmeLiaMessage(activity)
    /**
     * This, ZalmeLiaAuthenticateUserInWalletApp and ZalmeLiaCheckEligibility all wrap a
     * ZalmeLiaProvisioningPayload, so obj's type cannot select the action.
     */
    class ZalmeLiaApiStartPassProvisioning(payload: ZalmeLiaProvisioningPayload? = null): ZalmeLiaMessage(payload)
    class ZalmeLiaApiGetCredentialStatus(payload: ZalmeLiaWalletStatusPayload? = null): ZalmeLiaMessage(payload)
    class ZalmeLiaAuthenticateUserInWalletApp(payload: ZalmeLiaProvisioningPayload? = null): ZalmeLiaMessage(payload)
    class ZalmeLiaCheckEligibility(payload: ZalmeLiaProvisioningPayload? = null): ZalmeLiaMessage(payload)
    class ZalmeLiaViewInWallet(payload: ZalmeLiaViewInWalletPayload? = null): ZalmeLiaMessage(payload)
    class ZalmeLiaCheckForActivityResult(payload: ZalmeLiaActivityResultPayload? = null): ZalmeLiaMessage(payload)
    /**
     * Carries a list of view ids, unlike ZalmeLiaViewInWalletEndpointResultMulti, which carries a
     * single String.
     */
    class ZalmeLiaViewInWalletEndpointResult(payload: ZalmeLiaViewIdsPayload? = null): ZalmeLiaMessage(payload)

    /**
     * Three of these four put a String in obj, so a String alone does not say whether it is a
     * session token or an endpoint payload.
     */
    class ZalmeLiaApiCheckCanProvision(sessionToken: String? = null): ZalmeLiaMessage(sessionToken)
    class ZalmeLiaCallViewInWalletEndpoint(payload: String? = null): ZalmeLiaMessage(payload)
    class ZalmeLiaCallViewInWalletEndpointMulti(data: ZalmeLiaCallViewInWalletEndpointMultiData? = null): ZalmeLiaMessage(data)
    class ZalmeLiaViewInWalletEndpointResultMulti(payload: String? = null): ZalmeLiaMessage(payload)
}
