/*
 * Serves as the callback for both steps of opening an account row with a pending request. onResult
 * gets the token refresh outcome; on success it saves the authenticator and asks the SDK for its
 * pending transaction, with this same object as listener. onTransactionResult stores the pending
 * count, then opens the request screen when a transaction came back or the account screen
 * otherwise. An error in either step goes to failed, which reports it, records it in the support
 * flag and refreshes the row and, on the home screen, the list.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;
import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.activities.ShowAccountActivity;
import com.ibm.security.verifyapp.adapter.AccountListAdapter;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.PendingTransaction;
import com.ibm.security.verifysdk.VerifySdkException;

/**
 * A tap on a home row with a pending request: the token refresh (then the fetch) or the fetch
 * alone. A fetched request opens the request screen, no request opens the account; the progress
 * dialog closes and the list is redrawn either way.
 */
public final class TokenRefreshCallback implements VerifyResultCallback<Void>, TransactionCallback {
    public final AccountListAdapter.AccountViewHolder holder;
    public final IMfaAuthenticator authenticator;
    public final View view;

    public TokenRefreshCallback(AccountListAdapter.AccountViewHolder holder, IMfaAuthenticator authenticator, View view) {
        this.holder = holder;
        this.authenticator = authenticator;
        this.view = view;
    }

    @Override
    public final void onResult(Void result, VerifySdkException error) {
        if (error == null) {
            DataStore.getInstance().saveAuthenticator(authenticator);
            // The refreshed token is saved before the fetch, so the stored authenticator holds it
            // even if the fetch fails.
            AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(authenticator, this);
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
        // Passing null clears any error recorded for this account by an earlier failure.
        CommonBase.updateSupportFlag(authenticator.getIdentifier(), null);
        // Stored per account, e.g. identifier "abc" gives the key "abc.pending_transaction_count".
        PreferenceStore.putInt(count, authenticator.getIdentifier() + ".pending_transaction_count");
        Bundle bundle = new Bundle();
        bundle.putParcelable("authenticator", authenticator);
        Intent intent;
        if (transaction != null) {
            bundle.putParcelable("transaction_challenge", transaction);
            intent = new Intent(view.getContext(), ChallengeRequestActivity.class);
            // Tells the request screen it was opened from the home list.
            intent.putExtra("fromClass", "HomeActivity");
        } else {
            intent = new Intent(view.getContext(), ShowAccountActivity.class);
        }
        intent.putExtra("bundle", bundle);
        view.getContext().startActivity(intent);
        // The transition is applied on the owning activity right after starting the new screen, so
        // the slide animation replaces the default one.
        holder.owner.activityRef.get().overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
        holder.refreshOnUiThread();
    }

    private void failed(VerifySdkException error) {
        CommonBase.reportVerifySdkException(error);
        CommonBase.updateSupportFlag(authenticator.getIdentifier(), error);
        holder.refreshOnUiThread();
        // Only the home screen has a whole list to redraw; elsewhere the row refresh is all that
        // happens.
        if (holder.owner.activityRef.get() instanceof HomeActivity) {
            ((HomeActivity) holder.owner.activityRef.get()).refreshAccountList();
        }
    }
}
