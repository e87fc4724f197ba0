/*
 * Turns one HTTP response for a cloud account's pending transactions into a single callback.
 * Success yields a TransactionCountResult. A 401, any other failing status or a body that cannot
 * be read yields a VerifySdkException. onNext does this work, onError wraps a stream failure the
 * same way, and onComplete does nothing because the callback has already been called. The context
 * and authenticator are used only to pick the pending transaction out of the parsed result.
 */
package unnamed;

import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.CloudAuthenticator;
import com.ibm.security.verifysdk.CloudTransactionResult;
import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.PendingTransaction;
import com.ibm.security.verifysdk.VerifySdkException;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** Reads a cloud account's pending transactions into the newest one and their count, as the on-premise subscriber does. */
public final class CloudTransactionCallback extends DisposableObserver<Response<ResponseBody>> {
    private final AuthenticatorContext context;
    private final CloudAuthenticator authenticator;
    private final VerifyResultCallback<TransactionCountResult> callback;

    public CloudTransactionCallback(AuthenticatorContext context, CloudAuthenticator authenticator, VerifyResultCallback<TransactionCountResult> callback) {
        this.context = context;
        this.authenticator = authenticator;
        this.callback = callback;
    }

    @Override
    public void onNext(Response<ResponseBody> response) {
        TransactionCountResult result = null;
        VerifySdkException error = null;
        try {
            // 401 is checked before isSuccessful and reported as a failed token refresh, with the
            // server's error body and the status code attached.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                error = new VerifySdkException(ErrorCode.AUTHENTICATION_TOKEN_REFRESH_FAILED);
                error.put("server_response", response.errorBody().string());
                error.put("http_code", response.code());
            } else if (response.isSuccessful()) {
                // A 2xx response with no body is parsed as an empty JSON object instead of
                // failing.
                CloudTransactionResult transactions = new CloudTransactionResult(response.body() == null ? "{}" : response.body().string());
                PendingTransaction pending = AuthenticatorContext.getPendingCloudTransaction(context, authenticator, transactions, null);
                // Counts the verifications in the response, or 0 when the array is absent; for
                // example, three listed verifications give a count of 3 next to the picked pending
                // transaction.
                int count = transactions.getVerifications() == null ? 0 : transactions.getVerifications().length;
                result = new TransactionCountResult(pending, count);
            } else {
                // The error body is read once and reused, because an OkHttp body can be consumed
                // only once. For example, a 404 yields TRANSACTION_UNABLE_TO_PARSE with this text
                // and http_code 404.
                String body = response.errorBody().string();
                error = new VerifySdkException(ErrorCode.TRANSACTION_UNABLE_TO_PARSE, body);
                error.put("server_response", body);
                error.put("http_code", response.code());
            }
        } catch (IOException e) {
            // An IOException while reading a body replaces any error built so far, and result
            // stays null.
            error = new VerifySdkException(e, ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
        }
        // Called once per response with exactly one of result and error non-null.
        callback.onResult(result, error);
    }

    @Override
    public void onError(Throwable throwable) {
        // Stream failures, such as a failed connection, also arrive as
        // TRANSACTION_UNABLE_TO_PARSE, with the throwable as the cause.
        callback.onResult(null, new VerifySdkException(throwable, ErrorCode.TRANSACTION_UNABLE_TO_PARSE));
    }

    @Override
    public void onComplete() {
    }
}
