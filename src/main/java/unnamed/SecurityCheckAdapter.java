/*
 * RecyclerView adapter over a list of SecurityCheck rows. Each bind runs the row's check afresh,
 * shows passed or failed, and shows the joined advice and the fix button only when the check
 * fails. The fix button runs the row's action. The list is held by reference, so changes to it
 * show once the adapter is notified.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ibm.security.verifyapp.R;

import java.util.ArrayList;

/** Lists the security checks: each row shows its state, and the advice and fix when it fails. */
public final class SecurityCheckAdapter extends RecyclerView.Adapter<SecurityCheckAdapter.CheckViewHolder> {

    public final ArrayList<SecurityCheck> checks;

    public SecurityCheckAdapter(ArrayList<SecurityCheck> checks) {
        this.checks = checks;
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_security_check, parent, false));
    }

    @Override
    public void onBindViewHolder(CheckViewHolder holder, int position) {
        SecurityCheck check = checks.get(position);
        // The check runs on every bind, so a row shows a new state whenever it is rebound, for
        // example after notifyDataSetChanged.
        boolean passed = check.passed();
        holder.title.setText(check.title);
        holder.status.setText(passed ? R.string.sec_check_passed : R.string.sec_check_failed);
        // Advice entries are joined one per line; an empty list gives empty text.
        holder.advice.setText(TextUtils.join("\n", check.advice));
        holder.advice.setVisibility(passed ? View.GONE : View.VISIBLE);
        holder.fix.setVisibility(passed ? View.GONE : View.VISIBLE);
        // The listener is set on each bind, replacing the one a recycled holder had, so a button
        // never runs another row's action.
        holder.fix.setOnClickListener(v -> {
            try {
                check.action.call();
            } catch (Exception ignored) {
                // a fix that cannot open its screen leaves the row as it is
            }
        });
    }

    @Override
    public int getItemCount() {
        return checks.size();
    }

    public static final class CheckViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView status;
        public final TextView advice;
        public final Button fix;

        /**
         * The views are looked up once per holder and reused across binds.
         */
        public CheckViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.textview_securitycheck_title);
            status = view.findViewById(R.id.textview_securitycheck_status);
            advice = view.findViewById(R.id.textview_securitycheck_advice);
            fix = view.findViewById(R.id.button_securitycheck_fix);
        }
    }
}
