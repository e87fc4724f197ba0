/*
 * Robolectric tests of the license screen. Declining through the confirmation dialog closes the
 * screen and leaves the acceptance preference unset, and a screen opened after acceptance hides
 * the disagree button and relabels the agree button.
 */
package com.ibm.security.verifyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.ibm.security.verifyapp.activities.LicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void decliningLeavesTheLicenceUnaccepted() {
        // setup() takes the activity through create, start and resume, so its buttons are laid out
        // and respond to performClick.
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        license.findViewById(R.id.button_license_disagree).performClick();
        // The disagree button opens a dialog, and getLatestDialog returns the most recently shown
        // one, cast to the AppCompat dialog type.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(R.id.button_dialog_disagree)).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(license.isFinishing());
        // Because false is also the default, this passes whether the key was never written or was
        // written as false.
        assertFalse(PreferenceStore.getBoolean("eula_accepted_v20210831", false));
    }

    @Test
    public void reviewModeHidesDisagree() {
        // The flag is written before the activity is built because the screen reads it during
        // setup to choose review mode.
        PreferenceStore.putBoolean("eula_accepted_v20210831", true);
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertEquals(View.INVISIBLE, license.findViewById(R.id.button_license_disagree).getVisibility());
        // In review mode the agree button carries the all-done label instead of its usual text.
        assertEquals(license.getString(R.string.all_done), ((Button) license.findViewById(R.id.button_license_agree)).getText().toString());
    }
}
