package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifysdk.RegistrationAttributes;

import java.lang.ref.WeakReference;

import unnamed.AppContainer;
import unnamed.ApplicationSettingsBinding;
import unnamed.RetryPolicy;
import unnamed.SettingsClickListener;

/**
 * The activity whereby a default set of settings options are provided.
 */
public class SettingsActivity extends AppCompatActivity {

    public WeakReference<SettingsActivity> activityRef;

    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RetryPolicy(5));

    public int counter = 0;

    public ApplicationSettingsBinding binding;


    @Override
    public final void onBackPressed() {

        super.onBackPressed();

        final Intent intent = new Intent(activityRef.get(), HomeActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
        if (!isFinishing()) {
            finish();
        }
    }



    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activityRef = new WeakReference<SettingsActivity>(this);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_application_settings);

        binding.backButton.setOnClickListener(new SettingsClickListener(this, 0));

        binding.thirdPartiesRow.setOnClickListener(new SettingsClickListener(this, 1));

        binding.assessmentRow.setOnClickListener(new SettingsClickListener(this, 2));

        binding.privacyRow.setOnClickListener(new SettingsClickListener(this, 3));

        binding.termsOfUseRow.setOnClickListener(new SettingsClickListener(this, 4));

        binding.userGuideRow.setOnClickListener(new SettingsClickListener(this, 5));

        binding.versionRow.setOnClickListener(new SettingsClickListener(this, 6));
    }


    @Override
    public final void onResume() {

        super.onResume();

        try {
            binding.appVersionText.setText("2.6.7 (134)");
        }
        catch (NullPointerException npe) {
            binding.appVersionText.setText(getString(R.string.all_unknown));
        }

        try {

            binding.sdkVersionText.setText(RegistrationAttributes.getAttributeValue(((AppContainer.AppComponents) null).contextProvider.get(), RegistrationAttributes.VERIFY_SDK_VERSION).toString());
        }
        catch (NullPointerException npe) {
            binding.sdkVersionText.setText(getString(R.string.all_unknown));
        }
    }
}
