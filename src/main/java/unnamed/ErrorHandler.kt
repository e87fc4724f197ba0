package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ibm.security.verifyapp.R
import com.ibm.security.verifyapp.activities.ChallengeRequestActivity
import com.ibm.security.verifyapp.activities.ChallengeVerifiedActivity
import com.ibm.security.verifyapp.activities.ConnectAccountActivity
import com.ibm.security.verifyapp.activities.EnrollmentDoneActivity
import com.ibm.security.verifyapp.storage.DataStore
import com.ibm.security.verifyapp.util.CommonBase
import com.ibm.security.verifysdk.AuthenticatorContext
import com.ibm.security.verifysdk.CloudAuthenticator
import com.ibm.security.verifysdk.ErrorCode
import com.ibm.security.verifysdk.IAuthenticator
import com.ibm.security.verifysdk.IMfaAuthenticator
import com.ibm.security.verifysdk.OAuthToken
import com.ibm.security.verifysdk.OnPremiseAuthenticator
import com.ibm.security.verifysdk.PendingTransaction
import com.ibm.security.verifysdk.SignatureAuthenticationMethod
import com.ibm.security.verifysdk.SignatureEnrollFunction
import com.ibm.security.verifysdk.SdkUtils
import com.ibm.security.verifysdk.VerifySdkException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response
import com.wavelynxtech.tapsdk.wallet.WlWalletErrorReason
import com.wavelynxtech.tapsdk.wallet.WlWalletStatus
import com.wavelynxtech.tapsdk.wallet.WlWalletType
import org.greenrobot.eventbus.EventBus

