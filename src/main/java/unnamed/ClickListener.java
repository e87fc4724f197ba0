/*
 * Handles clicks for several screens through one listener type. The action code picks a case, and
 * the target object is cast to the screen or fragment that case expects, so a mismatched pair
 * throws ClassCastException on click. Most cases close or back out of an activity. Two cases swap
 * between the request details and request summary fragments, carrying the same authenticator and
 * pending transaction across. The fallback case opens the account connection screen and stops the
 * welcome video.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
 * chosen case casts it to. The cases that ran library widgets (code-entry and delete fragments,
 * Material's clear-text, date-picker and password toggles, a popup spinner) are left out: no app
 * code makes them and the real libraries run their own.
 */
public final class ClickListener implements View.OnClickListener {

    /**
     * Selects the case in onClick: values 3, 4, 5, 6, 7, 10 and 13 each have their own case, and
     * every other value runs the fallback.
     */
    public final int action;

    /**
     * The object the chosen case acts on; it is held as Object and cast only at click time.
     */
    public final Object target;

    public ClickListener(Object obj, int action) {
        this.action = action;
        this.target = obj;
    }

    // The action selects which screen's click is handled; target is that screen or view.
    @Override
    public final void onClick(View view) {
        // Passed to PlaybackListener in the fallback case.
        int listenerMode = 1;
        switch (this.action) {
            case 3:
                int approveDefaultCode = ApproveToConnectActivity.DEFAULT_CODE;
                ApproveToConnectActivity approveToConnectActivity = (ApproveToConnectActivity) this.target;
                // Reports cancellation to the caller before finishing; the isFinishing check
                // avoids a second finish when the activity is already closing.
                approveToConnectActivity.setResult(Activity.RESULT_CANCELED);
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
                RequestDetailsFragment requestDetailsFragment = (RequestDetailsFragment) this.target;
                IMfaAuthenticator iMfaAuthenticator = requestDetailsFragment.authenticator;
                PendingTransaction pendingTransaction = requestDetailsFragment.pendingTransaction;
                // The summary fragment gets the same authenticator and pending transaction under
                // the keys used here, so the receiving fragment must read those exact keys.
                RequestSummaryFragment requestSummaryFragment = new RequestSummaryFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("authenticator", iMfaAuthenticator);
                bundle.putParcelable("PENDING_TRANSACTION", pendingTransaction);
                requestSummaryFragment.setArguments(bundle);
                FragmentManager parentFragmentManager = requestDetailsFragment.getParentFragmentManager();
                parentFragmentManager.getClass();
                FragmentTransaction transaction = parentFragmentManager.beginTransaction();
                // Enter and exit animations come first and pop animations second; case 7 swaps the
                // two pairs, so moving to the summary and moving back to the details slide in
                // opposite directions.
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
                transaction.setReorderingAllowed(true);
                // Replaces the fragment in the request details container; this transaction is not
                // added to the back stack.
                transaction.replace(R.id.fragment_request_details, requestSummaryFragment);
                transaction.commit();
                return;
            case 7:
                RequestSummaryFragment requestSummaryFragment2 = (RequestSummaryFragment) this.target;
                IMfaAuthenticator iMfaAuthenticator2 = requestSummaryFragment2.authenticator;
                PendingTransaction pendingTransaction2 = requestSummaryFragment2.pendingTransaction;
                RequestDetailsFragment requestDetailsFragment2 = new RequestDetailsFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putParcelable("authenticator", iMfaAuthenticator2);
                bundle2.putParcelable("PENDING_TRANSACTION", pendingTransaction2);
                // Mirrors case 6 with the fragment types reversed, carrying the same two values
                // under the same keys.
                requestDetailsFragment2.setArguments(bundle2);
                FragmentManager parentFragmentManager2 = requestSummaryFragment2.getParentFragmentManager();
                parentFragmentManager2.getClass();
                FragmentTransaction transaction2 = parentFragmentManager2.beginTransaction();
                transaction2.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction2.setReorderingAllowed(true);
                transaction2.replace(R.id.fragment_request_details, requestDetailsFragment2);
                transaction2.commit();
                return;
            case 10:
                int manualRequestFlag = ManualEntryActivity.REQUEST_FLAG;
                ((ManualEntryActivity) this.target).onBackPressed();
                return;
            case 13:
                int securityDefaultFlag = SecurityStatusActivity.DEFAULT_FLAG;
                ((SecurityStatusActivity) this.target).onBackPressed();
                return;
            // Any other action (14) is the welcome screen's connect button.
            default:
                int welcomeStartIndex = WelcomeActivity.START_INDEX;
                WelcomeActivity welcomeActivity = (WelcomeActivity) this.target;
                welcomeActivity.getClass();
                // Starts the connect screen first, then replaces the video's completion listener
                // and stops and suspends playback, so the welcome video does not keep running
                // behind the new screen.
                welcomeActivity.startActivity(new Intent(view.getContext(), ConnectAccountActivity.class));
                welcomeActivity.videoView.setOnCompletionListener(new PlaybackListener(listenerMode));
                welcomeActivity.videoView.stopPlayback();
                welcomeActivity.videoView.suspend();
                return;
        }
    }
}
