package unnamed;

import android.app.Activity;

/** The busy indicator shown while accounts are refreshed or connected. */
public final class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Activity activity) {
        super(activity);
    }
}
