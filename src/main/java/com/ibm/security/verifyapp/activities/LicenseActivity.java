package com.ibm.security.verifyapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ibm.security.verifyapp.R;

import java.lang.ref.WeakReference;

import unnamed.PreferenceStore;

/**
 * This activity shows the End User License Agreement (EULA) and asks the user to agree to it.
 */
public class LicenseActivity extends AppCompatActivity {

    /** The dialog shown when the user disagrees */
    public AlertDialog dialog;

    /** A reference to this LicenseActivity. */
    public WeakReference<LicenseActivity> activityRef;

    /** A boolean indicating if the user has already agreed and is just reviewing the EULA terms */
    public boolean eulaAccepted = false;

    /**
     * Initializes the Activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Perform Android setup
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<LicenseActivity>(this);
        // When the EULA is already accepted, the screen is only for review.
        eulaAccepted = PreferenceStore.getBoolean("eula_accepted_v20210831", false);

        // Display End User Licensing Agreement information to user
        setContentView(R.layout.activity_license);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Only on review is disagree hidden; INVISIBLE keeps its space so the layout does not
        // shift.
        if (eulaAccepted) {
            // Hide disagree button
            View disagreeButton = (Button) findViewById(R.id.button_license_disagree);
            disagreeButton.setVisibility(View.INVISIBLE);

            // Set second button as ´Done´
            Button agreeButton = (Button) findViewById(R.id.button_license_agree);
            agreeButton.setText(R.string.all_done);
        }
    }

    /**
     * Processes all actions when agreeing to the end user licensing agreement. This method complies
     * with the 'android:onClick' specification in activity_license.xml
     *
     * @param view The view that invoked the method.
     */
    public void onClickAgree(final View view) {

        // Record that the EULA was accepted
        PreferenceStore.setBoolean("eula_accepted_v20210831", true);

        // Exit activity
        if (!isFinishing()) {
            // Agreeing only stores the flag and closes; where the user goes next is up to the
            // calling screen.
            finish();
        }

        // Set animation
        overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
    }

    /**
     * Processes all actions when choosing to disagree to the end user licensing agreement. This
     * method complies with the 'android:onClick' specification in activity_license.xml
     *
     * @param view The view that invoked the method.
     */
    public void onClickDisagree(final View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.IBM_Dark_AlertDialog);
        builder.setTitle(getString(R.string.are_you_sure));
        builder.setMessage(getString(R.string.tos_disagree_dialog_description));

        // The dialog is not shown once the activity is finishing, because showing a dialog on a
        // finishing window can fail.
        if (this.isFinishing()) {
            return;
        }

        builder.setView(getLayoutInflater().inflate(R.layout.dialog_two_buttons_eula, null));
        dialog = builder.show();
    }

    /**
     * Processes actions when choosing to continue; cancels the disagree dialog.
     *
     * @param view The view that invoked the method.
     */
    public void onClickDialogContinue(View view) {
        // cancel keeps the dialog reference, so the user can return to it; dismiss below clears
        // it.
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Processes actions when choosing to confirm dimissal of the EULA licensing agreement.
     *
     * @param view The view that invoked the method.
     */
    public void onClickDialogDisagree(View view) {

        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }

        // Set animation
        overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);

        // Exit activity
        if (!isFinishing()) {
            // Disagreeing just closes the screen; the acceptance flag is left as it was.
            finish();
        }
    }
}
