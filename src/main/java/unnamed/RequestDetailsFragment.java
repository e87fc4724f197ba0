/*
 * Shows the first view of a pending request: the authenticator's name as the requester, the
 * transaction's channel as the message, and its timestamp. Both objects are read from the fragment
 * arguments each time the view is created and kept in public fields. The details button hands this
 * fragment to ClickListener with action 6.
 */
package unnamed;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.PendingTransaction;

/**
 * The request screen's first view (arguments "authenticator" and "PENDING_TRANSACTION"): who asks
 * and what for; "details" opens the summary of the request's attributes.
 */
public final class RequestDetailsFragment extends Fragment {
    public IMfaAuthenticator authenticator;
    public PendingTransaction pendingTransaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        authenticator = requireArguments().getParcelable("authenticator");
        pendingTransaction = requireArguments().getParcelable("PENDING_TRANSACTION");
        ChallengeHomeBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_challenge_home, container, false);
        binding.requesterText.setText(authenticator.getName());
        binding.messageText.setText(pendingTransaction.channel);
        // The same timestamp is formatted twice, with the device's date format and then its time
        // format, and the two parts are joined by one space.
        binding.timeText.setText(DateFormat.getDateFormat(requireContext()).format(pendingTransaction.timestamp)
                + " " + DateFormat.getTimeFormat(requireContext()).format(pendingTransaction.timestamp));
        binding.detailsButton.setOnClickListener(new ClickListener(this, 6));
        return binding.getRoot();
    }
}
