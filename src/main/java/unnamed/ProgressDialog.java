package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

/** A busy indicator shown over a screen while it waits for the network. */
public final class ProgressDialog extends Dialog {

    public final ProgressBar spinner;

    public ProgressDialog(Activity activity) {
        super(activity);
        spinner = new ProgressBar(activity);
        setContentView(spinner);
        setCancelable(false);
    }

    /** Keeps the status bar in the colour of the screen below. */
    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void stopAnimation() {
        spinner.setVisibility(View.GONE);
    }
}
