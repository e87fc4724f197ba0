/*
 * Continues work after an SDK token refresh. For id 0, a successful refresh lets
 * ConnectAccountActivity authenticate the login request with the endpoint and lsi kept here, and a
 * failure is reported and shown. For other ids, the refreshed account is saved, its pending
 * request is fetched through this same object, and the waiting count is stored per account.
 * HomeActivity's pendingRefreshCount tracks the accounts still running: each account ends in one
 * decrement, after a failed refresh or a finished fetch, and the decrement that reaches zero
 * tidies the screen.
 */
package unnamed;

import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.PendingTransaction;
import com.ibm.security.verifysdk.VerifySdkException;

/**
 * Goes on once an account's token is refreshed, chosen by id; 0: ConnectAccountActivity's QR login
 * with the account; 1: one MFA account of HomeActivity's refresh, whose pending request is then
 * fetched (or only fetched). The last account of the home refresh to finish closes the loading
 * dialog, stops the pull-to-refresh spinner and redraws the list.
 */
public final class RefreshCallback implements VerifyResultCallback<Void>, TransactionCallback {

    /**
     * This is ConnectAccountActivity for id 0 and HomeActivity otherwise, and it is cast in the
     * branch that uses it.
     */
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

    public RefreshCallback(HomeActivity activity, IMfaAuthenticator authenticator) {
        this(activity, authenticator, null, null, 1);
    }

    @Override
    public final void onResult(Void result, VerifySdkException error) {
        switch (id) {
            case 0: {
                ConnectAccountActivity activity = (ConnectAccountActivity) target;
                if (error == null) {
                    activity.authenticateRequest(authenticator, endpoint, lsi);
                } else {
                    CommonBase.reportVerifySdkException(error);
                    activity.showError(error.getMessage() + "\n\n" + CommonBase.getCauseMessage(error));
                }
                return;
            }
            // Any id other than 0 is treated as the home screen's refresh.
            default: {
                if (error == null) {
                    DataStore.getInstance().saveAuthenticator(authenticator);
                    // Passes this instance, so the fetch result arrives at onTransactionResult
                    // together with the same account.
                    AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(authenticator, this);
                    return;
                }
                CommonBase.reportVerifySdkException(error);
                CommonBase.updateSupportFlag(authenticator.getIdentifier(), error);
                // A failed refresh skips the fetch but still counts as finished; without this
                // decrement the counter would never reach zero.
                finishOne((HomeActivity) target);
            }
        }
    }

    /** HomeActivity's fetch of the account's pending request ended; count is the number waiting. */
    @Override
    public final void onTransactionResult(PendingTransaction transaction, int count, VerifySdkException error) {
        if (error == null) {
            // Stored under the identifier plus ".pending_transaction_count", and on an error the
            // previous count stays.
            PreferenceStore.putInt(count, authenticator.getIdentifier() + ".pending_transaction_count");
        } else {
            CommonBase.reportVerifySdkException(error);
        }
        // Also called on success, with a null error.
        CommonBase.updateSupportFlag(authenticator.getIdentifier(), error);
        finishOne((HomeActivity) target);
    }

    private static void finishOne(HomeActivity activity) {
        // Only the call that brings the counter to zero or below goes on; with 3 accounts, for
        // example, the first two calls return at 2 and 1.
        if (activity.pendingRefreshCount.decrementAndGet() > 0) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Taking and clearing the field first means that only one pass dismisses this dialog.
            ProgressDialog dialog = activity.loadingDialog;
            activity.loadingDialog = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.stopAnimation();
                // Dismisses only while the activity is still alive; otherwise the reference is
                // simply dropped.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                }
            }
            activity.binding.refreshLayout.setRefreshing(false);
            activity.refreshing.set(false);
            activity.refreshAccountList();
        });
    }
}
