package com.ibm.security.verifysdk;

import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.Callable;

import okhttp3.RequestBody;

public final class TransactionActionTask implements Callable {
    public final int action;
    public final AuthenticatorContext context;
    public final OnPremiseAuthenticator authenticator;
    public final String endpointUrl;
    public final RequestBody requestBody;

    public TransactionActionTask(
            AuthenticatorContext context,
            OnPremiseAuthenticator authenticator,
            String endpointUrl,
            RequestBody requestBody,
            int action
    ) {
        this.action = action;
        this.context = context;
        this.authenticator = authenticator;
        this.endpointUrl = endpointUrl;
        this.requestBody = requestBody;
    }

    @Override
    public final Object call() {
        switch (action) {
            case 0: {
                return context
                        .apiProvider.selectOnPremiseApi(authenticator.isIgnoreSsl()).remove(
                                context.sessionCookies,
                                endpointUrl,
                                authenticator.getOauthToken().createAuthorizationHeader(),
                                requestBody
                        ).subscribeOn(Schedulers.io());
            }
            case 1: {
                return context
                        .apiProvider.selectOnPremiseApi(authenticator.isIgnoreSsl()).denyTransaction(
                                context.sessionCookies,
                                endpointUrl,
                                authenticator.getOauthToken().createAuthorizationHeader(),
                                requestBody
                        ).subscribeOn(Schedulers.io());
            }
            default: {
                return context
                        .apiProvider.selectOnPremiseApi(authenticator.isIgnoreSsl()).login(
                                context.sessionCookies,
                                endpointUrl,
                                authenticator.getOauthToken().createAuthorizationHeader(),
                                requestBody
                        ).subscribeOn(Schedulers.io());
            }
        }
    }
}
