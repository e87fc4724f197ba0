package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ibm.security.verifyapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ActionClickListener;
import unnamed.ClickListener;
import unnamed.FixedActionListener;
import unnamed.SecurityCheck;
import unnamed.SecurityCheckAdapter;
import unnamed.SecurityCheckupBinding;
import unnamed.ScreenCaptureFragment;

/**
 * This Activity indicates the current security status for each of the
 * security checks.
 */
public class SecurityStatusActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;


    public final ArrayList<SecurityCheck> securityChecks = new ArrayList<SecurityCheck>();

    public WeakReference<SecurityStatusActivity> activityRef;


    public SecurityCheckAdapter adapter;



    @Override
    public final void onBackPressed() {

        final Intent intent = new Intent(activityRef.get(), SettingsActivity.class);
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

        activityRef = new WeakReference<SecurityStatusActivity>(this);

        final SecurityCheckupBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_security_checkup);

        binding.actionButton.setOnClickListener(new ClickListener(this, 13));


        final RecyclerView recyclerview = binding.recyclerView;
        final SimpleItemAnimator itemanimator = (SimpleItemAnimator) recyclerview.getItemAnimator();
        itemanimator.setSupportsChangeAnimations(false);

        securityChecks.add(new SecurityCheck(this.getString(R.string.sec_check_latest_android_release), new ArrayList<String>() { { add(getString(R.string.sec_check_latest_android_release_advice)); }}, new FixedActionListener(1), new FixedActionListener(2)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            securityChecks.add(new SecurityCheck(this.getString(R.string.sec_check_background_not_restricted), new ArrayList<String>() { { add(getString(R.string.sec_check_background_not_restricted_advise)); }}, new ActionClickListener(this, 4), new ActionClickListener(this, 5)));
        }

        securityChecks.add(new SecurityCheck(this.getString(R.string.sec_check_device_rooted), new ArrayList<String>() { { add(getString(R.string.sec_check_device_rooted_advice)); }}, new ActionClickListener(this, 6), new FixedActionListener(2)));
        securityChecks.add(new SecurityCheck(this.getString(R.string.sec_check_biometric_enrolled), new ArrayList<String>() { { add(getString(R.string.sec_check_biometric_enrolled_advice)); }}, new ActionClickListener(this, 7), new ActionClickListener(this, 0)));
        securityChecks.add(new SecurityCheck(this.getString(R.string.sec_check_devicepin), new ArrayList<String>() { { add(getString(R.string.sec_check_devicepin_advice)); }}, new ActionClickListener(this, 1), new ActionClickListener(this, 2)));
        securityChecks.add(new SecurityCheck(this.getString(R.string.sec_check_latest_ibm_verify_release), new ArrayList<String>() { { add(getString(R.string.sec_check_latest_ibm_verify_release_advice)); }}, new FixedActionListener(0), new ActionClickListener(this, 3)));

        adapter = new SecurityCheckAdapter(securityChecks);

        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(adapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));

        final FragmentManager fragmentmanager = getSupportFragmentManager();
        final FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
        fragmenttransaction.replace(R.id.screen_capture_container, new ScreenCaptureFragment());
        fragmenttransaction.commit();
    }


    @Override
    public final void onResume() {

        super.onResume();

        this.adapter.notifyDataSetChanged();
    }
}
