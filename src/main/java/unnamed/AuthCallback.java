package unnamed;

import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.VerifySdkException;

/**
 * The request screen's SDK results: 0 = the answer was sent (the result screen opens), 1 = the
 * token was refreshed before approving, 2 = the token was refreshed before fetching the request.
 * Built with an account and an observer instead, it ends a TOTP enrollment (2 cloud, 3 on-premise):
 * the enrolled method joins the account's methods and the observer goes on.
 */
public final class AuthCallback implements VerifyResultCallback<Object> {
    public final ChallengeRequestActivity activity;
    public final IMfaAuthenticator authenticator;
    public final VerifyResultCallback<Object> observer;
    public final int id;

    public AuthCallback(ChallengeRequestActivity activity, int id) {
        this.activity = activity;
        this.authenticator = null;
        this.observer = null;
        this.id = id;
    }

    public AuthCallback(IMfaAuthenticator authenticator, VerifyResultCallback<Object> observer, int id) {
        this.activity = null;
        this.authenticator = authenticator;
        this.observer = observer;
        this.id = id;
    }

    @Override
    public final void onResult(Object result, VerifySdkException error) {
        // An observer means the enrollment constructor was used, and id is then never read.
        if (observer != null) {
            // Only a TotpEnrollment carrying a method is added. The observer always gets the
            // authenticator rather than the result, and it gets it even on error.
            if (result instanceof TotpEnrollment && ((TotpEnrollment) result).method != null) {
                authenticator.getEnrolledMethods().add(((TotpEnrollment) result).method);
            }
            observer.onResult(authenticator, error);
            return;
        }
        switch (id) {
            case 0:
                // The result screen gets the error, which may be null, and is started before this
                // screen finishes.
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
                // The refreshed token is stored before approving, so the saved account holds it.
                DataStore.getInstance().saveAuthenticator(activity.authenticator);
                activity.verifyTransaction();
                return;
            // Every id other than 0 and 1 takes this path.
            default:
                if (error != null) {
                    activity.showError(error);
                    return;
                }
                DataStore.getInstance().saveAuthenticator(activity.authenticator);
                // After the save, the request is fetched again and the outcome goes to an
                // ErrorHandler bound to this activity and account.
                AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(activity.authenticator,
                        new ErrorHandler(4, activity, activity.authenticator));
        }
    }
}
