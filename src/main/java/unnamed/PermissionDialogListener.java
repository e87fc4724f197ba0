/*
 * Acts on the camera permission dialog by the id given at construction, whichever button was
 * pressed. Id 0 asks again, and any other id closes the screen with result 99.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

/** The camera permission's "are you sure" dialog: 0 = ask for the permission again, 1 = leave without it. */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int id;

    public PermissionDialogListener(Activity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (id) {
            case 0:
                // Request code 12 identifies this request when its result reaches the activity.
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, 12);
                return;
            default:
                activity.setResult(99, new Intent());
                // Skips finish on a screen that is already finishing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
        }
    }
}
