package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ibm.security.verifyapp.R;

import java.lang.ref.WeakReference;
import java.time.Year;

import unnamed.LandingBinding;
import unnamed.LiveDataObserver;

public class LandingActivity extends AppCompatActivity {
    public static final int INITIAL_FLAG = 0;

    public WeakReference<LandingActivity> activityRef;
    /**
     * registerForActivityResult has to be called before the activity is started, so it is done in
     * a field initializer rather than inside a click handler.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LiveDataObserver(this, 13));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LandingBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_landing);

        String versionMessage = "Version 2.6.7 (134)";
        binding.versionText.setText(versionMessage);

        int year = Year.now().getValue();
        String legalText = "\u00a9 Copyright Example Corp. 2016, " + year;
        binding.copyrightText.setText(legalText);

        // Both listeners below read this reference when clicked; get() returns this activity while
        // it is still reachable.
        activityRef = new WeakReference<>(this);

        View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent privacy = new Intent(activityRef.get(), PrivacyPolicyActivity.class);
                resultLauncher.launch(privacy);
                // Called right after launch so the slide animations apply to this transition.
                overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
            }
        };
        binding.privacyButton.setOnClickListener(privacyPolicyListener);

        View.OnClickListener licenseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent license = new Intent(activityRef.get(), LicenseActivity.class);
                resultLauncher.launch(license);
                overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
            }
        };
        binding.licenseButton.setOnClickListener(licenseListener);
    }
}
