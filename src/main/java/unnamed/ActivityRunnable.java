/*
 * Applies one of two follow-ups, chosen by id, to a screen held as a plain Object. Id 0 stops the
 * refresh button's animation and marks the screen ready. Every other id takes the screen's
 * progress dialog off its field, stops the dialog's animation and dismisses it only while the
 * activity is still alive.
 */
package unnamed;

import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;
import com.ibm.security.verifyapp.activities.ShowAccountActivity;

/**
 * UI-thread work of the account and request screens: 0 = the account screen's refresh has been
 * handed off (the refresh button turns again on its next tap), 1 = the screen's progress dialog
 * is dismissed.
 */
public final class ActivityRunnable implements Runnable {
    public final Object target;
    public final int id;

    public ActivityRunnable(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (id) {
            // target is cast without a check, so id 0 must only be used with a
            // ShowAccountActivity.
            case 0: {
                ShowAccountActivity activity = (ShowAccountActivity) target;
                activity.binding.refreshButton.clearAnimation();
                activity.ready = true;
                return;
            }
            default: {
                ProgressDialog dialog;
                boolean gone;
                // Any target that is not a ShowAccountActivity is cast to
                // ChallengeRequestActivity, which throws ClassCastException for any other type.
                if (target instanceof ShowAccountActivity) {
                    ShowAccountActivity activity = (ShowAccountActivity) target;
                    dialog = activity.progressDialog;
                    // The field is cleared before dismissing, so a second run finds no dialog and
                    // does nothing.
                    activity.progressDialog = null;
                    gone = activity.isFinishing() || activity.isDestroyed();
                } else {
                    ChallengeRequestActivity activity = (ChallengeRequestActivity) target;
                    dialog = activity.progressDialog;
                    activity.progressDialog = null;
                    gone = activity.isFinishing() || activity.isDestroyed();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.stopAnimation();
                    // Dismissing a dialog whose activity is finishing or destroyed can throw
                    // because its window is gone, so in that case only the animation is stopped.
                    if (!gone) {
                        dialog.dismiss();
                    }
                }
            }
        }
    }
}
