package com.ibm.security.verifysdk;

import io.reactivex.schedulers.Schedulers;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Objects;

import unnamed.RefreshTokenCallback;
import unnamed.StringUtil;
import unnamed.VerifyResultCallback;

/**
 * Class for interacting with the OAuth server. This class is used
 * for refreshing OAuth tokens after their initial retrieval.
 *
 */
public final class OAuthContext {

    private static final String TAG = "com.ibm.security.verifysdk.OAuthContext(v2.1.13)";

    public final String grantType;

    public final NetworkHandler networkHandler;

    /**
     * Sent with every refresh request. Because this object is a shared singleton, any change here
     * affects all later refreshes.
     */
    public final HashMap<String,String> headers = new HashMap<String,String>();

    public OAuthContext() {
        StringUtil.decode("");
        this.grantType = StringUtil.decode("");
        StringUtil.decode("");
        this.networkHandler = NetworkHandler.NetworkHandlerHolder.instance;
    }

    /**
     * Refresh a given OAuth token using a refresh token.
     *
     * @param {string} url
     * @param {string} clientId
     * @param {string} refreshToken the refresh token.
     * @param {string[]} scopes the requested scopes, may be <code>null</code>.
     * @param {HashMap} additionalParameters further parameters sent with the request.
     * @param {boolean} ignoreSsl if <code>true</code> then ignore checking certificates - not recommended for a production environment.
     * @param {VerifyResultCallback} callback receives the result or the error.
     */
    public void refreshToken(String url, String clientId, String refreshToken, String[] scopes,
                      @Nullable HashMap<String, Object> additionalParameters,
                      boolean ignoreSsl,  VerifyResultCallback callback) {
        Log.i(TAG, StringUtil.decode(""));
        try {
            StringUtil.decode("");
            StringUtil.decode("");
            StringUtil.decode("");
            if (refreshToken != null) {
                refreshToken.replaceAll("", "");
            }
            StringUtil.decode("");
            Objects.toString(additionalParameters);
            StringUtil.decode("");
            // A null url, clientId or refreshToken is reported through the callback with
            // GENERAL_PARAMETER_IS_NULL, not thrown.
            SdkUtils.requireNotNull(url, StringUtil.decode(""));
            SdkUtils.requireNotNull(clientId, StringUtil.decode(""));
            SdkUtils.requireNotNull(refreshToken, StringUtil.decode(""));

            HashMap<String, String> additionalParametersString = SdkUtils.stringifyMap(additionalParameters);
            // Null scopes are sent as an empty array. subscribeOn(Schedulers.io()) runs the
            // request on an RxJava IO thread, so this method returns before RefreshTokenCallback
            // receives the result.
            networkHandler.selectOnPremiseApi(ignoreSsl).refresh(headers, url, refreshToken, clientId, this.grantType,
                    (scopes != null) ? scopes : new String[0], additionalParametersString)
                    .subscribeOn(Schedulers.io()).subscribe(new RefreshTokenCallback(callback, url, clientId, scopes, ignoreSsl));
        } catch (IllegalArgumentException e) {
            VerifySdkException error = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            error.put("endpointUrl", url);
            error.put("clientId", clientId);
            error.put("refresh_token", refreshToken);
            error.put("ignoreSsl", ignoreSsl);
            error.toString();
            callback.onResult(null, error);
        } finally {
            Log.i(TAG, StringUtil.decode(""));
        }
    }

    public static final class OAuthContextHolder {
        public final static OAuthContext instance = new OAuthContext();
    }
}
