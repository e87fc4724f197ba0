package unnamed;

import android.content.Intent;
import android.view.View;

import com.ibm.security.verifyapp.activities.LaunchActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;

import io.zalmelia.zalmelia_core.models.LoginResponse;
import io.zalmelia.zalmelia_core.models.LoginTwoFactorError;

import retrofit2.Response;

/**
 * Runs one of several unrelated callbacks, chosen by mCaseId. mTarget and mArg are cast to the
 * types that case expects, so a caller passing the wrong types gets a ClassCastException only when
 * run is called. The cases that ran library internals (work, fragments, Crashlytics, Performance, zxing's intent
 * builder) are not here: no code of the app creates them.
 */
public final class CallbackRunnable implements Runnable {

    public final Object mTarget;
    public final Object mArg;
    public final int mCaseId;

    public CallbackRunnable(int caseId, Object target, Object arg) {
        mCaseId = caseId;
        mTarget = target;
        mArg = arg;
    }

    @Override
    public final void run() {
        switch (mCaseId) {
            case 13:
                int i2 = LaunchActivity.LAUNCH_FLAG;
                final LaunchActivity context = (LaunchActivity) mTarget;
                context.startActivity((Intent) mArg);
                // An activity that is already finishing is not asked to finish again.
                if (context.isFinishing()) {
                    return;
                } else {
                    context.finish();
                }
                break;


            case 16:
                ((LoginResultCallback) mTarget).onSuccess((LoginResponse) ((Response<?>) mArg).body());
                break;


            case 17:
                ((LoginResultCallback) mTarget).onFailure(((LoginTwoFactorError) mArg).getToken());
                break;


            case 20:
                final WelcomeActivity welcomeActivity = (WelcomeActivity) mTarget;

                welcomeActivity.blankView.setVisibility(View.GONE);

                welcomeActivity.videoView.start();
                welcomeActivity.showMessageSequence(welcomeActivity.messageView, (String[])mArg, 0);

                welcomeActivity.videoView.setOnPreparedListener(null);
                break;
        }
    }
}
