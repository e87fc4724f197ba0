/*
 * Routes a tap on the account screen's tab views to the fragment it stands for. onTouch waits for
 * the finger to lift, then either opens the detail view for the activity's authenticator or calls
 * showCode. ViewTouchListener also calls showCode for its right fling. showCode picks the code
 * fragment from the authenticator's type.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.ibm.security.verifyapp.activities.ShowAccountActivity;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.OtpAuthenticator;

/** The account screen's tabs: 0 opens the details, 1 goes back to the code. */
public final class TouchListener implements View.OnTouchListener {
    public final ShowAccountActivity activity;
    public final int id;

    public TouchListener(ShowAccountActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Every other action is consumed too, because a view that does not claim ACTION_DOWN
        // receives no later ACTION_UP.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Consuming the touch stops the view's own click handling, so the click is raised here by
        // hand.
        v.performClick();
        if (id == 0) {
            activity.showDetailFragment(activity.authenticator, true);
        } else {
            showCode(activity);
        }
        return true;
    }

    /** The code view that suits the account shown. */
    static void showCode(ShowAccountActivity activity) {
        IAuthenticator authenticator = activity.authenticator;
        if (authenticator instanceof OtpAuthenticator) {
            // An HOTP authenticator gets the HOTP view and any other OTP type the TOTP view; an
            // authenticator that is not OTP falls back to the main fragment.
            if (((OtpAuthenticator) authenticator).getOtpType() == OtpAuthenticator.OtpType.hotp) {
                activity.showHotpFragment(true);
            } else {
                activity.showTotpFragment(true);
            }
        } else {
            activity.showMainFragment(true);
        }
    }
}
