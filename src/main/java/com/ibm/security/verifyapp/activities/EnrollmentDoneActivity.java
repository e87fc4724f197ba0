package com.ibm.security.verifyapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.transition.Explode;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ibm.security.verifyapp.R;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;

import unnamed.EnrollmentDoneBinding;
import unnamed.ErrorHandler;

public class EnrollmentDoneActivity extends AppCompatActivity {
    public final String tag = "EnrollmentDoneActivity(v2.6.7)";

    public EnrollmentDoneBinding binding;
    public IAuthenticator authenticator;

    public static final int NONE = 0;

    public final AuthenticatorRemovedReceiver removalReceiver;

    public EnrollmentDoneActivity() {
        super();
        removalReceiver = new AuthenticatorRemovedReceiver();

    }

    public void onClickDone(View v) {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);

        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        getWindow().setExitTransition(new Explode());

        if (getIntent().hasExtra("bundle")) {
            authenticator = getIntent().getBundleExtra("bundle").getParcelable("authenticator");

            binding = DataBindingUtil.setContentView(this, R.layout.activity_enrollment_done);
            binding.description.setText(Html.fromHtml(getString(R.string.enrollmentdone_description, Html.escapeHtml(authenticator.getName())), Html.FROM_HTML_MODE_COMPACT));

            if (authenticator instanceof IMfaAuthenticator) {
                binding.doneButton.setEnabled(false);
                IMfaAuthenticator mfaAuthenticator = (IMfaAuthenticator) authenticator;
                FirebaseCrashlytics.getInstance().setCustomKey("method", "EnDo.oC");
                ErrorHandler errorHandler = new ErrorHandler(12, this, mfaAuthenticator);

                AuthenticatorContext.SingletonHolder.instance.refreshAuthenticator(mfaAuthenticator, errorHandler);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        unregisterReceiver(removalReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("AUTHENTICATOR_REMOVE");
        registerReceiver(removalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
