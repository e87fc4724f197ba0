package com.ibm.security.verifyapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppComponents;
import unnamed.CallbackRunnable;
import unnamed.PreferenceStore;
import unnamed.TaskListener;

/**
 * This activity is the first page a user sees when the app is first loaded. This activity does
 * little more than route the user forwarding on to either the landing page, the welcome page or
 * the main home page.
 */
public class LaunchActivity extends AppCompatActivity {

    /**
     * Routes the user to Landing, Welcome or Home once the splash delay has passed.
     */
    public static final int LAUNCH_FLAG = 0;

    /**
     * Automatically routes the user to the next view after a short timeout.
     */
    @SuppressLint("LogNotTimber")
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Instantiate the splash screen and install it before calling the super. From Android 12
        // (API 31) the library uses the platform splash screen; install must come before
        // super.onCreate.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        // set the splash screen listener after we have called super create
        int SPLASH_TIME_OUT = 1200;
        splashScreen.setOnExitAnimationListener(new TaskListener(25));

        // delete badge state and pending transaction counts from the previous session
        for (Map.Entry<String, ?> entry : PreferenceStore.preferences().getAll().entrySet()) {
            // Badge and pending-count keys are per account with a suffix, so they are matched by
            // suffix and cleared each launch so counts start from zero.
            if (entry.getKey().endsWith(".red_dot_visible") || (entry.getKey().endsWith(".blue_dot_visible")  || entry.getKey().endsWith(".pending_transaction_count"))) {
                // Each removal is committed at once, synchronously, while the loop walks the map
                // that getAll returned.
                PreferenceStore.editor().remove(entry.getKey()).commit();
            }
        }
        for (Map.Entry<String, ?> entry : PreferenceStore.preferences().getAll().entrySet()) {
            // delete the last connection state
            if (entry.getKey().endsWith("internet_connection_available")) {
                PreferenceStore.editor().remove(entry.getKey()).commit();
            }
        }
        for (Map.Entry<String, ?> entry : PreferenceStore.preferences().getAll().entrySet()) {
            // delete notification ids that begin with -
            if (entry.getKey().endsWith(".push_notification_id")) {
                // Only notification ids whose stored value starts with "-" are removed; other ids
                // are kept.
                if (entry.getValue().toString().startsWith("-")){
                    PreferenceStore.editor().remove(entry.getKey()).commit();
                }
            }
        }
        for (Map.Entry<String, ?> entry : PreferenceStore.preferences().getAll().entrySet()) {
            // delete any 'contact support' flags
            if (entry.getKey().endsWith(".need_to_contact_support")) {
                PreferenceStore.editor().remove(entry.getKey()).commit();
            }
        }

        // compute the signing certificate hashes
        String packageName = getApplicationContext().getPackageName();
        List<String> signatureHashes = new ArrayList<>();
        try {
            PackageManager packageManager = AppComponents.Holder.instance.getContext().getPackageManager();
            Signature[] signatures = null;
            // From API 28 the signers come from signingInfo, because the older signatures field is
            // deprecated there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            }
            else {
                signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            }
            // Only the first signer is hashed; an empty signer array would throw here and is not
            // caught.
            Signature signature = signatures[0];
            byte[] bytes = signature.toByteArray();
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            digest.update(bytes);
            signatureHashes.add(CommonBase.toHexString(digest.digest()));

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.toString();
        }
        signatureHashes.toString();

        Intent intent = null;

        // The EULA check comes first: until the versioned key is true, the user always goes to
        // Landing, whatever accounts exist.
        if (!PreferenceStore.getBoolean("eula_accepted_v20210831", false)) {
            intent = new Intent(LaunchActivity.this, LandingActivity.class);
        } else {
            long accountCount = (DataStore.getInstance().countAuthenticators());

            if (accountCount == 0) {
                intent = new Intent(LaunchActivity.this, WelcomeActivity.class);
            }
            else {
                intent = new Intent(LaunchActivity.this, HomeActivity.class);
                // This extra makes HomeActivity run the MFA refresh when it starts.
                intent.putExtra("parent_activity", "LaunchActivity");
            }
        }

        // Navigation is posted to run after 1200 ms on the main looper.
        new Handler().postDelayed(new CallbackRunnable(13, this, intent), SPLASH_TIME_OUT);
    }
}
