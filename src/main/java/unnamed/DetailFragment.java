/*
 * Builds the account details text from the Parcelable authenticator in the fragment's arguments
 * and shows it in one TextView. Every account shows its name and account name. OTP accounts add
 * type, algorithm and digits, and MFA accounts add the registration server and one line per
 * enrolled method.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifysdk.AuthenticationMethod;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.OtpAuthenticator;

/** The account screen's details (argument "authenticator"): what the account is and holds. */
public final class DetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_detail, container, false);
        // requireArguments throws if no arguments were set, and a missing "authenticator" entry
        // yields null, so the getName call below fails.
        IAuthenticator authenticator = requireArguments().getParcelable("authenticator");
        StringBuilder details = new StringBuilder();
        details.append(getString(R.string.detail_name)).append(": ").append(authenticator.getName()).append('\n');
        details.append(getString(R.string.detail_account)).append(": ").append(authenticator.getAccountName());
        // OtpAuthenticator is tested first, so an object of both kinds shows only the OTP lines.
        if (authenticator instanceof OtpAuthenticator) {
            OtpAuthenticator otp = (OtpAuthenticator) authenticator;
            // Shows the OTP type's enum name in upper case, so a constant named totp reads TOTP.
            details.append('\n').append(getString(R.string.detail_type)).append(": ").append(otp.getOtpType().name().toUpperCase());
            details.append('\n').append(getString(R.string.detail_algorithm)).append(": ").append(otp.getAlgorithm());
            details.append('\n').append(getString(R.string.detail_digits)).append(": ").append(otp.getDigits());
        } else if (authenticator instanceof IMfaAuthenticator) {
            IMfaAuthenticator mfa = (IMfaAuthenticator) authenticator;
            details.append('\n').append(getString(R.string.detail_server)).append(": ").append(mfa.getRegistrationUri());
            // An account with no enrolled methods adds no method lines.
            for (AuthenticationMethod method : mfa.getEnrolledMethods()) {
                details.append('\n').append(getString(R.string.detail_method)).append(": ").append(method.getSubType());
            }
        }
        ((TextView) view.findViewById(R.id.textview_account_detail)).setText(details);
        return view;
    }
}
