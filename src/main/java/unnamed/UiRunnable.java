/*
 * Runs deferred UI work in run(): the id chosen at construction selects one case, which casts
 * target to the type that case expects. Depending on the case, it dismisses a progress dialog,
 * shows an enrollment-failure alert, returns to the home screen, re-enables a button, opens the
 * next screen or clears the clipboard. The dialog cases share one pattern: stop the animation,
 * dismiss only while the owning activity is alive, then null the dialog field. Ids with no
 * matching case do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.AddToWalletActivity;
import com.ibm.security.verifyapp.activities.BiometricEnrollmentActivity;
import com.ibm.security.verifyapp.activities.ChallengeDeniedActivity;
import com.ibm.security.verifyapp.activities.ChallengeVerifiedActivity;
import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.activities.EnrollmentDoneActivity;
import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.activities.NotificationActionActivity;
import com.ibm.security.verifyapp.activities.QrSuccessActivity;
import com.ibm.security.verifyapp.activities.ShowAccountActivity;
import com.ibm.security.verifyapp.adapter.AccountListAdapter;

/**
 * Runs one of several small tasks picked by id against target; each case casts target to its own
 * type, so id and target must be paired when constructing. The cases that ran library code
 * (activity recreation, WorkManager, emoji fonts, Material widgets, fragment state and the like)
 * are left out: the real libraries run their own.
 */
public final class UiRunnable implements Runnable {
    /**
     * Cast in run() to the type of the case chosen by id; a target of any other type makes the
     * cast throw ClassCastException.
     */
    public final Object target;
    /**
     * Fixed at construction and read only by the switch in run().
     */
    public final int id;

