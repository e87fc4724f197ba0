package unnamed;

import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.PendingTransaction;
import com.ibm.security.verifysdk.VerifySdkException;

/**
 * One MFA account of the home screen's refresh: the token refresh (then the fetch of its pending
 * request) or the fetch alone. The last account to finish closes the loading dialog, stops the
 * pull-to-refresh spinner and redraws the list.
 */
public final class RefreshCallback implements VerifyResultCallback<Void>, TransactionCallback {
    public final HomeActivity activity;
    public final IMfaAuthenticator authenticator;

    public RefreshCallback(HomeActivity activity, IMfaAuthenticator authenticator) {
        this.activity = activity;
        this.authenticator = authenticator;
    }

    /** The token refresh ended. */
    @Override
    public final void onResult(Void result, VerifySdkException error) {
        if (error == null) {
            DataStore.getInstance().saveAuthenticator(authenticator);
            AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(authenticator, this);
            return;
        }
        CommonBase.reportVerifySdkException(error);
        CommonBase.updateSupportFlag(authenticator.getIdentifier(), error);
        finishOne();
    }

    /** The fetch of the pending request ended; count is the number of requests waiting. */
    @Override
    public final void onTransactionResult(PendingTransaction transaction, int count, VerifySdkException error) {
        if (error == null) {
            PreferenceStore.putInt(count, authenticator.getIdentifier() + ".pending_transaction_count");
        } else {
            CommonBase.reportVerifySdkException(error);
        }
        CommonBase.updateSupportFlag(authenticator.getIdentifier(), error);
        finishOne();
    }

    private void finishOne() {
        if (activity.pendingRefreshCount.decrementAndGet() > 0) {
            return;
        }
        activity.runOnUiThread(() -> {
            LoadingDialog dialog = activity.loadingDialog;
            activity.loadingDialog = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.stopAnimation();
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
