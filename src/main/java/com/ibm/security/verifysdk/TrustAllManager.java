package com.ibm.security.verifysdk;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts every certificate.
 */
public final class TrustAllManager implements X509TrustManager {

    public TrustAllManager() {
        // do nothing
    }
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // do nothing
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // do nothing
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // No issuers are advertised, yet every chain passes both checks above.
        return new X509Certificate[0];
    }
}
