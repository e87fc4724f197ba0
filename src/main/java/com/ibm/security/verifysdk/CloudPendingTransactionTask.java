package com.ibm.security.verifysdk;

import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.Callable;


public final class CloudPendingTransactionTask implements Callable {
    public final AuthenticatorContext context;
    public final CloudAuthenticator authenticator;
    public final String transactionId;

    public CloudPendingTransactionTask(AuthenticatorContext context, CloudAuthenticator authenticator) {
        this.context = context;
        this.authenticator = authenticator;
        this.transactionId = null;
    }

    @Override
    public final Object call() {
        final String transcationEndpoint = authenticator.getTransactionUri() + AuthenticatorContext.CloudTransactionFilter.toQueryString(AuthenticatorContext.CloudTransactionFilter.nextPending);
        String url = transactionId != null ? authenticator.getTransactionUri() + AuthenticatorContext.CloudTransactionFilter.toQueryString(AuthenticatorContext.CloudTransactionFilter.pendingByIdentifier).replaceAll("__transactionId__", transactionId) : transcationEndpoint ;
        return context.apiProvider.cloudApi.transaction(
                url, authenticator.getOauthToken().createAuthorizationHeader()
        ).subscribeOn(Schedulers.io());
    }
}
