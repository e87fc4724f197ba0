/*
 * Serves as the one click listener for the settings screen and the notification permission screen:
 * the target's type picks the screen and action picks the case. On the permission screen 0
 * forwards to the description handler, 1 asks for POST_NOTIFICATIONS and any other value closes
 * with NO_RESULT. On settings, 0 goes back, 1 and 2 open a screen and finish settings, 3 and 4
 * launch through the result launcher so settings stays, 5 opens the user guide in a browser and
 * any other value counts a tap.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.LicenseActivity;
import com.ibm.security.verifyapp.activities.NotificationPermissionActivity;
import com.ibm.security.verifyapp.activities.PrivacyPolicyActivity;
import com.ibm.security.verifyapp.activities.SecurityStatusActivity;
import com.ibm.security.verifyapp.activities.SettingsActivity;
import com.ibm.security.verifyapp.activities.ThirdPartyNoticesActivity;

/**
 * Runs one settings row's click, chosen by action; target must be the screen that the chosen case
 * casts it to.
 */
public final class SettingsClickListener implements View.OnClickListener {

    public final Object target;
    public final int action;

    public SettingsClickListener(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        if (target instanceof NotificationPermissionActivity) {
            NotificationPermissionActivity permissionActivity = (NotificationPermissionActivity) target;
            switch (action) {
                // the description text
                case 0:
                    permissionActivity.onClickDescriptionText(view);
                    return;
                // allow: the system asks, with request code 1
                case 1:
                    // Request code 1 is what the activity's permission result callback receives
                    // for this request.
                    ActivityCompat.requestPermissions(permissionActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    return;
                // not now
                default:
                    permissionActivity.setResultAndFinish(NotificationPermissionActivity.NO_RESULT);
            }
            return;
        }
        // Every target that is not the permission screen is cast to SettingsActivity, so any other
        // type throws ClassCastException here.
        SettingsActivity activity = (SettingsActivity) target;
        switch (action) {
            // back
            case 0:
                activity.onBackPressed();
                return;
            // third-party notices
            case 1:
                open(activity, new Intent(activity, ThirdPartyNoticesActivity.class));
                return;
            // security assessment
            case 2:
                open(activity, new Intent(activity, SecurityStatusActivity.class));
                return;
            // privacy policy
            case 3:
                // Launched through the result launcher instead of open, so SettingsActivity is not
                // finished and stays beneath the new screen.
                activity.resultLauncher.launch(new Intent(activity, PrivacyPolicyActivity.class));
                activity.overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
                return;
            // terms of use: the licence, in review mode once accepted
            case 4:
                activity.resultLauncher.launch(new Intent(activity, LicenseActivity.class));
                activity.overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
                return;
            // user guide, in the browser
            case 5:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/verify/userguide")));
                return;
            // version: taps are counted
            default:
                // The listener only increments the counter; what a count means is decided by
                // SettingsActivity.
                activity.counter++;
        }
    }

    private static void open(SettingsActivity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
        // Skips finish when the activity is already finishing, such as after a second fast tap.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
