/*
 * Decides, for an error from a request stream, whether to refresh the authenticator's OAuth token
 * and resume. It sends a refresh request only when retry is enabled and the error is a
 * ProtocolException or an HTTP 401; in every other case it re-emits the same error. Mode 0 casts
 * the authenticator to CloudAuthenticator and posts a JSON body to the cloud refresh endpoint. Any
 * other mode casts it to OnPremiseAuthenticator and sends a refresh_token grant. In both cases the
 * refresh runs on the io scheduler, is observed on the Android main thread, and is handed to
 * ErrorHandler with the authenticator and the original source.
 */
package com.ibm.security.verifysdk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;


import org.json.JSONObject;

import retrofit2.HttpException;

import unnamed.AppComponents;
import okhttp3.RequestBody;
import unnamed.ErrorHandler;
import io.reactivex.functions.Function;
import unnamed.LookupStrings;
import okhttp3.MediaType;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * On a protocol error or an HTTP 401, refreshes the OAuth token of the authenticator
 * (mode 0: cloud, any other value: on-premise) and continues with the source.
 * Other errors are passed on.
 */
public final class RefreshOnErrorFunction implements Function {
	/**
	 * Chooses the branch in apply; the authenticator passed in must match it, or the cast there
	 * throws ClassCastException.
	 */
	public final int mode;
	public final AuthenticatorContext 		context;
	public final boolean 					retryEnabled;
	public final IMfaAuthenticator			authenticator;
	public final Observable source;

	public RefreshOnErrorFunction(AuthenticatorContext context, boolean retryEnabled, IMfaAuthenticator authenticator, Observable source, int mode) {
		this.mode = mode;
		this.context = context;
		this.retryEnabled = retryEnabled;
		this.authenticator = authenticator;
		this.source = source;
	}
	@Override
	public final Object apply(Object o) {
		Throwable error = (Throwable) o;
		switch (mode){
			case 0: {
				Observable result;
				if (!this.retryEnabled) {
					result = Observable.error(error);
				} else if (!(error instanceof ProtocolException)
						&& (!(error instanceof HttpException) || ((HttpException) error).code() != HttpURLConnection.HTTP_UNAUTHORIZED)) {
					result = Observable.error(error);
				} else {
					HashMap<String, Object> body = new HashMap<>();
					AppComponents.AppHolder holder = null;
					Context appContext = holder.instance.getContext();
					CloudAuthenticator cloudAuthenticator = (CloudAuthenticator) this.authenticator;
					HashMap<String, String> allAttributeValues = RegistrationAttributes.getAllAttributeValues(appContext,
							false, cloudAuthenticator.getIdentifier());
					// Unlike the on-premise branch, the account name is stored under its plain
					// attribute name, without snake_case conversion.
					allAttributeValues.put(RegistrationAttributes.ACCOUNT_NAME.toString(), cloudAuthenticator.getAccountName());
					// The body holds two entries: the attribute map, which JSONObject writes as a
					// nested object, and the current refresh token.
					body.put(LookupStrings.decode(""), allAttributeValues);
					body.put(LookupStrings.decode(""), cloudAuthenticator.getOauthToken().getRefreshToken());
					String json = new JSONObject(body).toString();
					RequestBody requestBody = RequestBody.create(json, MediaType.parse("text/plain"));
					result = this.context.apiProvider.cloudApi.refresh(cloudAuthenticator.getRegistrationUri(), true, requestBody)
							.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
							.flatMap(new ErrorHandler(0, cloudAuthenticator, this.source));
				}
				return result;
			}
			default: {
				Observable result;
				if (!this.retryEnabled) {
					result = Observable.error(error);
				} else if (!(error instanceof ProtocolException)
						&& (!(error instanceof HttpException) || ((HttpException) error).code() != HttpURLConnection.HTTP_UNAUTHORIZED)) {
					result = Observable.error(error);
				} else {
					AppComponents.AppHolder holder = null;
					Context appContext = holder.instance.getContext();
					OnPremiseAuthenticator onPremiseAuthenticator = (OnPremiseAuthenticator) this.authenticator;
					HashMap<String, String> allAttributeValues = RegistrationAttributes.getAllAttributeValues(appContext,
							true, onPremiseAuthenticator.getIdentifier());
					// Keys are converted from camelCase to lower snake_case, as in the authorize
					// request; the tenant key takes the authenticator's identifier.
					allAttributeValues.put(RegistrationAttributes.TENANT_IDENTIFIER.toString()
							.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(), onPremiseAuthenticator.getIdentifier());
					allAttributeValues.put(RegistrationAttributes.ACCOUNT_NAME.toString()
							.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(), onPremiseAuthenticator.getAccountName());
					// The refresh reuses the stored token's scope and the session cookies, and the
					// authenticator's own ignore-SSL setting chooses the API client.
					result = this.context.apiProvider.selectOnPremiseApi(onPremiseAuthenticator.isIgnoreSsl())
							.refresh(this.context.sessionCookies, onPremiseAuthenticator.getRegistrationUri(),
									onPremiseAuthenticator.getOauthToken().getRefreshToken(), onPremiseAuthenticator.getClientId(),
									"refresh_token", onPremiseAuthenticator.getOauthToken().getScope(), allAttributeValues)
							.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
							.flatMap(new ErrorHandler(1, onPremiseAuthenticator, this.source));
				}
				return result;
			}
		}
	}
}
