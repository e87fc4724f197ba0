package unnamed;

import android.content.Intent;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;
import com.ibm.security.verifyapp.storage.DataStore;

/**
 * Runs when the home screen's "account removed" snackbar closes: with no account left the user
 * goes to the welcome screen, else the list is redrawn.
 */
public final class UndoAction extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    public final HomeActivity activity;

    public UndoAction(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed(Snackbar snackbar, int event) {
        // This is checked on every dismissal, whatever the event. With no account left, home has
        // nothing to list.
        if (DataStore.getInstance().countAuthenticators() == 0) {
            activity.startActivity(new Intent(activity, WelcomeActivity.class));
            // finish() is called only once, even if the activity is already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        } else {
            activity.refreshAccountList();
        }
    }
}
