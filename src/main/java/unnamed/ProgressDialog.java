package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ibm.security.verifyapp.R;

/**
 * A full-window busy indicator shown over a screen while a request runs; it keeps the screen's
 * status bar colour and cannot be cancelled by the user.
 */
public class ProgressDialog extends Dialog {
    private int statusBarColor = Color.TRANSPARENT;

    public ProgressDialog(Activity activity) {
        super(activity);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.dialog_progress);
        if (window != null) {
            window.setStatusBarColor(statusBarColor);
        }
    }

    public final void setStatusBarColor(int color) {
        statusBarColor = color;
        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    public final void applyStatusBarColor(int color) {
        setStatusBarColor(color);
    }

    /** Stops the spinner; the dialog itself is dismissed by the caller. */
    public final void stopAnimation() {
        View spinner = findViewById(R.id.progressbar_dialog);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }
}
