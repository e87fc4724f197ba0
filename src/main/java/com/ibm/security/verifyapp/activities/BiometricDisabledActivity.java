package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ibm.security.verifyapp.R;

import unnamed.ActivityBiometricDisabledBinding;
import unnamed.ClickListener;

/**
 * Shown when the new account could use biometrics but the device has none enrolled: the user can
 * read how to turn them on, or go on without them.
 */
public class BiometricDisabledActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBiometricDisabledBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_biometric_disabled);
        binding.closeButton.setOnClickListener(new ClickListener(this, 4));
    }

    /**
     * This screen is not finished, so Back from the settings help returns here.
     */
    public void onClickSettings(View v) {
        startActivity(new Intent(this, BiometricInfoSettingActivity.class));
    }

    // Goes on to the account-added screen with the account given to this screen.
    public void onClickSkip(View v) {
        Intent intent = new Intent(this, EnrollmentDoneActivity.class);
        // The "bundle" extra given to this screen is forwarded unchanged.
        intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
        // NEW_TASK with CLEAR_TASK empties the task, so Back cannot reach the registration
        // screens. NO_HISTORY keeps the done screen off the stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        if (!isFinishing()) {
            finish();
        }
    }
}
