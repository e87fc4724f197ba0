package com.ibm.security.verifysdk;

import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.Callable;


public final class TransactionFetchTask implements Callable {
    public final AuthenticatorContext context;
    public final OnPremiseAuthenticator authenticator;

    public TransactionFetchTask(AuthenticatorContext context, OnPremiseAuthenticator authenticator) {
        this.context = context;
        this.authenticator = authenticator;
    }

    @Override
    public final Object call() {
        return context.apiProvider.selectOnPremiseApi(authenticator.isIgnoreSsl()).transaction(context.sessionCookies, authenticator.getTransactionUri(), authenticator.getOauthToken().createAuthorizationHeader()).subscribeOn(Schedulers.io());
    }
}
