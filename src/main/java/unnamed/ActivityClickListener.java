/*
 * Handles the QR scanner screen's clicks: action 0 goes back, and any other value opens manual
 * entry and closes the scanner.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.ibm.security.verifyapp.activities.ManualEntryActivity;
import com.ibm.security.verifyapp.activities.ScanQrCodeActivity;

/**
 * Runs one of the scanner screen's clicks, chosen by action: 0 closes the scanner, 1 opens manual
 * entry.
 */
public final class ActivityClickListener implements View.OnClickListener {

    public final Object target;
    public final int action;

    public ActivityClickListener(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // target must be a ScanQrCodeActivity; any other object makes this cast throw
        // ClassCastException.
        ScanQrCodeActivity activity = (ScanQrCodeActivity) target;
        switch (action) {
            case 0:
                activity.onBackPressed();
                return;
            default:
                activity.startActivity(new Intent(activity, ManualEntryActivity.class));
                // Finishes the scanner unless it is already finishing, so going back from manual
                // entry skips it.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
        }
    }
}
