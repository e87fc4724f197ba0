package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ibm.security.verifyapp.R;

import unnamed.AppComponents;

/**
 * Shown when the request was refused because biometrics are locked out after too many failed
 * attempts; the button returns to the account list.
 */
public class BiometricLockoutActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_biometric_lockout);
    }

    public void onClickBackToAccounts(View view) {
        Intent intent = new Intent(AppComponents.Holder.instance.getContext(), HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back the HomeActivity already in the task and closes
        // the screens above it. No second one is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // It slides in from the left, the reverse of a forward move, so the change reads as going
        // back.
        overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
        if (!isFinishing()) {
            finish();
        }
    }
}
