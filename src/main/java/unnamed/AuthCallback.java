package unnamed;

import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.VerifySdkException;

/**
 * The request screen's SDK results: 0 = the answer was sent (the result screen opens), 1 = the
 * token was refreshed before approving, 2 = the token was refreshed before fetching the request.
 */
public final class AuthCallback implements VerifyResultCallback<Void> {
    public final ChallengeRequestActivity activity;
    public final int id;

    public AuthCallback(ChallengeRequestActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onResult(Void result, VerifySdkException error) {
        switch (id) {
            case 0:
                activity.startActivity(activity.buildResultIntent(activity.authenticator, error));
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                return;
            case 1:
                if (error != null) {
                    activity.showError(error);
                    return;
                }
                DataStore.getInstance().saveAuthenticator(activity.authenticator);
                activity.verifyTransaction();
                return;
            default:
                if (error != null) {
                    activity.showError(error);
                    return;
                }
                DataStore.getInstance().saveAuthenticator(activity.authenticator);
                AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(activity.authenticator,
                        new ErrorHandler(4, activity, activity.authenticator));
        }
    }
}
