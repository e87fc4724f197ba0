package com.ibm.security.verifyapp;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import unnamed.AppComponents;
import unnamed.CrashReportLifecycle;

/**
 * The app's Application: sets the context holder that the code reads at start, starts Firebase
 * (Crashlytics) and registers the crash-report lifecycle.
 */
public class VerifyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppComponents.Holder.instance.setContext(this);
        FirebaseApp.initializeApp(this);
        registerActivityLifecycleCallbacks(new CrashReportLifecycle());
    }
}
