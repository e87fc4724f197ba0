/*
 * Sends the user's denial of a challenge through ChallengeRequestActivity.sendResponse, which then
 * leads to ChallengeDeniedActivity. The action comes from the id fixed at construction, not from
 * the dialog's which argument.
 */
package unnamed;

import android.content.DialogInterface;

import com.ibm.security.verifyapp.activities.ChallengeDeniedActivity;
import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.UserAction;

/** The deny-reason dialog: 0 = the request looks suspicious (reported as fraud), 1 = changed mind. */
public final class DenyOptionListener implements DialogInterface.OnClickListener {
    public final ChallengeRequestActivity activity;
    public final IMfaAuthenticator authenticator;
    public final SignatureAuthenticationMethod method;
    /**
     * Fixed per instance, it decides the action sent whichever dialog item was tapped.
     */
    public final int id;

    public DenyOptionListener(ChallengeRequestActivity activity, IMfaAuthenticator authenticator, SignatureAuthenticationMethod method, int id) {
        this.activity = activity;
        this.authenticator = authenticator;
        this.method = method;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // id 0 reports fraud with markAsFraud, and any other id, not only 1, sends a plain deny.
        UserAction action = id == 0 ? UserAction.markAsFraud : UserAction.deny;
        activity.sendResponse(authenticator, method, action, ChallengeDeniedActivity.class);
    }
}
