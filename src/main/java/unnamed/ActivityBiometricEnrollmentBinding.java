/*
 * Holds the biometric enrollment screen's root layout and description text. A rebind only clears
 * mDirtyFlags, because nothing is copied into the views.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ibm.security.verifyapp.R;

/**
 * Generated view binding for the biometric enrollment screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityBiometricEnrollmentBinding extends ViewDataBinding {
    /**
     * Maps the description text view's id to index 4; it is the only mapped view.
     */
    public static final SparseIntArray sViewsWithIds;
    public final RelativeLayout rootLayout;
    public final TextView descriptionText;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textview_biometricenrollment_description, 4);
    }

    public ActivityBiometricEnrollmentBinding(Object bindingComponent, View root, RelativeLayout rootLayout, TextView descriptionText) {
        // Zero local fields means no observable is tracked, so onFieldChange returns false.
        super(bindingComponent, root, 0);
        this.rootLayout = rootLayout;
        this.descriptionText = descriptionText;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Marked under the instance lock before requestRebind, so a pending check in between
            // sees true.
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
            // Clears the flag so hasPendingBindings reports false again.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Every variable id is refused; the layout takes no bound data.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
