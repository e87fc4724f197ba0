package unnamed;

import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;

/** Runs one of several task callbacks, chosen by id. */
public final class TaskListener implements SplashScreen.OnExitAnimationListener {

    public final int id;

    public TaskListener(int id) {
        this.id = id;
    }

    // 25: LaunchActivity's splash screen; it is removed once the app is ready to draw.
    @Override
    public final void onSplashScreenExit(SplashScreenViewProvider splashScreenViewProvider) {
        splashScreenViewProvider.remove();
    }
}
