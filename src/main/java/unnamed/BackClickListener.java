/*
 * Click listener for the account screen that triggers the screen's back navigation. The case 0
 * branch and the default branch both call onBackPressed, so every kind value behaves the same.
 */
package unnamed;

import android.view.View;

import com.ibm.security.verifyapp.activities.ShowAccountActivity;

public final class BackClickListener implements View.OnClickListener {
    /**
     * Chooses the switch branch in onClick; no value changes the outcome.
     */
    public final int kind;
    public final ShowAccountActivity activity;
    public BackClickListener(ShowAccountActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        ShowAccountActivity showAccountActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = ShowAccountActivity.DEFAULT_VALUE;
                showAccountActivity.onBackPressed();
                return;
            default:
                int i2 = ShowAccountActivity.DEFAULT_VALUE;
                showAccountActivity.onBackPressed();
                return;
        }
    }
}
