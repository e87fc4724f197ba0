/*
 * Tests the launch path through StartApp. A first start shows the landing screen with the version.
 * Accepting the licence stores the acceptance and routes on to the welcome screen, and the next
 * start opens welcome directly. A launch clears flags and notification ids left from the last
 * session. With a saved account, a launch goes to the account list.
 */
package com.ibm.security.verifyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.activities.LandingActivity;
import com.ibm.security.verifyapp.activities.LicenseActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifysdk.OtpAuthenticator;
import com.ibm.security.verifysdk.OtpQRScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.keystore.AndroidKeyStoreStandIn;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstLaunchShowsLandingWithVersion() {
        // No licence has been accepted in this test, so the first screen must be the landing
        // screen.
        Activity shown = StartApp.start();
        assertTrue(shown instanceof LandingActivity);
        assertTrue(StartApp.visibleTexts(shown.getWindow().getDecorView()).contains("Version 2.6.7 (134)"));
    }

    @Test
    public void acceptingTheLicenceIsStoredAndTheNextLaunchWelcomes() {
        LandingActivity landing = (LandingActivity) StartApp.start();
        landing.findViewById(R.id.button_landing_activity_continue).performClick();
        Intent licence = shadowOf(landing).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), licence.getComponent().getClassName());

        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class, licence).setup().get();
        license.findViewById(R.id.button_license_agree).performClick();
        // Agreeing both stores the acceptance flag and finishes the licence screen.
        assertTrue(license.isFinishing());
        assertTrue(PreferenceStore.getBoolean("eula_accepted_v20210831", false));

        // back on the landing screen, the result routes on
        shadowOf(landing).receiveResult(licence, Activity.RESULT_CANCELED, null);
        // Even a cancelled result leads on to welcome, because the acceptance is read from
        // preferences.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        // the intro video is absent, so the still images take its place
        WelcomeActivity welcome = (WelcomeActivity) StartApp.start();
        assertEquals(View.VISIBLE, welcome.introImage.getVisibility());
        assertEquals(View.GONE, welcome.videoView.getVisibility());
    }

    @Test
    public void launchClearsTheLastSessionsState() {
        // Red-dot and contact-support flags must be removed. Of the stored notification ids, the
        // one holding "-4" is removed and the one holding "7" is kept.
        PreferenceStore.putBoolean("acme.red_dot_visible", true);
        PreferenceStore.putString("tx1.push_notification_id", "-4");
        PreferenceStore.putString("tx2.push_notification_id", "7");
        PreferenceStore.putBoolean("acme.need_to_contact_support", true);
        StartApp.launch();
        assertFalse(PreferenceStore.preferences().contains("acme.red_dot_visible"));
        assertFalse(PreferenceStore.preferences().contains("tx1.push_notification_id"));
        assertTrue(PreferenceStore.preferences().contains("tx2.push_notification_id"));
        assertFalse(PreferenceStore.preferences().contains("acme.need_to_contact_support"));
    }

    @Test
    public void launchWithAnAccountGoesHome() throws Exception {
        PreferenceStore.putBoolean("eula_accepted_v20210831", true);
        // The key store replacement is installed before the first DataStore use, which saves the
        // account.
        AndroidKeyStoreStandIn.install();
        DataStore.getInstance().saveAuthenticator(new OtpAuthenticator(new OtpQRScan("otpauth://totp/Acme:bob?secret=GEZDGNBVGY3TQOJQ")));
        Intent next = StartApp.launch();
        // With an account saved, the launch goes straight to the account list, and parent_activity
        // names LaunchActivity as the screen it came from.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LaunchActivity", next.getStringExtra("parent_activity"));
    }
}
