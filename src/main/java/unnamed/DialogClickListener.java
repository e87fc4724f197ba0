package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.ibm.security.verifyapp.activities.BiometricEnrollmentActivity;
import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.activities.ScanQrCodeActivity;

/**
 * One listener class serves several dialogs; the kind given at construction picks the action.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final ScanQrCodeActivity activity;
    /** The screen of the other dialogs: ConnectAccountActivity's SSL warning, or the biometric enrollment. */
    public final Object target;
    public DialogClickListener(ScanQrCodeActivity scanQrCodeActivity, int which){
        this.which = which;
        this.activity = scanQrCodeActivity;
        this.target = scanQrCodeActivity;
    }
    public DialogClickListener(ConnectAccountActivity connectAccountActivity, int which){
        this.which = which;
        this.activity = null;
        this.target = connectAccountActivity;
    }
    public DialogClickListener(BiometricEnrollmentActivity.EnrollmentCallback callback, int which){
        this.which = which;
        this.activity = null;
        this.target = callback;
    }
    /** A dialog button of the request screen that only closes its dialog (1, 2, 3). */
    public DialogClickListener(int which) {
        this.which = which;
        this.activity = null;
        this.target = null;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (target == null) {
            dialog.dismiss();
            return;
        }
        // The SSL warning of an on-premise code: 0 goes on with the approval, 1 goes back.
        if (target instanceof ConnectAccountActivity) {
            ConnectAccountActivity connectAccountActivity = (ConnectAccountActivity) target;
            if (this.which == 0) {
                connectAccountActivity.startApprovalFlow(connectAccountActivity.scanResult);
            } else {
                connectAccountActivity.goToHomeOrWelcome();
            }
            return;
        }
        // The biometric enrollment failed: continue without it.
        if (target instanceof BiometricEnrollmentActivity.EnrollmentCallback) {
            ((BiometricEnrollmentActivity.EnrollmentCallback) target).activity.openEnrollmentDone();
            return;
        }
        // The action is chosen by the kind this listener was created with, not by the clicked button.
        switch (this.which){
            case 0:
                // Request code 1 and request code 2 both ask for the camera, letting the result
                // handler tell the two dialogs apart.
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1);
                return;
            case 1:
                activity.onBackPressed();
                return;
            case 2:
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 2);
                return;
            // Any other kind cancels with result code 0 and closes the activity unless it is
            // already finishing.
            default:
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                if (!activity.isFinishing()) {
                    activity.finish();
                }
        }
    }
}
