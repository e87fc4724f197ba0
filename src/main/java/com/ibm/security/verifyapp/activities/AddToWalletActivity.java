/*
 * Runs as a chain of library callbacks. onCreate configures the wallet library from the scanned
 * badge and registers this activity as its listener. Each user or library step then triggers the
 * next: the sign-in dialog, loginCallback, an optional second factor, the can-provision result,
 * wallet readiness, the provisioning blob and finally the credential status. Steps that wait show
 * the single progress dialog and terminal callbacks hide it. Errors go to messageText, and the
 * view button requests view ids and opens the first one.
 */
package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ibm.security.verifyapp.BadgeQRScan;
import com.ibm.security.verifyapp.R;
import com.wavelynxtech.tapsdk.wallet.WlWalletErrorReason;
import com.wavelynxtech.tapsdk.wallet.WlWalletStatus;
import com.wavelynxtech.tapsdk.wallet.WlWalletType;

import io.zalmelia.zalmelia_core.models.LoginResponse;
import io.zalmelia.zalmelia_core.models.ZalmeLiaUserProfile;
import io.zalmelia.zalmelia_sdk.wavelynx.ZalmeLiaWavelynx;
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletCallback;
import io.zalmelia.zalmelia_sdk.wavelynx.models.ZalmeLiaWavelynxConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityAddToWalletBinding;
import unnamed.ApiError;
import unnamed.LoginResultCallback;
import unnamed.ProgressDialog;
import unnamed.ServiceListener;
import unnamed.UiRunnable;
import unnamed.UserProfileResultCallback;

/**
 * Adds the badge of a scanned badge code to the wallet: signs in to the badge's server (with a
 * second factor when it asks for one), then provisions the badge through ZalmeLiaWavelynx, shows its
 * status and opens it in the wallet.
 */
public class AddToWalletActivity extends AppCompatActivity implements ServiceListener, ZalmeLiaWalletCallback {
    private static final String TAG = "AddToWalletActivity(v2.6.7)";

    public ProgressDialog progressDialog;
    public ActivityAddToWalletBinding binding;
    private final ZalmeLiaWavelynx wavelynx = new ZalmeLiaWavelynx();

    /**
     * Shared by the first sign-in and the second factor. onFailure's token means another factor is
     * required, and that same token must go back with the code.
     */
    private final LoginResultCallback loginCallback = new LoginResultCallback() {
        @Override
        public void onSuccess(LoginResponse loginResponse) {
            // Both requests go out together: the title update and the provisioning check proceed
            // independently, and a profile error is only logged.
            wavelynx.getUserProfile(profileCallback);
            wavelynx.checkCanProvision();
        }

        @Override
        public void onFailure(String token) {
            hideProgress();
            showSecondFactor(token);
        }

        @Override
        public void onError(ApiError apiError) {
            hideProgress();
            showError(apiError.getMessage());
        }
    };

