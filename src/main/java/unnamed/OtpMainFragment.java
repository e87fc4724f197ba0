/*
 * Shows a live time-based code on the account screen. onCreateView builds an OtpGenerator from the
 * account's secret, digit count, algorithm and period. A self-rescheduling tick then runs from
 * onResume until onPause, redrawing the code and the seconds left in the period, and the dashes
 * appear when no generator could be built. Tapping the code copies the shown text through
 * ShowAccountActivity, so the fragment must sit in that activity.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.ShowAccountActivity;
import com.ibm.security.verifysdk.AuthenticationMethod;
import com.ibm.security.verifysdk.HmacAlgorithm;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.OtpAuthenticator;
import com.ibm.security.verifysdk.TotpAuthenticationMethod;

/**
 * The account screen's time-based code (argument "authenticator": an OTP account or an MFA account
 * with a TOTP method): the code of the current period, redrawn every second with the time left;
 * a tap copies it.
 */
public final class OtpMainFragment extends Fragment {
    /** Shown when no code can be made. */
    public static final String NO_CODE = "------";

    /**
     * The handler uses the main looper, so every tick touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OtpGenerator generator;
    /**
     * Stays at 30 seconds unless the account gives its own period, and it is also the progress
     * bar's maximum.
     */
    private int period = 30;
    private TextView codeView;
    private ProgressBar timeView;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showCode();
            long millis = System.currentTimeMillis();
            // Waits until the next whole second: at 12345678 ms the next tick is 1000 − 678 = 322
            // ms away, which keeps redraws on second boundaries.
            handler.postDelayed(this, 1000 - millis % 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp_main, container, false);
        codeView = view.findViewById(R.id.textview_otp_code);
        timeView = view.findViewById(R.id.progressbar_otp_time);
        IAuthenticator authenticator = requireArguments().getParcelable("authenticator");
        try {
            if (authenticator instanceof OtpAuthenticator) {
                OtpAuthenticator otp = (OtpAuthenticator) authenticator;
                period = otp.getPeriod();
                generator = new OtpGenerator(otp.getSecret(), otp.getDigits(), algorithm(otp.getAlgorithm()), period);
            } else if (authenticator instanceof IMfaAuthenticator) {
                // Every TOTP method is used in turn, so when there are several, the last one sets
                // the generator and the period.
                for (AuthenticationMethod method : ((IMfaAuthenticator) authenticator).getEnrolledMethods()) {
                    if (method instanceof TotpAuthenticationMethod) {
                        TotpAuthenticationMethod totp = (TotpAuthenticationMethod) method;
                        period = totp.period;
                        generator = new OtpGenerator(totp.secret, totp.digits, algorithm(totp.getAlgorithm()), period);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // A secret or digit count that OtpGenerator rejects leaves no generator, so the dashes
            // show instead of a code.
            generator = null;
        }
        // Set even without a generator, in which case the bar never moves because showCode returns
        // early.
        timeView.setMax(period);
        codeView.setOnClickListener(v -> ((ShowAccountActivity) requireActivity()).copyToClipboard(codeView.getText().toString(), requireActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the first tick at once, and that tick schedules the rest.
        tick.run();
    }

    @Override
    public void onPause() {
        // Removing pending ticks stops the redraws while the fragment is paused, and onResume
        // starts them again.
        handler.removeCallbacks(tick);
        super.onPause();
    }

    private void showCode() {
        if (generator == null) {
            codeView.setText(NO_CODE);
            return;
        }
        codeView.setText(generator.create());
        long seconds = System.currentTimeMillis() / 1000L;
        // Gives the seconds left in the period: with period 30 at second 1000005, 1000005 % 30 =
        // 15, so 15 remain.
        timeView.setProgress((int) (period - seconds % period));
    }

    /** The HMAC of an algorithm name as accounts store it ("SHA1", "sha256", "HmacSHA512"); SHA1 if unknown. */
    static HmacAlgorithm algorithm(String name) {
        if (name != null) {
            // Normalises the name, so "HmacSHA512" becomes "SHA512" and "sha-256" becomes
            // "SHA256"; the result is then compared with each HmacAlgorithm constant's name.
            String key = name.toUpperCase().replace("HMAC", "").replace("-", "");
            for (HmacAlgorithm algorithm : HmacAlgorithm.values()) {
                if (algorithm.name().equals(key)) {
                    return algorithm;
                }
            }
        }
        return HmacAlgorithm.SHA1;
    }
}
