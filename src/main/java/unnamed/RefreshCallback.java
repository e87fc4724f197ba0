package unnamed;

import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.VerifySdkException;

/**
 * Goes on once an account's token is refreshed, chosen by id; 0: ConnectAccountActivity's QR login
 * with the account.
 */
public final class RefreshCallback implements VerifyResultCallback<Void> {

    public final Object target;
    public final IMfaAuthenticator authenticator;
    public final String endpoint;
    public final String lsi;
    public final int id;

    public RefreshCallback(Object target, IMfaAuthenticator authenticator, String endpoint, String lsi, int id) {
        this.target = target;
        this.authenticator = authenticator;
        this.endpoint = endpoint;
        this.lsi = lsi;
        this.id = id;
    }

    @Override
    public final void onResult(Void result, VerifySdkException error) {
        ConnectAccountActivity activity = (ConnectAccountActivity) target;
        if (error == null) {
            activity.authenticateRequest(authenticator, endpoint, lsi);
        } else {
            CommonBase.reportVerifySdkException(error);
            activity.showError(error.getMessage() + "\n\n" + CommonBase.getCauseMessage(error));
        }
    }
}
