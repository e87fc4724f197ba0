/*
 * Lists a pending request's attributes in a plain one-line ArrayAdapter, under a title taken from
 * the type attribute or, when that is absent, a default string. The authenticator and transaction
 * are read from the arguments each time the view is created. The back button hands this fragment
 * to ClickListener with action 7.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.PendingTransaction;

import java.util.ArrayList;
import java.util.Map;

/**
 * The request screen's summary (arguments "authenticator" and "PENDING_TRANSACTION"): the request's
 * attributes, one a line; back returns to the first view.
 */
public final class RequestSummaryFragment extends Fragment {
    public IMfaAuthenticator authenticator;
    public PendingTransaction pendingTransaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        authenticator = requireArguments().getParcelable("authenticator");
        pendingTransaction = requireArguments().getParcelable("PENDING_TRANSACTION");
        ChallengeDetailsListBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_challenge_details_list, container, false);
        String type = pendingTransaction.attributes.get(PendingTransaction.TransactionAttribute.type);
        binding.titleText.setText(type != null ? type : getString(R.string.challenge_default_request_type));
        ArrayList<String> lines = new ArrayList<>();
        // Lines follow the map's own iteration order; the type attribute appears here too, not
        // only in the title.
        for (Map.Entry<PendingTransaction.TransactionAttribute, String> entry : pendingTransaction.attributes.entrySet()) {
            // The image attribute is left out; every other entry becomes one line, so an entry
            // with key type and value X reads "type: X".
            if (entry.getKey() != PendingTransaction.TransactionAttribute.image) {
                lines.add(entry.getKey().name() + ": " + entry.getValue());
            }
        }
        binding.detailsList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, lines));
        binding.backButton.setOnClickListener(new ClickListener(this, 7));
        return binding.getRoot();
    }
}
