package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.concurrent.Callable;

/**
 * The security checks that need no screen: 0 = this is the latest app release, 1 = the device
 * runs the latest Android release, 2 = a fix that has nothing to open.
 */
public final class FixedActionListener implements Callable {

    /** The build that this app is, as its screens show it: "2.6.7 (134)". */
    public static final long LATEST_APP_BUILD = 134;

    public final int id;

    public FixedActionListener(int id) {
        this.id = id;
    }

    @Override
    public final Object call() throws PackageManager.NameNotFoundException {
        switch (id) {
            case 0: {
                Context context = AppComponents.Holder.instance.getContext();
                long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
                return installed >= LATEST_APP_BUILD;
            }
            case 1:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
            default:
                return null;
        }
    }
}
