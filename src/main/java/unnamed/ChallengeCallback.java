/*
 * Callback that finishes an authenticator operation for a challenge request screen. On success it
 * saves the authenticator and passes the stored method, action and class to proceedWithAction. On
 * failure it reports the exception, updates the support flag for the authenticator's identifier
 * and hides progress. If the exception carries a server_response JSON body, it also shows one of
 * that body's messages.
 */
package unnamed;

import android.util.Log;

import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.UserAction;
import com.ibm.security.verifysdk.VerifySdkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token refresh before the request screen sends an answer: the five fields are the activity,
 * the authenticator, the method, the action and the result screen's class.
 */
public final class ChallengeCallback implements VerifyResultCallback<Void> {
    /**
     * All five fields are typed Object and only cast inside onResult, so a wrong argument type
     * shows up there as ClassCastException.
     */
    public final Object target;
    public final Object subject;
    public final Object payload;
    public final Object detail;
    public final Object extra;

    public ChallengeCallback(Object target, Object subject, Object payload, Object detail, Object extra) {
        this.target = target;
        this.subject = subject;
        this.payload = payload;
        this.detail = detail;
        this.extra = extra;
    }

    @Override
    public void onResult(Void obj, VerifySdkException e) {
        int i = ChallengeRequestActivity.defaultFlag;
        ChallengeRequestActivity challengeRequestActivity = (ChallengeRequestActivity) this.target;
        challengeRequestActivity.getClass();
        IMfaAuthenticator iMfaAuthenticator = (IMfaAuthenticator) this.subject;
        // A null exception means the operation succeeded.
        if (e == null) {
            iMfaAuthenticator.getIdentifier();
            // The authenticator is persisted before the action proceeds with the payload, detail
            // and extra casts.
            DataStore.getInstance().saveAuthenticator(iMfaAuthenticator);
            challengeRequestActivity.proceedWithAction((SignatureAuthenticationMethod) this.payload, (UserAction) this.detail, (Class) this.extra);
            return;
        }
        iMfaAuthenticator.getIdentifier();
        CommonBase.reportVerifySdkException(e);
        CommonBase.updateSupportFlag(iMfaAuthenticator.getIdentifier(), e);
        Log.e("ChallengeRequestActivity(v2.6.7)", e.toString());
        challengeRequestActivity.hideProgress();
        // Without a server_response property no message is shown; by this point progress is
        // already hidden and the error has been reported and logged.
        if (!e.getProperties().containsKey("server_response")) {
            return;
        }
        String str = (String) e.getProperties().get("server_response");
        if (str == null) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            // messageDescription takes precedence when both keys are present; if neither key is
            // present, nothing is shown.
            if (jSONObject.has("messageDescription")) {
                challengeRequestActivity.showGenericError(jSONObject.getString("messageDescription"));
            } else if (jSONObject.has("exceptionMsg")) {
                challengeRequestActivity.showGenericError(jSONObject.getString("exceptionMsg"));
            }
        } catch (JSONException jsonException) {
            e.toString();
            jsonException.toString();
        }
    }
}
