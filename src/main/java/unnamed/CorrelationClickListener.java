package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;

/**
 * The correlation dialog's submit button: the value typed must match the one the request shows
 * on the other device; a match approves, anything else is marked on the field.
 */
public final class CorrelationClickListener implements View.OnClickListener {
    public final ChallengeRequestActivity activity;
    public final EditText input;
    public final String expected;
    public final AlertDialog dialog;

    public CorrelationClickListener(ChallengeRequestActivity activity, EditText input, String expected, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.expected = expected;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Surrounding spaces are dropped; the comparison is exact and case-sensitive.
        String value = input.getText().toString().trim();
        // A null expected value never matches, so the dialog stays open.
        if (expected != null && expected.equals(value)) {
            // The dialog closes before approving; on a mismatch it stays open for another try.
            dialog.dismiss();
            activity.approve();
        } else {
            input.setError(activity.getString(R.string.correlation_mismatch));
        }
    }
}
