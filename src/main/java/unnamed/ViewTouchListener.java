/*
 * Turns horizontal flings on the account screen into the same moves as the tabs in TouchListener.
 * The view's touches go to a GestureDetector, and its listener acts on target. A left fling opens
 * the details unless inlineMode is already set. A right fling goes back to the code only from
 * inline mode, and only when the account has a code to show.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ibm.security.verifyapp.activities.ShowAccountActivity;

/**
 * The account screen's swipe (1): a swipe to the left opens the details, one to the right goes
 * back to the code, where the account has one.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final ShowAccountActivity activity;
    public final ShowAccountActivity target;
    public final int id;
    private final GestureDetector detector;

    public ViewTouchListener(ShowAccountActivity activity, Context context, ShowAccountActivity target, int id) {
        this.activity = activity;
        this.target = target;
        this.id = id;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report the fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings are left alone; for example, velocityX -300 with
                // velocityY 900 returns false.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                boolean hasCode = target.totpMethod != null || target.authenticator instanceof com.ibm.security.verifysdk.OtpAuthenticator;
                if (velocityX < 0 && !target.inlineMode) {
                    target.showDetailFragment(target.authenticator, true);
                    return true;
                }
                if (velocityX > 0 && target.inlineMode && hasCode) {
                    TouchListener.showCode(target);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
