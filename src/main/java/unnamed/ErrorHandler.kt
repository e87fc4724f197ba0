package unnamed

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.SpecialEffectsController
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.EnhancedIntentService
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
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
import com.ibm.security.verifysdk.VerifySdkException
import com.wavelynxtech.tapsdk.wallet.WlWalletErrorReason
import com.wavelynxtech.tapsdk.wallet.WlWalletStatus
import com.wavelynxtech.tapsdk.wallet.WlWalletType
import java.util.Date

class ErrorHandler(
    val caseId: Int,
    val target: Any?,
    val extra: Any?
) : ValueMapper<Any?, Any?>, VerifyResultCallback<Any?>, TransactionCallback, Continuation<Any?, Any?>,
    CancelSignal.CancelListener,
    OnCompleteListener<Any?>,
    EventDatabase.DbFunction<Any?, Any?>,
    SyncGuard.Section<Any?> {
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

    override fun apply(input: Any?): Any? {
        when (caseId) {
            0 -> {
                val response = input as Response2
                return if (response.rawResponse.successful) {
                    val accountId = (response.body as AccountResponse).accountToken()
                    val cloudAuthenticator = target as CloudAuthenticator
                    var id = ""
                    if (cloudAuthenticator.oauthToken != null && cloudAuthenticator.oauthToken.additionalData.containsKey("id")) {
                        id = cloudAuthenticator.oauthToken.additionalData["id"]!!.toString()
                    }
                    val oAuthToken = OAuthToken(accountId)
                    oAuthToken.additionalData["id"] = id
                    cloudAuthenticator.setOAuthToken(oAuthToken)
                    extra as ResultSource<*>
                } else {
                    ResultSource.of(response)
                }
            }
            1 -> {
                val response = input as Response2
                return if (response.rawResponse.successful) {
                    val accountId = (response.body as AccountResponse).accountToken()
                    val onPremiseAuthenticator = target as OnPremiseAuthenticator

                    var id = ""
                    if (onPremiseAuthenticator.oauthToken != null && onPremiseAuthenticator.oauthToken.additionalData.containsKey(
                            "authenticator_id"
                        )
                    ) {
                        id =
                            onPremiseAuthenticator.oauthToken.additionalData["authenticator_id"]!!.toString()
                    }
                    val oAuthToken = OAuthToken(accountId)
                    oAuthToken.additionalData["authenticator_id"] = id

                    onPremiseAuthenticator.setOAuthToken(oAuthToken)
                    extra as ResultSource<*>
                } else {
                    ResultSource.of(response)
                }
            }
            3 -> {
                val signatureAuthenticationMethod = input as SignatureAuthenticationMethod
                val authenticatorContext = target as AuthenticatorContext
                val user = extra as OnPremiseAuthenticator?
                return ResultSource.of(signatureAuthenticationMethod).flatMap(
                    com.ibm.security.verifysdk.f(
                        authenticatorContext,
                        user
                    )
                )
            }
            14 -> {
                val database = input as SQLiteDatabase
                val eventDatabase = target as EventDatabase

                database.compileStatement(extra as String).execute()
                val query = database.rawQuery(
                    "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                    null
                )
                try {
                    while (query.moveToNext()) {
                        val i: Int = query.getInt(0)
                        val string: String = query.getString(1)
                        eventDatabase.recordDroppedEvents(i, LogEventDropped.Reason.MAX_RETRIES_REACHED, string)
                    }
                } finally {
                    query.close()
                }
                database.compileStatement(
                    "DELETE FROM events WHERE num_attempts >= 16"
                ).execute()
                return null
            }
            else -> {
                val database = input as SQLiteDatabase
                val eventDatabase = target as EventDatabase
                val supportConfiguration = eventDatabase.config
                val batchSize = supportConfiguration.loadBatchSize()
                val eventContext = extra as EventContext
                val events = eventDatabase.loadEvents(
                    database,
                    eventContext, batchSize
                )
                // Fill the remaining batch space with events of the other priorities
                for (next in Priority.values()) {
                    if (next != eventContext.priority()) {
                        val remaining = supportConfiguration.loadBatchSize() - events.size
                        if (remaining <= 0) {
                            break
                        }
                        events.addAll(
                            eventDatabase.loadEvents(
                                database,
                                eventContext.withPriority(next), remaining
                            )
                        )
                    }
                }
                val metadataMap = HashMap<Long, MutableSet<EventDatabase.MetadataEntry>>()
                val sb = StringBuilder(
                    "event_id IN ("
                )
                var index = 0
                while (index < events.size) {
                    sb.append(
                        (events[index] as StoredEvent).id()
                    )
                    if (index < events.size - 1) {
                        sb.append(',')
                    }
                    index++
                }
                sb.append(')')
                val query = database.query(
                    "event_metadata",
                    arrayOf(
                        "event_id",
                        "name",
                        "value"
                    ),
                    sb.toString(),
                    null,
                    null,
                    null,
                    null
                )
                try {
                    while (query.moveToNext()) {
                        val eventId = query.getLong(0)
                        var set = metadataMap[eventId]
                        if (set == null) {
                            set = HashSet()
                            metadataMap[eventId] = set
                        }
                        set.add(
                            EventDatabase.MetadataEntry(
                                query.getString(1),
                                query.getString(2)
                            )
                        )
                    }
                } finally {
                    query.close()
                }

                // Replace each event that has metadata with a copy carrying that metadata
                val listIterator = events.listIterator()
                while (listIterator.hasNext()) {
                    val storedEvent = listIterator.next() as StoredEvent
                    if (!metadataMap.containsKey(storedEvent.id())) {
                        continue
                    }
                    val builder = storedEvent.event().toBuilder()
                    for (entry in metadataMap[storedEvent.id()]!!) {
                        builder.addMetadata(entry.name, entry.value)
                    }
                    listIterator.set(
                        StoredEventValue(
                            storedEvent.id(),
                            storedEvent.context(),
                            builder.build()
                        )
                    )
                }
                return events
            }
        }
    }

    override fun runTask(): Any? {
        when (caseId) {
            16 -> {
                val eventUploader = target as EventUploader
                val iterable = extra as Iterable<*>
                eventUploader.eventStore.markSent(iterable)
                return null
            }
            else -> {
                val eventUploader = target as EventUploader
                val map = extra as Map<*, *>

                for ((key, value) in map) {
                    val intValue = value as Int
                    val longValue = intValue.toLong()
                    val invalidPayload = LogEventDropped.Reason.INVALID_PAYLOD
                    val backend = key as String
                    eventUploader.metricsStore.recordDropped(longValue, invalidPayload, backend)
                }
                return null
            }
        }
    }

    override fun finishAnimation() {
        val operation = extra as SpecialEffectsController.Operation
        val animator = target as Animator
        animator.end()
        if (Log.isLoggable("FragmentManager", 2)) {
            operation.toString()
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
                    var str = ""
                    if (currentToken != null && currentToken.additionalData.containsKey(
                            "authenticator_id"
                        )
                    ) {
                        str =
                            currentToken.additionalData["authenticator_id"]!!.toString()
                    }
                    oAuthToken.additionalData["authenticator_id"] = str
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
                        challengeRequestActivity.pendingTransaction.h.get(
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
                @Suppress("UNCHECKED_CAST")
                val list = result as List<VerifySdkException>?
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
                            val authenticatorContext = AuthenticatorContext.c.a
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
                                com.ibm.security.verifysdk.d.e(
                                    onPremiseAuthenticator,
                                    LookupStrings.resolve("")
                                )
                                com.ibm.security.verifysdk.d.e(
                                    onPremiseAuthenticator.oauthToken,
                                    LookupStrings.resolve("")
                                )
                                if ((onPremiseAuthenticator as Any) is CloudAuthenticator) {
                                    authenticatorContext.b(
                                        (onPremiseAuthenticator as Any) as CloudAuthenticator,
                                        AuthCallback(onPremiseAuthenticator, liveDataObserver, 2)
                                    )
                                } else {
                                    authenticatorContext.h(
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
                        handler.activity.proceed()
                    }
                }
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (caseId) {
            11 -> {
                EnhancedIntentService.b(target as EnhancedIntentService, extra as Intent, task)
            }
            else -> {
                val activity = target as Activity
                val tapClient = extra as TapAndPayClient
                val successful = task.isSuccessful
                val logger = GoogleWallet.logger
                if (successful) {
                    logger.info("get token success")
                    val result = task.result as String
                    val walletBlob = WalletBlob(result, WlWalletType.GOOGLE)
                    Broadcaster.getDefault().post(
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
                            Broadcaster.getDefault().post(
                                GoogleWallet.GoogleWalletResult(
                                    WlWalletStatus.UNAVAILABLE,
                                    WlWalletErrorReason.UNAVAILABLE_GOOGLE,
                                    "",
                                    "google wallet is unavailable"
                                )
                            )
                        }
                        7 -> {
                            logger.error("network error")
                            Broadcaster.getDefault().post(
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
                            Broadcaster.getDefault().post(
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

    override fun then(task: Task<Any?>): Any? {
        return when (caseId) {
            6 -> ConfigFetchHandler.c(target as ConfigFetchHandler, extra as Date, task)
            @Suppress("UNCHECKED_CAST")
            7 -> ConfigFetchHandler.d(target as ConfigFetchHandler, extra as Map<String, String>, task)
            else -> ConfigRealtimeHttpClient.a(target as ConfigRealtimeHttpClient, extra as Task<*>, task)
        }
    }
}
