package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.activities.ShowAccountActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;
import com.ibm.security.verifyapp.storage.DataStore;

/**
 * Runs when the "account removed" snackbar of a screen showing that account closes: the screen
 * leaves for the home list, or the welcome screen when no account is left.
 */
public final class SnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    public final Activity activity;

    public SnackbarCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed(Snackbar snackbar, int event) {
        if (activity instanceof ShowAccountActivity) {
            ((ShowAccountActivity) activity).navigateToHomeScreen();
            return;
        }
        // Counted when the snackbar closes, so removing the last account leads to the welcome
        // screen.
        Class<?> next = DataStore.getInstance().countAuthenticators() == 0 ? WelcomeActivity.class : HomeActivity.class;
        Intent intent = new Intent(activity, next);
        // CLEAR_TASK only works together with NEW_TASK; the pair empties the task so back cannot
        // return to the removed account.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
