package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.ibm.security.verifyapp.R;

/**
 * The security checkup's switch for screen capture protection: the default preference
 * "screen_capture_protection_enabled" (true when unset) that the account and transaction screens
 * read to set FLAG_SECURE.
 */
public final class ScreenCaptureFragment extends Fragment {

    public static final String KEY = "screen_capture_protection_enabled";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_capture, container, false);
        Switch toggle = view.findViewById(R.id.switch_screen_capture);
        // Unset counts as on, so protection holds on a fresh install until the user turns it off.
        toggle.setChecked(PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(KEY, true));
        toggle.setOnCheckedChangeListener((button, checked) ->
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean(KEY, checked).apply());
        return view;
    }
}
