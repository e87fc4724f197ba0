/*
 * Holds the biometric settings help screen's icon, root layout, and step and note texts.
 * invalidateAll raises mDirtyFlags and requests a rebind; executeBindings only lowers it again,
 * since no data is bound.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ibm.security.verifyapp.R;

/**
 * Generated view binding for the biometric settings help screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityBiometricInfoSettingBinding extends ViewDataBinding {
    /**
     * Maps the back button, steps text and note text ids to fixed indices. The back button has no
     * field here.
     */
    public static final SparseIntArray sViewsWithIds;
    public final ImageView iconView;
    public final RelativeLayout rootLayout;
    public final TextView stepsText;
    public final TextView noteText;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_biometricinfo_back, 2);
        sViewsWithIds.put(R.id.textview_biometricinfo_steps, 11);
        sViewsWithIds.put(R.id.textview_biometricinfo_note, 13);
    }

    public ActivityBiometricInfoSettingBinding(Object bindingComponent, View root, ImageView iconView, RelativeLayout rootLayout, TextView stepsText, TextView noteText) {
        // Zero local fields means nothing is observed, so onFieldChange always returns false.
        super(bindingComponent, root, 0);
        this.iconView = iconView;
        this.rootLayout = rootLayout;
        this.stepsText = stepsText;
        this.noteText = noteText;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Set before requestRebind, so hasPendingBindings reports true until the rebind has
            // run.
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
            // No view is updated; clearing the flag completes the rebind.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Refuses every variable id, so no data can be set through this binding.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
