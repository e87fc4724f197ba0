/*
 * Carries a notification action through the SDK. After a token refresh (id 0), it saves the
 * account and asks the activity to approve, and the fetched request then arrives at
 * onTransactionResult. A request that is not plain user presence, or that carries a correlation
 * value, goes to ChallengeRequestActivity and this screen closes. Otherwise the enrolled
 * user-presence method signs the message, or an empty signature denies it, and completeTransaction
 * reports back through a new instance with id 2. Each error, missing request or missing method
 * ends in the activity's finishTransaction.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;
import com.ibm.security.verifyapp.activities.NotificationActionActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.KeyStoreHelper;
import com.ibm.security.verifysdk.PendingTransaction;
import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.SubType;
import com.ibm.security.verifysdk.UserAction;
import com.ibm.security.verifysdk.VerifySdkException;

import java.util.Objects;

/**
 * The notification action's SDK results: 0 = the token was refreshed (the request is fetched
 * next), 1 = the request was fetched (it is answered as the action says), 2 = the answer was sent.
 * A request that needs the user (a fingerprint or a correlation value) opens the request screen.
 */
public final class NotificationActionCallback implements VerifyResultCallback<Void>, TransactionCallback {
    public final NotificationActionActivity activity;
    /**
     * This is the step that the instance answers. onResult only treats 0 specially, so any other
     * id finishes the transaction with the error it is given, which may be null.
     */
    public final int id;

    public NotificationActionCallback(NotificationActionActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onResult(Void result, VerifySdkException error) {
        // Only a successful refresh goes on, and the refreshed authenticator is saved before
        // approveTransaction so that the stored copy matches it.
        if (id == 0 && error == null) {
            DataStore.getInstance().saveAuthenticator(activity.authenticator);
            activity.approveTransaction();
            return;
        }
        // Reached for id 0 with an error and for every other id; for id 2, a null error means the
        // answer was sent.
        activity.finishTransaction(error);
    }

    @Override
    public final void onTransactionResult(PendingTransaction transaction, int count, VerifySdkException error) {
        if (error != null) {
            activity.finishTransaction(error);
            return;
        }
        // This case has no error but also no request, and the message names the account through
        // the transaction_not_found_for_authenticator format.
        if (transaction == null) {
            VerifySdkException missing = new VerifySdkException(ErrorCode.GENERAL_PARAMETER_IS_NULL);
            missing.getProperties().put("messageDescription", String.format(activity.getString(R.string.transaction_not_found_for_authenticator), activity.authenticator.getIdentifier()));
            activity.finishTransaction(missing);
            return;
        }
        // Stored before either path, so the activity keeps the request it is answering.
        activity.pendingTransaction = transaction;
        // For example, a userPresence request without a correlation attribute stays here, while a
        // request of any other subtype, or userPresence with a correlation value, opens the
        // challenge screen.
        if (transaction.subType != SubType.userPresence || transaction.attributes.containsKey(PendingTransaction.TransactionAttribute.correlation)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("authenticator", activity.authenticator);
            bundle.putParcelable("transaction_challenge", transaction);
            Intent intent = new Intent(activity, ChallengeRequestActivity.class);
            intent.putExtra("bundle", bundle);
            intent.putExtra("fromClass", "NotificationActionActivity");
            activity.runOnUiThread(new UiRunnable(activity, 23));
            activity.startActivity(intent);
            // Guarded so that finish is not called on a screen that is already closing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
            return;
        }
        activity.signatureMethod = (SignatureAuthenticationMethod) CommonBase.findEnrolledMethod(activity.authenticator.getEnrolledMethods(), SubType.userPresence);
        if (activity.signatureMethod == null) {
            VerifySdkException missing = new VerifySdkException(ErrorCode.GENERAL_PARAMETER_IS_NULL);
            missing.getProperties().put("messageDescription", activity.getString(R.string.authentication_method_is_null));
            activity.finishTransaction(missing);
            return;
        }
        // This is a case-insensitive substring test: "ACTION_DENY" or "deny" denies, while a null
        // or any other action verifies.
        boolean deny = activity.action != null && activity.action.toLowerCase().contains("deny");
        UserAction userAction = deny ? UserAction.deny : UserAction.verify;
        activity.contentText = activity.getString(deny ? R.string.notification_action_denied : R.string.notification_action_approved);
        // A deny sends an empty signature, and a verify signs transaction.message with the
        // method's algorithm and transaction.requester.
        String signature = deny ? "" : KeyStoreHelper.signData(transaction.message, activity.signatureMethod.getAlgorithm(), transaction.requester);
        // Only the exact string "true" in the denyReason attribute sets the flag, so a missing
        // attribute gives false.
        boolean denyRequested = Objects.equals(transaction.attributes.get(PendingTransaction.TransactionAttribute.denyReason), "true");
        // The outcome comes back to onResult of a new instance with id 2, which finishes the
        // transaction.
        AuthenticatorContext.SingletonHolder.instance.completeTransaction(activity.authenticator, transaction.accountName, signature,
                userAction, activity.signatureMethod.id, transaction.transactionId, denyRequested, new NotificationActionCallback(activity, 2));
    }
}
