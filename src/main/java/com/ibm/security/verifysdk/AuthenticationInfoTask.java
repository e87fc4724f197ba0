/*
 * Runs one blocking request on an AsyncTask background thread to fetch authentication information
 * from `requestUrl`. It sends the session cookies from the `AuthenticatorContext` singleton and an
 * authorization header built from the OAuth token. The shared `NetworkHandler` picks the API
 * client from `ignoreSsl`.
 */
package com.ibm.security.verifysdk;

import android.os.AsyncTask;

import java.io.IOException;

import retrofit2.Response;
import okhttp3.ResponseBody;

public final class AuthenticationInfoTask extends AsyncTask<Void, Void, Response<ResponseBody>> {
    public final String requestUrl;
    public final OAuthToken oauthToken;
    public final boolean ignoreSsl;
    public final NetworkHandler networkHandler;

    public AuthenticationInfoTask(String requestUrl, OAuthToken oauthToken, boolean ignoreSsl,
                                  NetworkHandler networkHandler) {
        this.requestUrl = requestUrl;
        this.oauthToken = oauthToken;
        this.ignoreSsl = ignoreSsl;
        this.networkHandler = networkHandler;
    }

    @Override
    public final Response<ResponseBody> doInBackground(Void... voids) {
        try {
            // `execute()` is synchronous, which is allowed here because `doInBackground` runs off
            // the main thread.
            return
                    networkHandler.selectOnPremiseApi(ignoreSsl).
                            getAuthenticationInfo(AuthenticatorContext.SingletonHolder.instance.sessionCookies,
                                    requestUrl,
                                    oauthToken.createAuthorizationHeader()).execute();

        } catch (IOException ignore) {
            // null is returned below
        }
        // An `IOException` from `execute()` ends up here, so a null result means no response
        // arrived at all. A non-2xx status still comes back as a `Response`.
        return null;
    }
}
