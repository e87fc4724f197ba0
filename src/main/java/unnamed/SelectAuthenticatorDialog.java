package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.OnPremiseAuthenticator;

import java.util.ArrayList;

/**
 * Lets the user pick the account to sign in with when several match a login code. The arguments
 * hold each account under "authenticator-&lt;id&gt;", and "qrlogin_endpoint" and "lsi"; without an
 * endpoint the picked on-premise account's own login endpoint is used.
 */
public final class SelectAuthenticatorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        ArrayList<IMfaAuthenticator> authenticators = new ArrayList<>();
        // Bundle key order is not fixed, but names and picks both index this one list, so they
        // stay aligned.
        for (String key : arguments.keySet()) {
            if (key.startsWith("authenticator-")) {
                authenticators.add(arguments.getParcelable(key));
            }
        }
        String[] names = new String[authenticators.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = authenticators.get(i).getName() + "\n" + authenticators.get(i).getAccountName();
        }
        return new AlertDialog.Builder(requireActivity(), R.style.IBM_Dark_AlertDialog)
                .setTitle(R.string.select_account_title)
                .setItems(names, (dialog, which) -> {
                    IMfaAuthenticator authenticator = authenticators.get(which);
                    // Only an on-premise account can supply its own endpoint; for any other kind
                    // the endpoint may stay null.
                    String endpoint = arguments.getString("qrlogin_endpoint");
                    if (endpoint == null && authenticator instanceof OnPremiseAuthenticator) {
                        endpoint = ((OnPremiseAuthenticator) authenticator).getQrLoginUri();
                    }
                    ((ConnectAccountActivity) requireActivity()).authenticateWithRefresh(authenticator, endpoint, arguments.getString("lsi"));
                })
                .create();
    }
}
