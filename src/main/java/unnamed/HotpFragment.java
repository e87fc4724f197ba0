/*
 * Shows the HOTP code for the account in the fragment's arguments. showCode builds a generator
 * from the secret, digits and algorithm and takes the code for the current counter. The next
 * button raises the counter, saves the account through DataStore and redraws. A tap on the code
 * copies it through ShowAccountActivity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.ShowAccountActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifysdk.OtpAuthenticator;
import com.ibm.security.verifysdk.OtpGeneratorContext;

/**
 * The account screen's counter-based code (argument "authenticator", an HOTP account): the code
 * of the stored counter; "next" moves the counter on, stores it and shows the next code; a tap on
 * the code copies it.
 */
public final class HotpFragment extends Fragment {
    private OtpAuthenticator authenticator;
    private TextView codeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotp, container, false);
        codeView = view.findViewById(R.id.textview_otp_code);
        authenticator = requireArguments().getParcelable("authenticator");
        view.findViewById(R.id.button_hotp_next).setOnClickListener(v -> {
            // The counter is saved before the code is shown, so the new value persists even if
            // code generation fails.
            authenticator.setCounter(authenticator.getCounter() + 1);
            DataStore.getInstance().saveAuthenticator(authenticator);
            showCode();
        });
        // The cast requires the fragment to be hosted by ShowAccountActivity; in any other
        // activity the tap throws ClassCastException.
        codeView.setOnClickListener(v -> ((ShowAccountActivity) requireActivity()).copyToClipboard(codeView.getText().toString(), requireActivity()));
        showCode();
        return view;
    }

    private void showCode() {
        try {
            // Each call makes a fresh generator: the first create sets secret, digits and
            // algorithm, and the second returns the code for the counter.
            OtpGeneratorContext generator = new OtpGeneratorContext() { };
            generator.create(authenticator.getSecret(), authenticator.getDigits(), OtpMainFragment.algorithm(authenticator.getAlgorithm()));
            codeView.setText(generator.create((long) authenticator.getCounter()));
        } catch (IllegalArgumentException e) {
            // Rejected key data or settings show OtpMainFragment's placeholder in place of a code.
            codeView.setText(OtpMainFragment.NO_CODE);
        }
    }
}
