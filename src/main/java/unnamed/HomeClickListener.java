/*
 * Handles the home screen's two buttons by id: 0 opens ConnectAccountActivity and anything else
 * opens SettingsActivity. Both use the same slide-in-from-right transition.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.activities.SettingsActivity;

/** The home screen's buttons: 0 = add an account, 1 = the menu (settings). */
public final class HomeClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final int id;

    public HomeClickListener(HomeActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 0:
                activity.startActivity(new Intent(activity, ConnectAccountActivity.class));
                // overridePendingTransition must follow startActivity so it applies to this
                // launch.
                activity.overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
                return;
            // Any id other than 0 lands here, not only 1.
            default:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                activity.overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
        }
    }
}
