package unnamed;

import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/** Runs one of several task callbacks, chosen by id. */
public final class TaskListener implements SplashScreen.OnExitAnimationListener, OnSuccessListener<AppUpdateInfo> {

    /**
     * Only stored; each callback does the same work whatever the id.
     */
    public final int id;

    public TaskListener(int id) {
        this.id = id;
    }

    // 25: LaunchActivity's splash screen; it is removed once the app is ready to draw.
    @Override
    public final void onSplashScreenExit(SplashScreenViewProvider splashScreenViewProvider) {
        splashScreenViewProvider.remove();
    }

    // 23: HomeActivity, the store's update information for this app; the newest build it offers
    // is kept under "latest_app_version_code".
    @Override
    public final void onSuccess(AppUpdateInfo info) {
        // Overwritten on every success, so it holds the store's latest answer.
        PreferenceStore.putInt(info.availableVersionCode(), "latest_app_version_code");
    }
}
