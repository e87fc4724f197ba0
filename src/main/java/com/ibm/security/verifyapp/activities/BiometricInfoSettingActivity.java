/*
 * Shows the biometric-settings help layout and gives its back button a ClickListener with code 5;
 * the screen does nothing else.
 */
package com.ibm.security.verifyapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ibm.security.verifyapp.R;

import unnamed.ClickListener;

/** Explains how to turn biometrics on in the device settings. */
public class BiometricInfoSettingActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric_info_setting);
        findViewById(R.id.button_biometricinfo_back).setOnClickListener(new ClickListener(this, 5));
    }
}
