package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.ibm.security.verifyapp.activities.ScanQrCodeActivity;

/**
 * One listener class serves several dialogs; the kind given at construction picks the action.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final ScanQrCodeActivity activity;
    public DialogClickListener(ScanQrCodeActivity scanQrCodeActivity, int which){
        this.which = which;
        this.activity = scanQrCodeActivity;
    }
    /** A dialog button of the request screen that only closes its dialog (1, 2, 3). */
    public DialogClickListener(int which) {
        this.which = which;
        this.activity = null;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (activity == null) {
            dialog.dismiss();
            return;
        }
        // The action is chosen by the kind this listener was created with, not by the clicked button.
        switch (this.which){
            case 0:
                // Request code 1 and request code 2 both ask for the camera, letting the result
                // handler tell the two dialogs apart.
                PermissionHelper.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1);
                return;
            case 1:
                activity.onBackPressed();
                return;
            case 2:
                PermissionHelper.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 2);
                return;
            // Any other kind cancels with result code 0 and closes the activity unless it is
            // already finishing.
            default:
                activity.setResult(0, new Intent());
                if (!activity.isFinishing()) {
                    activity.finish();
                }
        }
    }
}
