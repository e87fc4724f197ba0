/*
 * Holds the biometrics-disabled screen's close, skip and settings buttons, icon, root layout and
 * texts. mDirtyFlags is set to 1 by invalidateAll and cleared by executeBindings, both under the
 * instance lock. Variables and field changes are always refused.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ibm.security.verifyapp.R;

/**
 * Generated view binding for the biometrics-disabled screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityBiometricDisabledBinding extends ViewDataBinding {
    /**
     * Maps four layout view ids to fixed indices 4 to 7. The icon, title and root layout have no
     * entry here.
     */
    public static final SparseIntArray sViewsWithIds;
    public final ImageButton closeButton;
    public final Button skipButton;
    public final Button settingsButton;
    public final ImageView iconView;
    public final RelativeLayout rootLayout;
    public final TextView titleText;
    public final TextView descriptionText;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_biometricdisabled_settings, 4);
        sViewsWithIds.put(R.id.button_biometricdisabled_skip, 5);
        sViewsWithIds.put(R.id.textview_biometricdisabled_description, 6);
        sViewsWithIds.put(R.id.button_biometricdisabled_close, 7);
    }

    public ActivityBiometricDisabledBinding(Object bindingComponent, View root, ImageButton closeButton, Button skipButton, Button settingsButton, ImageView iconView, RelativeLayout rootLayout, TextView titleText, TextView descriptionText) {
        // Zero local fields means nothing is observed, so onFieldChange always returns false.
        super(bindingComponent, root, 0);
        this.closeButton = closeButton;
        this.skipButton = skipButton;
        this.settingsButton = settingsButton;
        this.iconView = iconView;
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Set before requestRebind, so hasPendingBindings answers true until executeBindings
            // runs.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // There is nothing to copy into views, so clearing the flag is the whole rebind.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Every variable id is refused, so no data can be pushed through this binding.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
