package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;
import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.activities.LandingActivity;
import com.ibm.security.verifyapp.activities.QrSuccessActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.VerifySdkException;

/**
 * Runs one of several result callbacks, chosen by id; target must be the type that the chosen case
 * casts it to.
 */
public final class LiveDataObserver implements ActivityResultCallback<ActivityResult>,
        SwipeRefreshLayout.OnRefreshListener, VerifyResultCallback<Object> {

    /**
     * Cast without a check in each case; a mismatched id and target throws ClassCastException.
     */
    public final Object target;
    public final int id;

    public LiveDataObserver(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // Every id reaches this case, so target must be a LandingActivity here.
        switch (id) {
            // 13: LandingActivity, back from the privacy policy or the licence. Once the licence
            // is accepted the user goes on, as LaunchActivity routes: to Welcome with no accounts,
            // else to Home.
            default: {
                LandingActivity activity = (LandingActivity) target;
                // Without acceptance the user stays on the landing screen.
                if (!PreferenceStore.getBoolean("eula_accepted_v20210831", false)) {
                    return;
                }
                Intent intent;
                // Counted at the moment of return, so an account added meanwhile leads to Home.
                if (DataStore.getInstance().countAuthenticators() == 0) {
                    intent = new Intent(activity, WelcomeActivity.class);
                } else {
                    intent = new Intent(activity, HomeActivity.class);
                }
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
                // Avoids a second finish when the activity is already closing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    // 11: HomeActivity's pull to refresh.
    @Override
    public final void onRefresh() {
        ((HomeActivity) target).showMfaRefreshProgress();
    }

    @Override
    public final void onResult(Object result, VerifySdkException error) {
        // Ids 4 and 2 have their own cases; every other id takes the QrSuccessActivity path.
        switch (id) {
            // 4: ConnectAccountActivity, an account made from a scanned code: it is saved and the
            // success screen enrolls its methods.
            case 4: {
                ConnectAccountActivity activity = (ConnectAccountActivity) target;
                // The error is reported and shown; nothing is saved and the screen stays open.
                if (error != null) {
                    CommonBase.reportVerifySdkException(error);
                    activity.showError(error.getMessage() + "\n\n" + CommonBase.getCauseMessage(error));
                    return;
                }
                IAuthenticator authenticator = (IAuthenticator) result;
                // Saved before the success screen opens, so the account exists even if enrollment
                // later fails.
                DataStore.getInstance().saveAuthenticator(authenticator);
                Intent intent = new Intent(activity, QrSuccessActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("authenticator", authenticator);
                intent.putExtra("bundle", bundle);
                // The loading dialog closes before leaving, so it is not left attached to a
                // finishing activity.
                activity.dismissLoadingDialog();
                activity.startActivity(intent);
                // Runs only on success; after an error the idling counter is not released here.
                IdlingRegistry.getInstance().release();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                return;
            }
            // 2: ChallengeRequestActivity, the answer to a request approved by fingerprint was
            // sent; the result screen opens.
            case 2: {
                ChallengeRequestActivity activity = (ChallengeRequestActivity) target;
                // Runs with or without an error; buildResultIntent picks the screen from it.
                activity.startActivity(activity.buildResultIntent(activity.authenticator, error));
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                return;
            }
            // 14: QrSuccessActivity, after the on-premise account's TOTP method is enrolled.
            default: {
                QrSuccessActivity activity = (QrSuccessActivity) target;
                // On error the screen stays open showing the message; openNextScreen is not
                // called.
                if (error != null) {
                    CommonBase.reportVerifySdkException(error);
                    activity.showError(error.getMessage() + "\n\n" + CommonBase.getCauseMessage(error));
                    return;
                }
                activity.openNextScreen();
            }
        }
    }
}
