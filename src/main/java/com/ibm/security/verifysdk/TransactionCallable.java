/*
 * Sends one cloud transaction request when called: operation type 0 posts the body to the
 * complete-transaction endpoint, and any other value posts it to the login endpoint. The
 * authorization header is built from the authenticator's OAuth token at call time, not at
 * construction, so a token replaced in between is the one sent. The returned Observable subscribes
 * on the io scheduler.
 */
package com.ibm.security.verifysdk;

import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.Callable;

import okhttp3.RequestBody;

/**
 * Sends a cloud transaction request: operation type 0 completes the transaction, any other value logs in.
 */
public final class TransactionCallable implements Callable {
	public final RequestBody	requestBody;
	public final AuthenticatorContext			context;
	public final String									endpointUrl;
	public final CloudAuthenticator					authenticator;
	public final int									operationType;

	public TransactionCallable(AuthenticatorContext context, String endpointUrl, CloudAuthenticator authenticator, RequestBody requestBody, int operationType) {
		this.operationType = operationType;
		this.context = context;
		this.endpointUrl = endpointUrl;
		this.authenticator = authenticator;
		this.requestBody = requestBody;
	}
	@Override
	public final Object call() {
		switch (operationType){
			case 0:
				return this.context.apiProvider.cloudApi.completeTransaction(this.endpointUrl, this.authenticator.getOauthToken().createAuthorizationHeader(), this.requestBody).subscribeOn(Schedulers.io());
			default:
				return this.context.apiProvider.cloudApi.login(this.endpointUrl, this.authenticator.getOauthToken().createAuthorizationHeader(), this.requestBody).subscribeOn(Schedulers.io());
		}
	}
}
