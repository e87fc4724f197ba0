/*
 * Finishes an on-premise registration from the token endpoint's body. The body is parsed into an
 * OAuthToken, and that token, metadata[0] and the QR details build the OnPremiseAuthenticator
 * handed to resultsLive. The fields are public and no constructor sets them, so they must be
 * assigned before the observer is subscribed. Each path through onNext and onError makes one
 * resultsLive call.
 */
package unnamed;

import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.OAuthToken;
import com.ibm.security.verifysdk.OnPremiseAuthenticator;
import com.ibm.security.verifysdk.OnPremiseMetadata;
import com.ibm.security.verifysdk.OnPremiseQRScan;
import com.ibm.security.verifysdk.VerifySdkException;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Ends an on-premise registration: the token endpoint's answer and the discovered metadata make the
 * new OnPremiseAuthenticator, with the QR code's client id and certificate option, for resultsLive.
 */
public final class DiscoveryObserver extends DisposableObserver<ResponseBody> {
    public OnPremiseQRScan qrScan;
    public VerifyResultCallback resultsLive;
    /**
     * One-element arrays shared with whoever set them: authResult[0] is written here, and
     * metadata[0] must already hold the discovered metadata.
     */
    public OAuthToken[] authResult;
    public OnPremiseMetadata[] metadata;

    @Override
    public void onNext(ResponseBody body) {
        try {
            // The token goes into the shared slot as well as into the authenticator. body.string()
            // reads the whole body, and its IOException maps to NETWORK_IO_ERROR below.
            authResult[0] = new OAuthToken(body.string());
            OnPremiseAuthenticator authenticator = new OnPremiseAuthenticator(metadata[0], authResult[0], qrScan.clientId, qrScan.detailsUrl);
            authenticator.setClientId(qrScan.clientId);
            authenticator.setIgnoreSSL(qrScan.ignoreSslCerts);
            resultsLive.onResult(authenticator, null);
        } catch (VerifySdkException e) {
            resultsLive.onResult(null, e);
        } catch (IOException e) {
            resultsLive.onResult(null, new VerifySdkException(e, ErrorCode.NETWORK_IO_ERROR));
        }
    }

    @Override
    public void onError(Throwable t) {
        // A VerifySdkException passes through unchanged and anything else becomes
        // REGISTRATION_DATA_HAS_ERROR. Either way the QR code's detailsUrl is attached before
        // reporting.
        VerifySdkException error = t instanceof VerifySdkException ? (VerifySdkException) t
                : new VerifySdkException(t, ErrorCode.REGISTRATION_DATA_HAS_ERROR, t.getMessage());
        error.put("detailsUrl", qrScan.detailsUrl);
        resultsLive.onResult(null, error);
    }

    @Override
    public void onComplete() {
    }
}
