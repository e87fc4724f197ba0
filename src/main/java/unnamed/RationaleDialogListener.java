/*
 * Acts on the notification permission rationale by the action given at construction, whichever
 * button was pressed.
 */
package unnamed;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.ibm.security.verifyapp.activities.NotificationPermissionActivity;

/**
 * The buttons of the notification permission rationale: 0 asks again (request code 2), 1 gives up,
 * remembering that the rationale was shown.
 */
public final class RationaleDialogListener implements DialogInterface.OnClickListener {

    public final NotificationPermissionActivity activity;
    public final int action;

    public RationaleDialogListener(NotificationPermissionActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // Request code 2 lets the activity tell this result apart when the permission
                // answer arrives.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2);
                return;
            default:
                // The flag is committed before setResultAndFinish, so it is already stored when
                // the screen closes with NO_RESULT.
                PreferenceStore.putBoolean("notification_permission_rationale", true);
                activity.setResultAndFinish(NotificationPermissionActivity.NO_RESULT);
        }
    }
}
