package com.ibm.security.verifyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ibm.security.verifyapp.activities.LandingActivity;
import com.ibm.security.verifyapp.activities.LicenseActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstLaunchShowsLandingWithVersion() {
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
        assertTrue(license.isFinishing());
        assertTrue(PreferenceStore.getBoolean("eula_accepted_v20210831", false));

        // back on the landing screen, the result routes on
        shadowOf(landing).receiveResult(licence, Activity.RESULT_CANCELED, null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        assertTrue(StartApp.start() instanceof WelcomeActivity);
    }
}
