/*
 * Asks the user for the notification permission and returns a result to the caller once the
 * outcome is known. onCreate binds the description text and the two buttons to
 * SettingsClickListener codes 0–2. If the stored "notification_permission_rationale" flag is set,
 * it also swaps in the "go to settings" wording. onRequestPermissionsResult handles request code
 * 1, which finishes on grant and otherwise shows a rationale dialog or the settings wording, and
 * request code 2, which always finishes. onResume finishes whenever the permission is already
 * held, which covers returning from system settings. setResultAndFinish is the only exit.
 */
package com.ibm.security.verifyapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.ibm.security.verifyapp.R;

import unnamed.HtmlFormatter;
import unnamed.NotificationPermissionBinding;
import unnamed.PreferenceStore;
import unnamed.RationaleDialogListener;
import unnamed.SettingsClickListener;

public class NotificationPermissionActivity extends AppCompatActivity {

    /**
     * The value is 0, the same as Activity.RESULT_CANCELED, so callers cannot tell it apart from a
     * cancel.
     */
    public static final int NO_RESULT = 0;

    /**
     * Opens settings only when the description no longer shows the default text, that is, after it
     * was replaced with the "go to settings" wording. If no app can handle the app-details screen,
     * it falls back to the general application settings list.
     */
    public void onClickDescriptionText(View view) {
        String notificationPermissionDescription = getResources().getString(R.string.notificationpermission_description);
        if (!notificationPermissionDescription.contentEquals(((TextView)view).getText())) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.ibm.security.verifyapp"));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permission);
        NotificationPermissionBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_notification_permission);
        binding.descriptionText.setOnClickListener(new SettingsClickListener(this, 0));
        binding.primaryButton.setOnClickListener(new SettingsClickListener(this, 1));
        binding.secondaryButton.setOnClickListener(new SettingsClickListener(this, 2));
        // The flag defaults to false, so the normal wording stays unless the flag was stored as
        // true.
        if (PreferenceStore.getBoolean("notification_permission_rationale",false)) {
            TextView textview = findViewById(R.id.textview_notificationpermission_title);
            textview.setText(HtmlFormatter.format(getResources().getString(R.string.notificationpermission_disabled)));
            TextView textview2 = findViewById(R.id.textview_notificationpermission_description);
            textview2.setText(HtmlFormatter.format(getResources().getString(R.string.notificationpermission_goto_settings)));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults array, as delivered when the request is interrupted, is
            // treated the same as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // If the permission was granted, then finish.
                setResultAndFinish(RESULT_OK);
            } else {
                // Show rationale if the permission was denied.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    String title = getString(R.string.notificationpermission_permission_dialog_title);
                    String message = getString(R.string.notificationpermission_rationale);
                    RationaleDialogListener retryListener = new RationaleDialogListener(this, 0);
                    RationaleDialogListener settingsListener = new RationaleDialogListener(this, 1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.IBM_Dark_AlertDialog);
                    builder.setTitle(title).setMessage(message).setCancelable(false);
                    builder.setPositiveButton(getString(R.string.all_retry),retryListener);
                    builder.setNegativeButton(getString(R.string.all_imsure),settingsListener);
                    // Skipping show() on a finishing activity avoids attaching a dialog to a
                    // window that is being torn down.
                    if (!isFinishing()) {
                        builder.show();
                    }
                } else {
                    TextView textview = findViewById(R.id.textview_notificationpermission_title);
                    textview.setText(HtmlFormatter.format(getResources().getString(R.string.notificationpermission_disabled)));
                    TextView textview2 = findViewById(R.id.textview_notificationpermission_description);
                    textview2.setText(HtmlFormatter.format(getResources().getString(R.string.notificationpermission_goto_settings)));
                }
            }
        }

        // Unlike code 1, this request never re-prompts: a grant returns RESULT_OK and anything
        // else returns NO_RESULT.
        if (requestCode == 2) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setResultAndFinish(RESULT_OK);
            } else {
                setResultAndFinish(NO_RESULT);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // If this screen is resumed and has the permission, then finish this activity.
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            setResultAndFinish(RESULT_OK);
        }
    }

    /**
     * The result is set before finish so the caller receives it. The isFinishing guard makes a
     * second call harmless, for example onResume running after a grant was already handled.
     */
    public final void setResultAndFinish(int result) {
        setResult(result);
        if (!isFinishing()) {
            finish();
        }
    }
}
