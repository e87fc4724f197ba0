package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.concurrent.Callable;

/**
 * The security checks that need no screen: 0 = this is the latest app release the store offers,
 * 1 = the device runs the latest Android release, 2 = a fix that has nothing to open.
 */
public final class FixedActionListener implements Callable {

    public final int id;

    public FixedActionListener(int id) {
        this.id = id;
    }

    @Override
    public final Object call() throws PackageManager.NameNotFoundException {
        switch (id) {
            case 0: {
                Context context = AppComponents.Holder.instance.getContext();
                // Needs an API level with getLongVersionCode (28 or later).
                long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
                // the store's newest build, kept by TaskListener; the installed one when none is known
                return installed >= PreferenceStore.getInt("latest_app_version_code", (int) installed);
            }
            // Example: installed 120 and stored 125 gives false; nothing stored compares 120 with
            // 120 and gives true.
            case 1:
                // True on VANILLA_ICE_CREAM or any later release.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
            // Any id other than 0 and 1 returns null.
            default:
                return null;
        }
    }
}
