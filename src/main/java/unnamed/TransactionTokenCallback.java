/*
 * Takes one account screen through fetching its pending request. onResult handles the end of a
 * token refresh; on success it saves the authenticator and starts the fetch with a new instance of
 * this class. onTransactionResult handles the end of that fetch. Both steps send errors to failed,
 * so the screen shows the same error view whichever step broke. On success the pending count is
 * stored per account, and a transaction that was found opens the challenge screen.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;
import com.ibm.security.verifyapp.activities.ShowAccountActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.PendingTransaction;
import com.ibm.security.verifysdk.VerifySdkException;

/**
 * The account screen's fetch of its pending request: 2 = the token refresh ended (then the fetch
 * follows), 0 = the fetch ended; a request found opens the request screen.
 */
public final class TransactionTokenCallback implements VerifyResultCallback<Void>, TransactionCallback {
    public final ShowAccountActivity activity;
    public final IMfaAuthenticator authenticator;
    /**
     * Only stored here; which callback method gets invoked, not this value, decides which step is
     * handled.
     */
    public final int id;

    public TransactionTokenCallback(ShowAccountActivity activity, IMfaAuthenticator authenticator, int id) {
        this.activity = activity;
        this.authenticator = authenticator;
        this.id = id;
    }

    @Override
    public final void onResult(Void result, VerifySdkException error) {
        if (error == null) {
            // Saved before the fetch starts, so the stored account keeps its state after the
            // refresh even if the fetch then fails.
            DataStore.getInstance().saveAuthenticator(authenticator);
            AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(authenticator, new TransactionTokenCallback(activity, authenticator, 0));
            return;
        }
        failed(error);
    }

    @Override
    public final void onTransactionResult(PendingTransaction transaction, int count, VerifySdkException error) {
        if (error != null) {
            failed(error);
            return;
        }
        activity.runOnUiThread(new ActivityRunnable(activity, 1));
        CommonBase.updateSupportFlag(authenticator.getIdentifier(), null);
        // The key is the account identifier plus a fixed suffix; for example, identifier a1 gives
        // the key a1.pending_transaction_count.
        PreferenceStore.putInt(count, authenticator.getIdentifier() + ".pending_transaction_count");
        if (transaction != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("authenticator", authenticator);
            bundle.putParcelable("transaction_challenge", transaction);
            Intent intent = new Intent(activity, ChallengeRequestActivity.class);
            intent.putExtra("bundle", bundle);
            intent.putExtra("fromClass", "ShowAccountActivity");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
        }
    }

    private void failed(VerifySdkException error) {
        activity.runOnUiThread(new ActivityRunnable(activity, 1));
        CommonBase.reportVerifySdkException(error);
        CommonBase.updateSupportFlag(authenticator.getIdentifier(), error);
        // Uses the description in the error's extras when there is one, and falls back to the
        // exception message when that entry is absent.
        String message = CommonBase.errorExtras(error).get("messageDescription");
        activity.showErrorScreen(message != null ? message : error.getMessage());
    }
}
