/*
 * Handles a registration HTTP response; on success it stores the parsed OAuth token and the
 * available authentication methods on the authenticator. Each onNext or onError ends in one
 * callback.onResult call with a null result. A null exception signals success, and a failure
 * passes a VerifySdkException with the HTTP code, server body and endpoint where they are known.
 */
package com.ibm.security.verifysdk;

import java.io.IOException;
import java.util.ArrayList;


import okhttp3.ResponseBody;
import io.reactivex.observers.DisposableObserver;
import retrofit2.Response;
import unnamed.VerifyResultCallback;

/**
 * Processes the registration response and stores the token and the available methods.
 */
public final class RegistrationCallback extends DisposableObserver {
    private final CloudAuthenticator authenticator;
    private final VerifyResultCallback callback;

    /**
     * Passes 0 to the DisposableObserver constructor.
     */
    public RegistrationCallback(CloudAuthenticator authenticator, VerifyResultCallback callback) {
        this.authenticator = authenticator;
        this.callback = callback;
    }

    @Override
    public void onNext(Object o) {
        // The cast expects the observable to emit Retrofit Response objects.
        Response response = (Response) o;

        VerifySdkException exception;
        final CloudAuthenticator authenticator = this.authenticator;

        String json = "";
        try {
            okhttp3.Response httpResponse = response.raw();
            // Non-2xx statuses arrive here rather than in onError, because the stream emits the
            // whole Response.
            if (!httpResponse.isSuccessful()) {
                json = response.errorBody().string();

                exception = new VerifySdkException(ErrorCode.AUTHENTICATION_TOKEN_REFRESH_NOT_SUCCESSFUL);
                exception.put("http_code", httpResponse.code());
                exception.put("server_response", json);
                exception.put("endpointUrl", authenticator.getRegistrationUri());
            } else {
                OAuthToken authToken;
                // A response body can be read only once, so this one string is used for both the
                // token parse and the metadata parse.
                json = ((ResponseBody) response.body()).string();
                authToken = new OAuthToken(json);

                // The token is stored before the metadata is parsed, so a later metadata failure
                // still leaves the new token set.
                authenticator.setOAuthToken(authToken);
                CloudMetadata cloudMetadata = new CloudMetadata(json);
                ArrayList authenticationMethods = cloudMetadata.methods;

                if (authenticationMethods != null) {
                    authenticator.setAvailableMethods(authenticationMethods);
                    exception = null;
                } else {
                    exception = new VerifySdkException(ErrorCode.AUTHENTICATION_DATA_HAS_ERROR, "cloudMetadata.getAuthenticationMethods()");
                    exception.put("http_code", httpResponse.code());
                    exception.put("server_response", json);
                    exception.put("endpointUrl", authenticator.getRegistrationUri());
                }
            }


        } catch (IOException ioex) {
            // Raised when reading either the success body or the error body fails.
            exception = new VerifySdkException(ioex, ErrorCode.NETWORK_IO_ERROR);
            exception.put("endpointUrl", authenticator.getRegistrationUri());

        } catch (VerifySdkException sdkEx) {
            // Parse failures from the token or metadata are passed on unchanged.
            exception = sdkEx;
        }

        callback.onResult(null, exception);
    }

    @Override
    public void onError(Throwable t) {
        // Errors the stream signals itself end up here instead of in onNext; the throwable's
        // message is attached.
        VerifySdkException exception = new VerifySdkException(t, ErrorCode.REGISTRATION_DATA_HAS_ERROR, t.getMessage());
        exception.put("endpointUrl", authenticator.getRegistrationUri());
        callback.onResult(null, exception);
    }

    /**
     * Nothing to do, because the outcome was already delivered in onNext.
     */
    @Override
    public void onComplete() {
    }

}
