package com.ibm.security.verifyapp;

import com.google.firebase.FirebaseApp;
import com.ibm.mce.sdk.api.MceApplication;
import com.ibm.mce.sdk.api.MceSdk;

import unnamed.AppComponents;
import unnamed.CrashReportLifecycle;

/**
 * The app's Application: sets the context holder that the code reads at start, starts Firebase
 * (Crashlytics), starts the push SDK (MceApplication.onCreate) on the app's notification channel and
 * registers the crash-report lifecycle.
 */
public class VerifyApplication extends MceApplication {

    @Override
    public void onCreate() {
        // Set before super.onCreate starts the push SDK, so start-up code can already read it.
        AppComponents.Holder.instance.setContext(this);
        FirebaseApp.initializeApp(this);
        super.onCreate();
        // Runs after super.onCreate, once the push SDK has started.
        MceSdk.getNotificationsClient().getNotificationsPreference().setNotificationChannelId(this, VerifyMessagingService.notificationChannel(this));
        registerActivityLifecycleCallbacks(new CrashReportLifecycle());
    }
}
