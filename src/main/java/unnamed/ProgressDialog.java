package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app's busy indicator: a dialog that can't be cancelled, with a spinning progress bar over the
 * screen below.
 */
public class ProgressDialog extends Dialog {
    private final ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context);
        // Back and outside taps can't close it; only code dismisses it, so every show needs a
        // matching dismiss.
        setCancelable(false);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the spinner drawn over the screen below.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Keeps the status bar in the colour of the screen below while the dialog shows */
    public void setStatusBarColor(int color) {
        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    /** Stops the spinner before the dialog is dismissed */
    public void stopAnimation() {
        progressBar.setVisibility(View.GONE);
    }
}