class ErrorHandler(
    val caseId: Int,
    val target: Any?,
    val extra: Any?
) : Function<Any, ObservableSource<*>>, VerifyResultCallback<Any?>, TransactionCallback,
    OnCompleteListener<Any?> {
    override fun onTransactionResult(transaction: PendingTransaction?, count: Int, error: VerifySdkException?) {
        val challengeRequestActivity = target as ChallengeRequestActivity
        challengeRequestActivity.hideProgress()
        val mfaAuthenticator = extra as IMfaAuthenticator
        if (error == null) {
            if (transaction != null) {
                PreferenceStore.putInt(
                    count,
                    "${mfaAuthenticator.identifier}.pending_transaction_count"
                )
                challengeRequestActivity.pendingTransaction = transaction
                challengeRequestActivity.showRequestDetails()
            }
        } else {
            CommonBase.reportVerifySdkException(error)
            CommonBase.updateSupportFlag(
                mfaAuthenticator.identifier,
                error
            )
            challengeRequestActivity.showError(error)
        }
    }

    override fun apply(input: Any): ObservableSource<*> {
        when (caseId) {
            0 -> {
                val response = input as Response<*>
                return if (response.isSuccessful) {
                    val tokenJson = (response.body() as ResponseBody).string()
                    val cloudAuthenticator = target as CloudAuthenticator
                    var id = ""
                    if (cloudAuthenticator.oauthToken != null && cloudAuthenticator.oauthToken.additionalData.containsKey("id")) {
                        id = cloudAuthenticator.oauthToken.additionalData["id"]!!.toString()
                    }
                    val oAuthToken = OAuthToken(tokenJson)
                    oAuthToken.additionalData["id"] = id
                    cloudAuthenticator.setOAuthToken(oAuthToken)
                    extra as Observable<*>
                } else {
                    Observable.just(response)
                }
            }
            1 -> {
                val response = input as Response<*>
                return if (response.isSuccessful) {
                    val tokenJson = (response.body() as ResponseBody).string()
                    val onPremiseAuthenticator = target as OnPremiseAuthenticator

                    var id = ""
                    if (onPremiseAuthenticator.oauthToken != null && onPremiseAuthenticator.oauthToken.additionalData.containsKey(
                            "authenticator_id"
                        )
                    ) {
                        id =
                            onPremiseAuthenticator.oauthToken.additionalData["authenticator_id"]!!.toString()
                    }
                    val oAuthToken = OAuthToken(tokenJson)
                    oAuthToken.additionalData["authenticator_id"] = id

                    onPremiseAuthenticator.setOAuthToken(oAuthToken)
                    extra as Observable<*>
                } else {
                    Observable.just(response)
                }
            }
            3 -> {
                val signatureAuthenticationMethod = input as SignatureAuthenticationMethod
                val authenticatorContext = target as AuthenticatorContext
                val user = extra as OnPremiseAuthenticator?
                @Suppress("UNCHECKED_CAST")
                return Observable.just(signatureAuthenticationMethod).flatMap(
                    SignatureEnrollFunction(
                        authenticatorContext,
                        user
                    ) as Function<SignatureAuthenticationMethod, Observable<Any?>>
                )
            }
            else -> throw IllegalArgumentException("case $caseId")
        }
    }

    override fun onResult(result: Any?, error: VerifySdkException?) {
        val argument = extra
        val receiver = target
        when (caseId) {
            2 -> {
                val oAuthToken = result as OAuthToken?
                if (oAuthToken != null) {
                    val authenticator = receiver as OnPremiseAuthenticator
                    val currentToken = authenticator.oauthToken
                    var authenticatorId = ""
                    if (currentToken != null && currentToken.additionalData.containsKey(
                            "authenticator_id"
                        )
                    ) {
                        authenticatorId =
                            currentToken.additionalData["authenticator_id"]!!.toString()
                    }
                    oAuthToken.additionalData["authenticator_id"] = authenticatorId
                    authenticator.setOAuthToken(oAuthToken)
                }
                @Suppress("UNCHECKED_CAST")
                (argument as VerifyResultCallback<Any?>).onResult(null, error)
            }
            5 -> {
                val challengeRequestActivity = receiver as ChallengeRequestActivity
                challengeRequestActivity.hideProgress()
                if (error == null) {
                    PreferenceStore.putInt(
                        PreferenceStore.getInt(
                            "${challengeRequestActivity.authenticator.identifier}.pending_transaction_count",
                            1
                        ) - 1,
                        "${challengeRequestActivity.authenticator.identifier}.pending_transaction_count"
                    )
                    val intent = Intent(
                        AppComponents.AppHolder.instance.getContext(),
                        argument as Class<*>
                    )
                    val bundle = Bundle()
                    bundle.putParcelable(
                        "authenticator",
                        challengeRequestActivity.authenticator
                    )
                    intent.putExtra("bundle", bundle)
                    intent.putExtra(
                        "request_type",
                        challengeRequestActivity.pendingTransaction.attributes.get(
                            PendingTransaction.TransactionAttribute.type
                        ) as String?
                    )
                    intent.addFlags(1140883456)
                    challengeRequestActivity.startActivity(intent)
                    challengeRequestActivity.overridePendingTransition(
                        R.anim.activity_pull_in_right,
                        R.anim.activity_push_out_left
                    )
                    if (!challengeRequestActivity.isFinishing) {
                        challengeRequestActivity.finish()
                    }
                } else {
                    CommonBase.reportVerifySdkException(error)
                    CommonBase.updateSupportFlag(
                        challengeRequestActivity.authenticator.identifier,
                        error
                    )
                }
            }
            9 -> {
                val connectAccountActivity = receiver as ConnectAccountActivity
                if (error == null) {
                    connectAccountActivity.dismissLoadingDialog()
                    val intent = Intent(
                        connectAccountActivity.activityRef.get(),
                        ChallengeVerifiedActivity::class.java
                    )
                    val bundle = Bundle()
                    bundle.putParcelable("authenticator", argument as IMfaAuthenticator?)
                    intent.putExtra("bundle", bundle)
                    intent.putExtra(
                        "request_type",
                        connectAccountActivity.getString(R.string.all_sign_in)
                    )
                    connectAccountActivity.startActivity(intent)
                    AuthEventHub.getInstance().refresh()
                    if (!connectAccountActivity.isFinishing) {
                        connectAccountActivity.finish()
                    }
                } else {
                    error.toString()
                    connectAccountActivity.showError(
                        error.message + "\n\n" + CommonBase.getCauseMessage(error)
                    )
                }
            }
            12 -> {
                val enrollmentDoneActivity = receiver as EnrollmentDoneActivity
                DataStore.getInstance()
                    .saveAuthenticator(enrollmentDoneActivity.authenticator)
                if (error != null) {
                    CommonBase.reportVerifySdkException(error)
                    CommonBase.updateSupportFlag((argument as IMfaAuthenticator).identifier, error)
                    Log.e(enrollmentDoneActivity.tag, error.toString())
                }
                enrollmentDoneActivity.runOnUiThread(UiRunnable(enrollmentDoneActivity, 19))
            }
            else -> {
                // The enrollment ends with a MethodListResult: the server's refusals, then the
                // errors met on the way, each as an SDK error.
                val enrollment = result as MethodListResult?
                val list = enrollment?.let { r -> r.failures + r.errors.map { it as? VerifySdkException ?: VerifySdkException(it) } }
                val handler = receiver as QrSuccessHandler
                DataStore.getInstance()
                    .saveAuthenticator(handler.activity.authenticator)
                val tag = handler.activity.logTag
                if (error != null) {
                    Log.e(tag, error.toString())
                    handler.activity.showError(
                        error.message + "\n\n" + CommonBase.getCauseMessage(error)
                    )
                } else if (list!!.size > 0) {
                    val it = list.iterator()
                    while (it.hasNext()) {
                        Log.e(tag, it.next().toString())
                    }
                    handler.activity.showError(
                        list[0].message + "\n\n" + CommonBase.getCauseMessage(list[0])
                    )
                } else {
                    if ((argument as IMfaAuthenticator?) is OnPremiseAuthenticator) {
                        val currentAuthenticator: IAuthenticator? =
                            handler.activity.authenticator
                        if (currentAuthenticator is OnPremiseAuthenticator) {
                            val authenticatorContext = AuthenticatorContext.SingletonHolder.instance
                            val onPremiseAuthenticator = currentAuthenticator
                            val liveDataObserver = LiveDataObserver(
                                handler.activity,
                                14
                            )
                            Log.i(
                                "com.ibm.security.verifysdk.AuthenticatorContext(v2.1.13)",
                                LookupStrings.resolve("")
                            )
                            try {
                                SdkUtils.requireNotNull(
                                    onPremiseAuthenticator,
                                    LookupStrings.resolve("")
                                )
                                SdkUtils.requireNotNull(
                                    onPremiseAuthenticator.oauthToken,
                                    LookupStrings.resolve("")
                                )
                                if ((onPremiseAuthenticator as Any) is CloudAuthenticator) {
                                    authenticatorContext.enrollCloudTotp(
                                        (onPremiseAuthenticator as Any) as CloudAuthenticator,
                                        AuthCallback(onPremiseAuthenticator, liveDataObserver, 2)
                                    )
                                } else {
                                    authenticatorContext.enrollOnPremiseTotp(
                                        onPremiseAuthenticator,
                                        AuthCallback(
                                            onPremiseAuthenticator,
                                            liveDataObserver,
                                            3
                                        )
                                    )
                                }
                            } catch (e: IllegalArgumentException) {
                                val verifySdkException = VerifySdkException(
                                    e,
                                    ErrorCode.GENERAL_PARAMETER_IS_NULL
                                )
                                verifySdkException.put(
                                    "authenticatorId",
                                    onPremiseAuthenticator.identifier
                                )
                                verifySdkException.toString()
                                liveDataObserver.onResult(
                                    null,
                                    verifySdkException
                                )
                            } finally {
                                Log.i(
                                    "com.ibm.security.verifysdk.AuthenticatorContext(v2.1.13)",
                                    LookupStrings.resolve("")
                                )
                            }
                        }
                    } else {
                        handler.activity.openNextScreen()
                    }
                }
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (caseId) {
            else -> {
                val activity = target as Activity
                val tapClient = extra as TapAndPayClient
                val successful = task.isSuccessful
                val logger = GoogleWallet.logger
                if (successful) {
                    logger.info("get token success")
                    val result = task.result as String
                    val walletBlob = WalletBlob(result, WlWalletType.GOOGLE)
                    EventBus.getDefault().post(
                        GoogleWallet.GoogleWalletResult(
                            WlWalletStatus.SUCCESS,
                            WlWalletErrorReason.NONE,
                            walletBlob.toBase64(),
                            ""
                        )
                    )
                } else {
                    logger.error("get token failed")
                    logger.error("exception: " + task.exception)
                    val exception = task.exception as ApiException
                    logger.error("err details")
                    logger.error("-- status " + exception.status)
                    logger.error("-- status code " + exception.statusCode)
                    logger.error("-- message " + exception.message)
                    when (exception.statusCode) {
                        15002 -> {
                            logger.error("no active wallet found")
                            logger.info("attempting to create wallet")
                            tapClient.createWallet(activity, 42069)
                        }
                        15009 -> {
                            logger.error("wallet not available for this app")
                            EventBus.getDefault().post(
                                GoogleWallet.GoogleWalletResult(
                                    WlWalletStatus.UNAVAILABLE,
                                    WlWalletErrorReason.UNAVAILABLE_GOOGLE,
                                    "",
                                    "google wallet is unavailable"
                                )
                            )
                        }
                        CommonStatusCodes.NETWORK_ERROR -> {
                            logger.error("network error")
                            EventBus.getDefault().post(
                                GoogleWallet.GoogleWalletResult(
                                    WlWalletStatus.NETWORK_ERR,
                                    WlWalletErrorReason.NETWORK_ERR_GOOGLE,
                                    "",
                                    "cannot reach google wallet services"
                                )
                            )
                        }
                        else -> {
                            logger.error("other exception getting token")
                            EventBus.getDefault().post(
                                GoogleWallet.GoogleWalletResult(
                                    WlWalletStatus.ERROR,
                                    WlWalletErrorReason.MISC_ERR_GOOGLE,
                                    "",
                                    exception.message ?: ("other google wallet error: " + exception.statusCode)
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
