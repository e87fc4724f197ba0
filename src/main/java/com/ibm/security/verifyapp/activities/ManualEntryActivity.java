/*
 * Lets the user type a name, an account name and a base32 secret, keeps the enroll button disabled
 * until the input passes validation, then builds a 6-digit, 30-second OTP authenticator, saves it
 * and opens the enrollment-done screen. One InputValidationWatcher is attached to all three
 * fields, so any edit re-checks the whole form, and EnrollClickListener reads the same fields when
 * the button is pressed. The secret field upper-cases what is typed, which is what the base32
 * pattern expects. Screenshots of the window are blocked unless the protection preference is set
 * to false.
 */
package com.ibm.security.verifyapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.preference.PreferenceManager;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifysdk.HmacAlgorithm;
import com.ibm.security.verifysdk.OtpAuthenticator;

import java.util.regex.Pattern;

import unnamed.ClickListener;
import unnamed.ManualEntryBinding;
import unnamed.OtpGenerator;

/**
 * This activity provides support for OTP authenticator enrollment through a Manual Entry flow.
 * It allows a user to manually enter details about an OTP account, such as secret keys, in order to enroll.
 */
public class ManualEntryActivity extends AppCompatActivity {
    public static final int REQUEST_FLAG = 0;

    /**
     * Accepts only upper-case A to Z, digits 2 to 7 and '='; for example "ABCD2345" matches, while
     * "abcd2345" or "ABC1" do not. Hyphens are stripped before matching.
     */
    public final Pattern base32Pattern = Pattern.compile("^[A-Z2-7=]+$");
    /**
     * The same algorithm is used to test the secret during validation and to build the saved
     * authenticator, so a secret that passes the check is built with the same settings.
     */
    public final HmacAlgorithm hmacAlgorithm = HmacAlgorithm.SHA1;
    public ManualEntryBinding binding;



    public final class EnrollClickListener implements View.OnClickListener {

        public final Context context;

        public EnrollClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {

            // create a new authenticator
            OtpAuthenticator.OtpType type = binding.totpToggle.isChecked() ? OtpAuthenticator.OtpType.totp : OtpAuthenticator.OtpType.hotp;

            // Hyphens are removed from the secret again here; 6 and 30 match the values given to
            // OtpGenerator in the validation. The OTP type is totp when the toggle is checked and
            // hotp otherwise.
            OtpAuthenticator authenticator = new OtpAuthenticator(binding.secretInput.getText().toString().replace("-",""),
                    binding.nameInput.getText().toString(), binding.accountNameInput.getText().toString(), 6, 30, hmacAlgorithm.name(), 0, type);

            // directly save the authenticator to database
            DataStore.getInstance().saveAuthenticator(authenticator);

            // navigate to a success screen
            Intent i = new Intent(context, EnrollmentDoneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("authenticator", authenticator);
            i.putExtra("bundle", bundle);
            // Clearing the task stops Back from returning to this form, and NO_HISTORY keeps the
            // done screen out of the back stack once the user leaves it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            if (!isFinishing()) {
                finish();
            }
        }
    }

    public final class InputValidationWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            String secret = binding.secretInput.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable text) {
            // The length bounds (4 to 50) apply to the secret.
            Editable secretText = binding.secretInput.getText();
            // Length is measured on the raw text, hyphens included; for example "AB-C" has length
            // 4 and passes this check, leaving "ABC" for the later checks. Out-of-range input
            // disables the button and returns early.
            if ((secretText.length() < 4) || ((secretText.length() > 50))) {
                binding.enrollButton.setEnabled(false);
                return;
            }

            // Both name fields must be non-empty.
            boolean enabled = !(TextUtils.isEmpty(binding.nameInput.getText()) || TextUtils.isEmpty(binding.accountNameInput.getText()));
            String secret = binding.secretInput.getText().toString().replace("-", "");
            enabled = enabled && base32Pattern.matcher(secret).matches();

            if (enabled) {
                try {
                    // The generator is built only as a test and then discarded; an
                    // IllegalArgumentException marks the secret as unusable.
                    new OtpGenerator(secret, 6, hmacAlgorithm, 30);
                } catch (IllegalArgumentException e) {
                    enabled = false;
                }
            }

            binding.enrollButton.setEnabled(enabled);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default is true, so screenshots are blocked unless the preference has been set to
        // false.
        boolean screenCapProtection  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screen_capture_protection_enabled", true);
        if (screenCapProtection) {
            // prevent screenshots and images of app display
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // enable activity transitions and use an explode exit transition
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        // Android requires requestFeature to be called before setContentView, so this must stay
        // above the binding setup.
        getWindow().setExitTransition(new Explode());

        // Perform Android setup
        binding = DataBindingUtil.setContentView(this, R.layout.activity_manual_entry);

        // force upper case in the secret input field
        InputFilter filters[] = binding.secretInput.getFilters();
        // The existing filters, such as any declared in the layout, are kept and AllCaps is added
        // after them.
        InputFilter newFilters[] = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.AllCaps();
        binding.secretInput.setFilters(newFilters);

        // add a component listener to the close button
        binding.closeButton.setOnClickListener(new ClickListener(this, 10));

        // create the input validation listener
        binding.enrollButton.setEnabled(false);
        // The button starts disabled, and only this watcher enables it after an edit; one instance
        // is shared because afterTextChanged reads every field regardless of which one changed.
        InputValidationWatcher inputWatcher = new InputValidationWatcher();

        binding.accountNameInput.addTextChangedListener(inputWatcher);
        binding.nameInput.addTextChangedListener(inputWatcher);
        binding.secretInput.addTextChangedListener(inputWatcher);

        // save the authenticator when the enroll button is clicked
        binding.enrollButton.setOnClickListener(new EnrollClickListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Focus the issuer input field
        binding.nameInput.requestFocus();
    }


}
