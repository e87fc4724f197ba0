/*
 * Observer that turns a Retrofit Response into a callback call with a null result and either null
 * or a VerifySdkException. The mode set at construction picks the rules. Mode 0 checks a
 * transaction response against the UserAction held in extra. Any other mode uses the
 * authenticator-removal error code and treats extra as the endpoint URL for error details. onError
 * follows the same split.
 */
package unnamed;

import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.UserAction;
import com.ibm.security.verifysdk.VerifySdkException;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Response;

public final class VerifyObserver extends DisposableObserver {
    public final VerifyResultCallback callback;
    public final Object extra;
    public final int mode;
    public VerifyObserver(Object extra, VerifyResultCallback callback, int mode){
        this.mode = mode;
        this.extra = extra;
        this.callback = callback;
    }


    private final void cleanup() {
    }

    @Override
    public final void onNext(Object obj) {
        switch (this.mode) {
            case 0:
                VerifySdkException verifySdkException;
                try {
                    Response r = (Response) obj;
                    int code = r.raw().code();
                    // Calling equals on UserAction.verify means a null extra just counts as not
                    // verify.
                    boolean isVerify = UserAction.verify.equals((UserAction) this.extra);
                    // A 400 response only counts as an error for the verify action.
                    if (code == HttpURLConnection.HTTP_NO_CONTENT || ((!isVerify && code == HttpURLConnection.HTTP_BAD_REQUEST) || r.raw().isSuccessful())) {
                        verifySdkException = null;
                    } else {
                        verifySdkException = new VerifySdkException(ErrorCode.TRANSACTION_DATA_HAS_ERROR, r.errorBody().string());
                    }
                } catch (IOException e) {
                    // A failure to read the error body still gives TRANSACTION_DATA_HAS_ERROR,
                    // built from the IOException and its message.
                    verifySdkException = new VerifySdkException(e, ErrorCode.TRANSACTION_DATA_HAS_ERROR, e.getMessage());
                }
                this.callback.onResult(null, verifySdkException);
                return;
            default:
                VerifySdkException verifySdkException2;
                try {
                    Response response = (Response) obj;
                    if (response.raw().isSuccessful()) {
                        verifySdkException2 = null;
                    } else {
                        String body = response.errorBody().string();
                        verifySdkException2 = new VerifySdkException(ErrorCode.REGISTRATION_AUTHENTICATOR_REMOVAL_FAILED);
                        verifySdkException2.put("server_response", body);
                    }
                } catch (IOException e2) {
                    verifySdkException2 = new VerifySdkException(e2, ErrorCode.REGISTRATION_AUTHENTICATOR_REMOVAL_FAILED);
                    // On a read failure the detail is the endpoint URL rather than the server
                    // response, so extra must be a String in this mode.
                    verifySdkException2.put("endpointUrl", (String) this.extra);
                }
                this.callback.onResult(null, verifySdkException2);
        }
    }

    @Override
    public final void onError(Throwable th) {
        switch (this.mode) {
            case 0:
                this.callback.onResult(null, new VerifySdkException(th));
                return;
            default:
                VerifySdkException verifySdkException2 = new VerifySdkException(th, ErrorCode.REGISTRATION_AUTHENTICATOR_REMOVAL_FAILED);
                verifySdkException2.put("endpointUrl", (String) this.extra);
                this.callback.onResult(null, verifySdkException2);
        }
    }

    @Override
    public final void onComplete() {
        // The switch has no cases, so completion has no effect in any mode.
        switch (this.mode) {
        }
    }
}
