package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.ApproveToConnectActivity;
import com.ibm.security.verifyapp.activities.BiometricDisabledActivity;
import com.ibm.security.verifyapp.activities.BiometricInfoSettingActivity;
import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.activities.ManualEntryActivity;
import com.ibm.security.verifyapp.activities.SecurityStatusActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.PendingTransaction;

/**
 * Runs one of several unrelated click handlers, chosen by action; target must be the type that the
 * chosen case casts it to.
 */
public final class ClickListener implements View.OnClickListener {

    public final int action;

    public final Object target;

    public ClickListener(Object obj, int action) {
        this.action = action;
        this.target = obj;
    }

    // The action selects which screen's click is handled; target is that screen or view.
    @Override
    public final void onClick(View view) {
        // Only case 11 uses this: it starts at 0 and becomes 1 when F0 is not already 1.
        int inputMode = 0;
        int listenerMode = 1;
        switch (this.action) {
            case 0:
                CodeEntryFragment codeEntryFragment = (CodeEntryFragment) this.target;
                // Spaces are removed before submitting, so "123 456" is sent as "123456".
                codeEntryFragment.presenter.submitCode(codeEntryFragment.codeInput.getText().toString().replace(" ", ""), codeEntryFragment.requireActivity());
                return;
            case 1:
                ConfirmDeleteFragment confirmDeleteFragment = (ConfirmDeleteFragment) this.target;
                confirmDeleteFragment.getClass();
                new ConfirmDeleteFragment.DeleteDialog().show(confirmDeleteFragment.getParentFragmentManager(), "delete");
                return;
            case 2:
                ManualCodeFragment manualCodeFragment = (ManualCodeFragment) this.target;
                manualCodeFragment.presenter.submitCode(manualCodeFragment.codeInput.getText().toString().replace(" ", ""), manualCodeFragment.requireActivity());
                return;
            case 3:
                int approveDefaultCode = ApproveToConnectActivity.DEFAULT_CODE;
                ApproveToConnectActivity approveToConnectActivity = (ApproveToConnectActivity) this.target;
                // 0 is Activity.RESULT_CANCELED.
                approveToConnectActivity.setResult(0);
                // Skips finish() when the activity is already finishing, so it is not requested
                // twice.
                if (!approveToConnectActivity.isFinishing()) {
                    approveToConnectActivity.finish();
                    return;
                }
                return;
            case 4:
                int biometricDefaultCode = BiometricDisabledActivity.DEFAULT_CODE;
                ((BiometricDisabledActivity) this.target).onBackPressed();
                return;
            case 5:
                int settingDefaultFlag = BiometricInfoSettingActivity.DEFAULT_FLAG;
                ((BiometricInfoSettingActivity) this.target).onBackPressed();
                return;
            case 6:
                // Replaces the details fragment with a summary fragment that gets the same
                // authenticator and pending transaction. The argument keys must match the ones
                // case 7 uses.
                RequestDetailsFragment requestDetailsFragment = (RequestDetailsFragment) this.target;
                IMfaAuthenticator iMfaAuthenticator = requestDetailsFragment.authenticator;
                PendingTransaction pendingTransaction = requestDetailsFragment.pendingTransaction;
                RequestSummaryFragment requestSummaryFragment = new RequestSummaryFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("authenticator", iMfaAuthenticator);
                bundle.putParcelable("PENDING_TRANSACTION", pendingTransaction);
                requestSummaryFragment.setArguments(bundle);
                FragmentManager parentFragmentManager = requestDetailsFragment.getParentFragmentManager();
                parentFragmentManager.getClass();
                androidx.fragment.app.a transaction = new androidx.fragment.app.a(parentFragmentManager);
                // These are case 7's resources in reverse order, so the two switches animate in
                // opposite directions.
                transaction.f(android.R.anim.slide_in_left, android.R.anim.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
                transaction.c();
                transaction.e(requestSummaryFragment, R.id.fragment_request_details);
                transaction.h(false);
                return;
            case 7:
                RequestSummaryFragment requestSummaryFragment2 = (RequestSummaryFragment) this.target;
                IMfaAuthenticator iMfaAuthenticator2 = requestSummaryFragment2.authenticator;
                PendingTransaction pendingTransaction2 = requestSummaryFragment2.pendingTransaction;
                RequestDetailsFragment requestDetailsFragment2 = new RequestDetailsFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putParcelable("authenticator", iMfaAuthenticator2);
                bundle2.putParcelable("PENDING_TRANSACTION", pendingTransaction2);
                requestDetailsFragment2.setArguments(bundle2);
                FragmentManager parentFragmentManager2 = requestSummaryFragment2.getParentFragmentManager();
                parentFragmentManager2.getClass();
                androidx.fragment.app.a transaction2 = new androidx.fragment.app.a(parentFragmentManager2);
                // This mirrors case 6, with the animation resources in the opposite order.
                transaction2.f(R.animator.slide_in_right, R.animator.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction2.c();
                transaction2.e(requestDetailsFragment2, R.id.fragment_request_details);
                transaction2.h(false);
                return;
            case 8:
                PresenterView presenterView = (PresenterView) this.target;
                EditText editText = presenterView.input;
                // With no input view nothing happens, and refresh is skipped. A view with null
                // text still gets refresh after nothing is cleared.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    presenterView.refresh();
                    return;
                }
                return;
            case 9:
                ((PopupSpinner) this.target).dismiss();
                return;
            case 10:
                int manualRequestFlag = ManualEntryActivity.REQUEST_FLAG;
                ((ManualEntryActivity) this.target).onBackPressed();
                return;
            case 11:
                com.google.android.material.datepicker.f picker = (com.google.android.material.datepicker.f) this.target;
                picker.S0.setEnabled(picker.o().K());
                picker.Q0.toggle();
                // This flips F0 between 1 and 0. Any value other than 1 becomes 1.
                if (picker.F0 != 1) {
                    inputMode = 1;
                }
                picker.F0 = inputMode;
                picker.s(picker.Q0);
                picker.r();
                return;
            case 12:
                PasswordFieldView passwordFieldView = (PasswordFieldView) this.target;
                TextView textView = passwordFieldView.input;
                if (textView != null) {
                    // The cursor is saved because changing the transformation method can move it.
                    // A negative value means there is no cursor, so nothing is restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordFieldView.input;
                    // Toggles masking: masked text becomes plain, and anything else becomes
                    // masked.
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordFieldView.input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordFieldView.input.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        passwordFieldView.input.setSelection(selectionEnd);
                    }
                    passwordFieldView.refresh();
                    return;
                }
                return;
            case 13:
                int securityDefaultFlag = SecurityStatusActivity.DEFAULT_FLAG;
                ((SecurityStatusActivity) this.target).onBackPressed();
                return;
            // Any action outside 0 to 13 is treated as the welcome screen.
            default:
                int welcomeStartIndex = WelcomeActivity.START_INDEX;
                WelcomeActivity welcomeActivity = (WelcomeActivity) this.target;
                welcomeActivity.getClass();
                welcomeActivity.startActivity(new Intent(view.getContext(), ConnectAccountActivity.class));
                // The completion listener is replaced before playback is stopped and suspended.
                welcomeActivity.videoView.setOnCompletionListener(new PlaybackListener(listenerMode));
                welcomeActivity.videoView.stopPlayback();
                welcomeActivity.videoView.suspend();
                return;
        }
    }
}
