/*
 * Turns the HTTP response of a token refresh into one call of the VerifyResultCallback: a new
 * OAuthToken on success, or a VerifySdkException carrying the endpoint URL. A non-successful
 * status becomes a refresh-not-successful error with the HTTP code and the server's text.
 * Transport failures and failures to read the body go through onError instead, as refresh-failed
 * errors that also carry the client id.
 */
package unnamed;

import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.OAuthToken;
import com.ibm.security.verifysdk.VerifySdkException;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** Reads the token endpoint's answer to a refresh into a new OAuthToken for the callback, or the error. */
public final class RefreshTokenCallback extends DisposableObserver<Response<ResponseBody>> {
    private final VerifyResultCallback callback;
    private final String url;
    private final String clientId;

    public RefreshTokenCallback(VerifyResultCallback callback, String url, String clientId, String[] scopes, boolean ignoreSsl) {
        this.callback = callback;
        this.url = url;
        this.clientId = clientId;
    }

    @Override
    public void onNext(Response<ResponseBody> response) {
        try {
            if (!response.isSuccessful()) {
                // A missing error body is reported as an empty server_response rather than
                // skipped, so the key is always present on this path.
                String body = response.errorBody() == null ? "" : response.errorBody().string();
                VerifySdkException error = new VerifySdkException(ErrorCode.AUTHENTICATION_TOKEN_REFRESH_NOT_SUCCESSFUL);
                error.put("endpointUrl", url);
                error.put("http_code", response.code());
                error.put("server_response", body);
                callback.onResult(null, error);
                return;
            }
            callback.onResult(new OAuthToken(response.body().string()), null);
        } catch (IOException e) {
            // A body that cannot be read is handled like a transport failure, so the callback
            // still gets exactly one result.
            onError(e);
        } catch (VerifySdkException e) {
            callback.onResult(null, e);
        }
    }

    @Override
    public void onError(Throwable t) {
        VerifySdkException error = new VerifySdkException(t, ErrorCode.AUTHENTICATION_TOKEN_REFRESH_FAILED);
        error.put("endpointUrl", url);
        error.put("clientId", clientId);
        // Only an HttpException carries a status code; other throwables leave http_code out.
        if (t instanceof HttpException) {
            error.put("http_code", ((HttpException) t).code());
        }
        callback.onResult(null, error);
    }

    @Override
    public void onComplete() {
    }
}
