/*
 * Binding for the launch layout, whose only id-mapped view is the logo at position 1.
 * invalidateAll sets mDirtyFlags to 1 and requests a rebind. hasPendingBindings is true while the
 * flag is nonzero, and executeBindings resets it to 0 without changing any view.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.security.verifyapp.R;

/**
 * View binding for the launch screen's layout (its logo); mDirtyFlags is read and written only under
 * this object's monitor.
 */
public final class ActivityLaunchBinding extends ViewBindingBase {
    public static final SparseIntArray sViewsWithIds;

    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.imageview_launch_logo, 1);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Reached only when the flag read under the lock was 0.
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * The view group goes straight to ViewBindingBase; this class keeps no view fields of its own.
     */
    public ActivityLaunchBinding(Object component, View view, ViewGroup parent) {
        super(component, view, parent);
    }
}
