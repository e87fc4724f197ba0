package com.ibm.security.verifysdk;

import android.os.AsyncTask;

import java.io.IOException;

import retrofit2.Response;
import okhttp3.ResponseBody;

public final class AuthenticationInfoTask extends AsyncTask<Void, Void, Response<ResponseBody>> {
    public final String clientId;
    public final OAuthToken oauthToken;
    public final boolean useOnPremise;
    public final NetworkHandler networkHandler;

    public AuthenticationInfoTask(String clientId, OAuthToken oauthToken, boolean useOnPremise,
                                  NetworkHandler networkHandler) {
        this.clientId = clientId;
        this.oauthToken = oauthToken;
        this.useOnPremise = useOnPremise;
        this.networkHandler = networkHandler;
    }

    @Override
    public final Response<ResponseBody> doInBackground(Void... voids) {
        try {
            return
                    networkHandler.selectOnPremiseApi(useOnPremise).
                            getAuthenticationInfo(AuthenticatorContext.SingletonHolder.instance.sessionCookies,
                                    clientId,
                                    oauthToken.createAuthorizationHeader()).execute();

        } catch (IOException ignore) {
            // null is returned below
        }
        return null;
    }
}