    public UiRunnable(Object obj, int i) {
        this.id = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // There is no default branch, so an id without a case returns with no effect.
        switch (this.id) {
            case 0:
                AccountListAdapter.AccountViewHolder accountViewHolder = (AccountListAdapter.AccountViewHolder) this.target;
                AccountListAdapter accountListAdapter = accountViewHolder.owner;
                Dialog dialog = accountListAdapter.progressDialog;
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        // The animation is stopped before the dismiss check, so it stops even when
                        // the dismiss is skipped.
                        accountListAdapter.progressDialog.stopAnimation();
                        // Dismissing a dialog whose activity is finishing or destroyed can fail
                        // with a window error, so the dismiss is skipped then; the field is
                        // cleared either way.
                        if (!((Activity) accountListAdapter.activityRef.get()).isFinishing() && !((Activity) accountListAdapter.activityRef.get()).isDestroyed()) {
                            accountListAdapter.progressDialog.dismiss();
                        }
                        // Clearing the field means a later run sees no dialog and returns at once.
                        accountListAdapter.progressDialog = null;
                        return;
                    }
                    // A dialog that is no longer showing is dropped without calling dismiss.
                    accountListAdapter.progressDialog = null;
                    return;
                }
                return;
            case 2:
                AddToWalletActivity addToWalletActivity = (AddToWalletActivity) this.target;
                Dialog dialog2 = addToWalletActivity.progressDialog;
                if (dialog2 != null) {
                    if (dialog2.isShowing()) {
                        addToWalletActivity.progressDialog.stopAnimation();
                        if (!addToWalletActivity.isFinishing() && !addToWalletActivity.isDestroyed()) {
                            addToWalletActivity.progressDialog.dismiss();
                        }
                    }
                    // Unlike cases 0, 13 and 23, this case clears the field in one place, after
                    // both the showing and not-showing paths.
                    addToWalletActivity.progressDialog = null;
                    return;
                }
                return;
            case 4:
                BiometricEnrollmentActivity.EnrollmentCallback callback = (BiometricEnrollmentActivity.EnrollmentCallback) this.target;
                BiometricEnrollmentActivity enrollmentActivity = callback.activity;
                // The alert is built on the activity held by activityRef with the dark alert
                // style. Its positive button gets a DialogClickListener tied to this callback with
                // id 1.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(enrollmentActivity.activityRef.get(), R.style.IBM_Dark_AlertDialog);
                builder.setTitle(enrollmentActivity.getString(R.string.enrollment_failed));
                builder.setMessage(R.string.biometric_enrollment_failed);
                builder.setPositiveButton(enrollmentActivity.getString(R.string.all_continue), new DialogClickListener(callback, 1));
                // Nothing is shown on a finishing activity, so the failure alert is dropped in
                // that case.
                if (!enrollmentActivity.isFinishing()) {
                    builder.show();
                    return;
                }
                return;
            case 7:
                int i4 = ChallengeDeniedActivity.DEFAULT_FLAG;
                ChallengeDeniedActivity challengeDeniedActivity = (ChallengeDeniedActivity) this.target;
                Context context = AppContextProvider.Holder.instance.getContext();
                // The home intent is built from the application context held by
                // AppContextProvider, and a fixed flag set is added next.
                Intent intent = new Intent(context, HomeActivity.class);
                intent.addFlags(67141632);
                challengeDeniedActivity.startActivity(intent);
                // The transition is overridden right after startActivity, so the custom pull-in
                // and push-out animations replace the default ones.
                challengeDeniedActivity.overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
                // finish runs only when the activity is not already finishing, so the screen is
                // closed once.
                if (!challengeDeniedActivity.isFinishing()) {
                    challengeDeniedActivity.finish();
                    return;
                }
                return;
            case 8:
                int i5 = ChallengeVerifiedActivity.DEFAULT_FLAG;
                ChallengeVerifiedActivity challengeVerifiedActivity = (ChallengeVerifiedActivity) this.target;
                Context context2 = AppContextProvider.Holder.instance.getContext();
                Intent intent2 = new Intent(context2, HomeActivity.class);
                // Same steps as case 7, applied to the verified screen.
                intent2.addFlags(67141632);
                challengeVerifiedActivity.startActivity(intent2);
                challengeVerifiedActivity.overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
                if (!challengeVerifiedActivity.isFinishing()) {
                    challengeVerifiedActivity.finish();
                    return;
                }
                return;
            case 13:
                ConnectAccountActivity connectAccountActivity = (ConnectAccountActivity) this.target;
                Dialog dialog3 = connectAccountActivity.loadingDialog;
                if (dialog3 != null) {
                    if (dialog3.isShowing()) {
                        connectAccountActivity.loadingDialog.stopAnimation();
                        // The same alive check as the other dialog cases guards the dismiss of the
                        // loading dialog.
                        if (!connectAccountActivity.isFinishing() && !connectAccountActivity.isDestroyed()) {
                            connectAccountActivity.loadingDialog.dismiss();
                        }
                        connectAccountActivity.loadingDialog = null;
                        return;
                    }
                    connectAccountActivity.loadingDialog = null;
                    return;
                }
                return;
            case 19:
                ((EnrollmentDoneActivity) this.target).binding.doneButton.setEnabled(true);
                return;
            case 23:
                NotificationActionActivity notificationActionActivity = (NotificationActionActivity) this.target;
                Dialog dialog4 = notificationActionActivity.progressDialog;
                if (dialog4 != null) {
                    if (dialog4.isShowing()) {
                        notificationActionActivity.progressDialog.stopAnimation();
                        // The alive check goes through activityRef rather than the activity
                        // itself, as in case 0.
                        if (!notificationActionActivity.activityRef.get().isFinishing() && !notificationActionActivity.activityRef.get().isDestroyed()) {
                            notificationActionActivity.progressDialog.dismiss();
                        }
                        notificationActionActivity.progressDialog = null;
                        return;
                    }
                    notificationActionActivity.progressDialog = null;
                    return;
                }
                return;
            case 25:
                int i8 = QrSuccessActivity.DEFAULT_FLAGS;
                ((QrSuccessActivity) this.target).openEnrollmentDone();
                return;
            case 27:
                int i9 = ShowAccountActivity.DEFAULT_VALUE;
                // For this case target must be a ClipboardManager. clearPrimaryClip exists only
                // from API 28, so older versions overwrite the clip with a plain-text clip built
                // from an empty label and empty text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ((ClipboardManager) this.target).clearPrimaryClip();
                    return;
                } else {
                    ((ClipboardManager) this.target).setPrimaryClip(ClipData.newPlainText("", ""));
                    return;
                }
        }
    }
}
