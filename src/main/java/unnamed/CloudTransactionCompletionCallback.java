/*
 * Turns the HTTP answer to a transaction's approve-or-deny request into one call of the
 * VerifyResultCallback. onNext reports a null error for a successful response, and otherwise a
 * TRANSACTION_DATA_HAS_ERROR exception carrying the status code and the error body. onError wraps
 * any stream failure in the same error code. The result slot is always null, so only the error
 * tells success from failure.
 */
package unnamed;

import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.VerifySdkException;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** Reports whether a cloud tenant accepted a transaction's approval or denial. */
public final class CloudTransactionCompletionCallback extends DisposableObserver<Response<ResponseBody>> {
    private final VerifyResultCallback callback;

    public CloudTransactionCompletionCallback(VerifyResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNext(Response<ResponseBody> response) {
        VerifySdkException error = null;
        if (!response.isSuccessful()) {
            String body;
            try {
                // A missing error body becomes the empty string, and a failed read puts the
                // IOException's message in its place, so the exception is still built.
                body = response.errorBody() == null ? "" : response.errorBody().string();
            } catch (IOException e) {
                body = e.getMessage();
            }
            error = new VerifySdkException(ErrorCode.TRANSACTION_DATA_HAS_ERROR, body);
            error.put("http_code", response.code());
            error.put("server_response", body);
        }
        // This runs on success too, with error still null, so a caller must treat a null error as
        // acceptance.
        callback.onResult(null, error);
    }

    @Override
    public void onError(Throwable throwable) {
        callback.onResult(null, new VerifySdkException(throwable, ErrorCode.TRANSACTION_DATA_HAS_ERROR, throwable.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