    private final UserProfileResultCallback profileCallback = new UserProfileResultCallback() {
        @Override
        public void onSuccess(ZalmeLiaUserProfile userProfile) {
            binding.titleText.setText(getString(R.string.add_to_wallet_signed_in,
                    userProfile.getFirstName(), userProfile.getLastName()));
        }

        @Override
        public void onError(ApiError apiError) {
            Log.w(TAG, "user profile: " + apiError.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_to_wallet);
        // The launching intent must carry a Bundle extra "bundle" holding the BadgeQRScan under
        // "badge_qr_scan".
        BadgeQRScan badge = getIntent().getBundleExtra("bundle").getParcelable("badge_qr_scan");

        binding.closeButton.setOnClickListener(v -> finish());
        binding.addButton.setOnClickListener(v -> showSignIn());
        binding.viewButton.setOnClickListener(v -> {
            showProgress();
            wavelynx.viewInWalletEndpointAllPlatforms();
        });
        // The activity itself receives the library's callbacks, and the list restricts
        // provisioning to the GOOGLE wallet type.
        wavelynx.initialize(getApplicationContext(), this,
                new ZalmeLiaWavelynxConfiguration(badge.baseUrl, badge.instanceUUID, badge.organizationUUID),
                this, this, new ArrayList<>(Collections.singletonList(WlWalletType.GOOGLE)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the wallet: the badge's status tells whether it was added
        if (wavelynx.getSessionToken() != null) {
            wavelynx.getCredentialStatus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities the library started are forwarded to it so its flow can continue.
        wavelynx.checkForActivityResult(this, requestCode);
    }

    @Override
    protected void onDestroy() {
        // Unbinding happens before release, while the library instance is still live.
        wavelynx.unbindWalletController(this);
        wavelynx.release();
        super.onDestroy();
    }

    private void showSignIn() {
        EditText email = new EditText(this);
        email.setHint(R.string.add_to_wallet_email);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText password = new EditText(this);
        password.setHint(R.string.add_to_wallet_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(email);
        fields.addView(password);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_to_wallet_sign_in)
                .setView(fields)
                .setPositiveButton(R.string.add_to_wallet_sign_in, (dialog, which) -> {
                    showProgress();
                    // The email is trimmed but the password is sent exactly as typed, since spaces
                    // may belong to it.
                    wavelynx.signIn(email.getText().toString().trim(), password.getText().toString(), loginCallback);
                })
                .setNegativeButton(R.string.add_to_wallet_cancel, null)
                .show();
    }

    private void showSecondFactor(String token) {
        EditText code = new EditText(this);
        code.setHint(R.string.add_to_wallet_code);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_to_wallet_second_factor)
                .setView(code)
                .setPositiveButton(R.string.add_to_wallet_sign_in, (dialog, which) -> {
                    showProgress();
                    // The token from the first step ties the code to that sign-in attempt.
                    wavelynx.signInMultiFactor(token, code.getText().toString().trim(), loginCallback);
                })
                .setNegativeButton(R.string.add_to_wallet_cancel, null)
                .show();
    }

    public final void showProgress() {
        // A dialog is created only while progressDialog is null, so overlapping steps share one
        // dialog, and none appears once the activity is finishing.
        if (isFinishing() || progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setStatusBarColor(getWindow().getStatusBarColor());
        progressDialog.show();
    }

    public final void hideProgress() {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so any callback may
        // call this.
        runOnUiThread(new UiRunnable(this, 2));
    }

    private void showError(String message) {
        binding.messageText.setText(getString(R.string.add_to_wallet_error, message));
    }

    @Override
    public void handleWalletReady(boolean ready, WlWalletType type, WlWalletErrorReason reason) {
        // When the wallet is ready, provisioning starts and the progress dialog stays up until a
        // later callback hides it.
        if (ready) {
            wavelynx.startPassProvisioningGoogle(this);
        } else if (!isFinishing()) {
            hideProgress();
            binding.messageText.setText(R.string.add_to_wallet_no_wallet);
        }
    }

    @Override
    public void handleProvisioningBlob(String blob, WlWalletType type) {
        Log.i(TAG, "onProvisionPending: " + type);
        // The blob goes straight back to the library for the wallet type that produced it.
        wavelynx.wallet(blob, type);
    }

    @Override
    public void handleError(WlWalletStatus status, WlWalletErrorReason reason, WlWalletType type, String message) {
        hideProgress();
        showError(message);
    }

    @Override
    public void onServiceConnected(boolean isStarted) {
        Log.i(TAG, "wallet service connected: " + isStarted);
    }

    @Override
    public void onCanProvisionResult(boolean canProvision) {
        if (canProvision) {
            wavelynx.bindWalletController(this);
            wavelynx.checkEligibility(this, WlWalletType.GOOGLE);
        } else {
            // Even without provisioning rights, the badge's current status is still fetched so
            // that onCredentialStatus can show it.
            binding.messageText.setText(R.string.add_to_wallet_cannot_provision);
            wavelynx.getCredentialStatus();
            hideProgress();
        }
    }

    @Override
    public void onCredentialStatus(String status) {
        hideProgress();
        // An empty status leaves the message as it was, and the view button shows only for exactly
        // "Active", case included.
        if (!status.isEmpty()) {
            binding.messageText.setText(getString(R.string.add_to_wallet_status, status));
            binding.viewButton.setVisibility("Active".equals(status) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewIdsResult(List<String> viewIds) {
        hideProgress();
        // Only the first view id is opened; an empty list just ends the wait.
        if (!viewIds.isEmpty()) {
            wavelynx.viewInWallet(this, viewIds.get(0), WlWalletType.GOOGLE);
        }
    }

    @Override
    public void onApiError(ApiError error) {
        hideProgress();
        showError(error.getMessage());
    }

    @Override
    public void onApiWalletError(ApiError error) {
        hideProgress();
        showError(error.getMessage());
    }
}
