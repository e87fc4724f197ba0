package com.ibm.security.verifysdk;

import java.util.concurrent.Callable;

import unnamed.TaskSchedulers;

public final class TransactionFetchTask implements Callable {
    public final AuthenticatorContext context;
    public final OnPremiseAuthenticator authenticator;

    public TransactionFetchTask(AuthenticatorContext context, OnPremiseAuthenticator authenticator) {
        this.context = context;
        this.authenticator = authenticator;
    }

    @Override
    public final Object call() {
        return context.apiProvider.getOnPremiseApi(authenticator.isIgnoreSsl()).transaction(context.sessionCookies, authenticator.getTransactionUri(), authenticator.getOauthToken().createAuthorizationHeader()).runOn(TaskSchedulers.io);
    }
}
