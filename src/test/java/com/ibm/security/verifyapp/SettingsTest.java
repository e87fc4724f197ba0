/*
 * Robolectric tests of the settings screen and the security status screen. One test taps each
 * settings row in turn and checks which activity the started intent names, along with the version
 * label. The other tests build the status screen and read a check's row through the status helper,
 * which lays out the RecyclerView first. Each of these tests changes device state through a shadow
 * or PreferenceStore before the screen is built, because the checks are evaluated when the
 * activity is set up.
 */
package com.ibm.security.verifyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.ibm.security.verifyapp.activities.LicenseActivity;
import com.ibm.security.verifyapp.activities.PrivacyPolicyActivity;
import com.ibm.security.verifyapp.activities.SecurityStatusActivity;
import com.ibm.security.verifyapp.activities.SettingsActivity;
import com.ibm.security.verifyapp.activities.ThirdPartyNoticesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsRowsOpenTheirScreens() {
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i], so both
        // arrays must keep the same length and order.
        int[] rows = { R.id.rl_settings_3rdparties, R.id.rl_settings_assessment, R.id.rl_settings_privacy, R.id.rl_settings_termsofuse };
        Class<?>[] screens = { ThirdPartyNoticesActivity.class, SecurityStatusActivity.class, PrivacyPolicyActivity.class, LicenseActivity.class };
        for (int i = 0; i < rows.length; i++) {
            // A fresh activity is built for each row, so every click's intent is read from its own
            // activity's started-intent queue.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals("2.6.7 (134)", ((TextView) settings.findViewById(R.id.tv_settings_version_value)).getText().toString());
            settings.findViewById(rows[i]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    /** The text of the status line of the check at this row. */
    private static String status(SecurityStatusActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.rv_security_checks);
        // A RecyclerView creates child views only when laid out. Here it is laid out in a 1000 by
        // 4000 box, and the row index matches the child index only while every row fits in that
        // box.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.textview_securitycheck_status)).getText().toString();
    }

    @Test
    public void securityChecksReportTheDeviceState() {
        Context context = RuntimeEnvironment.getApplication();
        SecurityStatusActivity activity = Robolectric.buildActivity(SecurityStatusActivity.class).setup().get();
        // The device PIN check is found by its distance from the end of securityChecks: second to
        // last here, with the release check last.
        int pinRow = activity.securityChecks.size() - 2;
        assertEquals(context.getString(R.string.sec_check_devicepin), activity.securityChecks.get(pinRow).title);
        assertEquals(context.getString(R.string.sec_check_failed), status(activity, pinRow));

        // With the keyguard shadow now reporting a secure device, a new activity is built, because
        // the first one already computed its result as failed.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        activity = Robolectric.buildActivity(SecurityStatusActivity.class).setup().get();
        assertEquals(context.getString(R.string.sec_check_passed), status(activity, pinRow));
        assertTrue(activity.securityChecks.get(pinRow).passed());
    }

    @Test
    public void newerStoreBuildFailsTheReleaseCheckAndOffersTheStore() {
        // The stored latest version code, 135, is one above the 134 shown in the version label, so
        // the store appears to hold a newer build.
        PreferenceStore.putInt(135, "latest_app_version_code");
        SecurityStatusActivity activity = Robolectric.buildActivity(SecurityStatusActivity.class).setup().get();
        int row = activity.securityChecks.size() - 1;
        assertEquals(activity.getString(R.string.sec_check_failed), status(activity, row));
        View fix = ((RecyclerView) activity.findViewById(R.id.rv_security_checks)).getChildAt(row).findViewById(R.id.button_securitycheck_fix);
        assertEquals(View.VISIBLE, fix.getVisibility());
        // The fix button starts an intent whose data is the store's market details URI for this
        // app's package.
        fix.performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
