package com.ibm.security.verifysdk;

import java.util.concurrent.Callable;

import unnamed.ByteRequestBody;
import unnamed.RequestPayload;
import unnamed.TaskSchedulers;

public final class TransactionActionTask implements Callable {
    public final int action;
    public final AuthenticatorContext context;
    public final OnPremiseAuthenticator authenticator;
    public final String transactionId;
    public final RequestPayload requestBody;

    public TransactionActionTask(
            AuthenticatorContext context,
            OnPremiseAuthenticator authenticator,
            String transactionId,
            ByteRequestBody requestBody,
            int action
    ) {
        this.action = action;
        this.context = context;
        this.authenticator = authenticator;
        this.transactionId = transactionId;
        this.requestBody = requestBody;
    }

    @Override
    public final Object call() {
        switch (action) {
            case 0: {
                return context
                        .apiProvider.getOnPremiseApi(authenticator.isIgnoreSsl()).remove(
                                context.sessionCookies,
                                transactionId,
                                authenticator.getOauthToken().createAuthorizationHeader(),
                                requestBody
                        ).runOn(TaskSchedulers.io);
            }
            case 1: {
                return context
                        .apiProvider.getOnPremiseApi(authenticator.isIgnoreSsl()).denyTransaction(
                                context.sessionCookies,
                                transactionId,
                                authenticator.getOauthToken().createAuthorizationHeader(),
                                requestBody
                        ).runOn(TaskSchedulers.io);
            }
            default: {
                return context
                        .apiProvider.getOnPremiseApi(authenticator.isIgnoreSsl()).login(
                                context.sessionCookies,
                                transactionId,
                                authenticator.getOauthToken().createAuthorizationHeader(),
                                requestBody
                        ).runOn(TaskSchedulers.io);
            }
        }
    }
}
