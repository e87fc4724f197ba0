/*
 * Handles each `Response` emitted by an RxJava transaction query for an on-premise authenticator
 * and reports a `TransactionCountResult` or an error through the callback. `onNext` sorts the
 * response by HTTP status: a 401 becomes a token-refresh error, and other failures become a parse
 * error carrying the server body. A success is parsed into a pending transaction and a count.
 * `onError` reports stream failures as parse errors, and `onComplete` does nothing, so the
 * callback fires once per `onNext` or `onError`.
 */
package com.ibm.security.verifysdk;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;


import io.reactivex.observers.DisposableObserver;
import retrofit2.Response;
import okhttp3.ResponseBody;
import unnamed.TransactionCountResult;
import unnamed.VerifyResultCallback;

    public final class TransactionResponseSubscriber extends DisposableObserver {

        public final AuthenticatorContext authenticatorContext;

        public final OnPremiseAuthenticator onPremiseAuthenticator;

        public final VerifyResultCallback<TransactionCountResult> callback;

        public final String transactionId;

        public TransactionResponseSubscriber(@NonNull AuthenticatorContext authenticatorContext,
                                             @NonNull OnPremiseAuthenticator onPremiseAuthenticator,
                                             @NonNull VerifyResultCallback<TransactionCountResult> callback) {
            this.authenticatorContext = authenticatorContext;
            this.onPremiseAuthenticator = onPremiseAuthenticator;
            // Always null from this constructor, so the pending-transaction lookup is called
            // without a specific transaction id.
            this.transactionId = null;
            this.callback = callback;
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void onNext(Object object) {
            Response processRequest = (Response) object;
            okhttp3.Response rawResponse = processRequest.raw();
            TransactionCountResult transactionCountResult = null;
            VerifySdkException error;
            try {
                    // Retrofit fills `errorBody` only for unsuccessful responses, which is why it
                    // is read only in the 401 and failure branches.
                    ResponseBody errorBody = processRequest.errorBody();
                    int httpCode = rawResponse.code();
                    // Checked before `isSuccessful()`, so a 401 is reported as a token-refresh
                    // failure rather than a parse failure.
                    if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        error = new VerifySdkException(ErrorCode.AUTHENTICATION_TOKEN_REFRESH_FAILED);
                        error.put("server_response", errorBody.string());
                        error.put("http_code", rawResponse.code());
                    } else {
                        error = null;
                        String rawResponseData;
                        boolean responseOk = rawResponse.isSuccessful();
                        if (responseOk) {
                            ResponseBody responseBody = (ResponseBody) processRequest.body();
                            // `string()` consumes the whole body once; any read error here or
                            // below goes to the `IOException` handler.
                            rawResponseData = responseBody.string();
                            OnPremiseTransactionResult serverTransactionResult = new OnPremiseTransactionResult(rawResponseData);
                            PendingTransaction pendingTransaction = AuthenticatorContext.getPendingOnPremiseTransaction(authenticatorContext, onPremiseAuthenticator, serverTransactionResult, transactionId);
                            int count = serverTransactionResult.getTransactionCount(onPremiseAuthenticator);
                            // For example, the server reports count 0 but a pending transaction
                            // was matched, so the result reports 1. A server count of 3 stays 3.
                            if (count == 0 && pendingTransaction != null) {
                                count = 1;
                            }
                            transactionCountResult = new TransactionCountResult(pendingTransaction, count);
                        } else {
                            rawResponseData = errorBody.string();
                            error = new VerifySdkException(ErrorCode.TRANSACTION_UNABLE_TO_PARSE, rawResponseData);
                            error.put("server_response", rawResponseData);
                            error.put("http_code", rawResponse.code());
                        }
                    }
            } catch (IOException exception) {
                error = new VerifySdkException(exception, ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
            } catch (VerifySdkException sdkErr) {
                // A `VerifySdkException` raised while parsing or matching the transaction is
                // passed on unchanged instead of being wrapped.
                error = sdkErr;
            }
            // The result is assigned last in the success path, where `error` is null, so exactly
            // one of the two arguments is non-null.
            callback.onResult(transactionCountResult, error);
        }

        @Override
        public void onError(Throwable throwable) {
            VerifySdkException error = new VerifySdkException(throwable, ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
            callback.onResult(null, error);
        }

        /**
         * Nothing to do here because every outcome is already reported from `onNext` or `onError`.
         */
        @Override
        public void onComplete() {

        }
    }
