/*
 * Reports the outcome of a QR login request to the callback. The result is always null, and a null
 * error means the server accepted the login. A non-2xx reply or a stream error becomes
 * AUTHENTICATION_DATA_HAS_ERROR, carrying the endpoint.
 */
package com.ibm.security.verifysdk;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;
import unnamed.VerifyResultCallback;

/** Reports whether a QR login was accepted (case 0 cloud, case 1 on-premise); the endpoint goes with any error. */
public final class LoginCallback extends DisposableObserver<Response<ResponseBody>> {
    private final String endpointUrl;
    private final VerifyResultCallback callback;

    public LoginCallback(String endpointUrl, VerifyResultCallback callback, int caseId) {
        this.endpointUrl = endpointUrl;
        this.callback = callback;
    }

    @Override
    public void onNext(Response<ResponseBody> response) {
        VerifySdkException error = null;
        if (!response.isSuccessful()) {
            String body;
            try {
                body = response.errorBody() == null ? "" : response.errorBody().string();
            } catch (IOException e) {
                // If the error body cannot be read, the read failure's message is reported as the
                // body.
                body = e.getMessage();
            }
            error = new VerifySdkException(ErrorCode.AUTHENTICATION_DATA_HAS_ERROR, body);
            error.put("http_code", response.code());
            error.put("server_response", body);
            error.put("endpointUrl", endpointUrl);
        }
        // Called once for every reply; error is still null on success.
        callback.onResult(null, error);
    }

    @Override
    public void onError(Throwable throwable) {
        VerifySdkException error = new VerifySdkException(throwable, ErrorCode.AUTHENTICATION_DATA_HAS_ERROR, throwable.getMessage());
        error.put("endpointUrl", endpointUrl);
        callback.onResult(null, error);
    }

    /**
     * Nothing to do here, because each reply is already reported in onNext.
     */
    @Override
    public void onComplete() {
    }
}
