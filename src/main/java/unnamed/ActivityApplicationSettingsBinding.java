/*
 * Binds the application settings screen's views. The constructor hands the back button, section
 * rows and version text views to the superclass, and the three overrides track a single dirty
 * flag. invalidateAll sets the flag and asks for a rebind, hasPendingBindings reports whether it
 * is set, and executeBindings clears it without writing anything to the views. Every read and
 * write of mDirtyFlags happens while synchronized on the binding.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.security.verifyapp.R;

public final class ActivityApplicationSettingsBinding extends ApplicationSettingsBinding {

    /**
     * Maps each layout view id to its index, numbered 1 to 26 in layout order; it is filled once,
     * when the class is initialized.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * Nonzero means a rebind is pending; 0x1 is the only bit this class sets.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ibt_account_back, 1);
        sViewsWithIds.put(R.id.tv_settings_header, 2);
        sViewsWithIds.put(R.id.vw_settings_spacer, 3);
        sViewsWithIds.put(R.id.rl_settings_cells, 4);
        sViewsWithIds.put(R.id.focus_this, 5);
        sViewsWithIds.put(R.id.rl_settings_version, 6);
        sViewsWithIds.put(R.id.tv_settings_version_value, 7);
        sViewsWithIds.put(R.id.account_settings_spacer2, 8);
        sViewsWithIds.put(R.id.rl_settings_sdkversion, 9);
        sViewsWithIds.put(R.id.tv_settings_sdkversion_value, 10);
        sViewsWithIds.put(R.id.account_settings_spacer3, 11);
        sViewsWithIds.put(R.id.rl_settings_userguide, 12);
        sViewsWithIds.put(R.id.iv_settings_userguide, 13);
        sViewsWithIds.put(R.id.account_settings_spacer4, 14);
        sViewsWithIds.put(R.id.rl_settings_termsofuse, 15);
        sViewsWithIds.put(R.id.iv_settings_termsofuse, 16);
        sViewsWithIds.put(R.id.account_settings_spacer5, 17);
        sViewsWithIds.put(R.id.rl_settings_privacy, 18);
        sViewsWithIds.put(R.id.iv_settings_privacy, 19);
        sViewsWithIds.put(R.id.account_settings_spacer8, 20);
        sViewsWithIds.put(R.id.rl_settings_3rdparties, 21);
        sViewsWithIds.put(R.id.iv_settings_3rdparties, 22);
        sViewsWithIds.put(R.id.account_settings_spacer6, 23);
        sViewsWithIds.put(R.id.rl_settings_assessment, 24);
        sViewsWithIds.put(R.id.iv_settings_assessment, 25);
        sViewsWithIds.put(R.id.account_settings_spacer7, 26);
    }

    public ActivityApplicationSettingsBinding(Object bindingComponent, View root, ImageButton back,
                                              RelativeLayout thirdParties, RelativeLayout assessment,
                                              RelativeLayout privacy, RelativeLayout termsOfUse,
                                              RelativeLayout userGuide, RelativeLayout version,
                                              TextView sdkVersionValue, TextView versionValue) {
        super(bindingComponent, root, back, thirdParties, assessment, privacy, termsOfUse, userGuide, version,
                sdkVersionValue, versionValue);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // The flag is set under the lock first, and requestRebind is then called outside the
            // lock.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, not only the 0x1 bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // There are no bound variables, so executing bindings only clears the flag;
            // hasPendingBindings then returns false until invalidateAll runs again.
            mDirtyFlags = 0L;
        }
    }
}
