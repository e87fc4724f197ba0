/*
 * Data-binding class for a biometric lockout screen that has no bound variables and only tracks
 * whether a rebind is pending. sViewsWithIds maps five layout view ids to slots 1 to 5.
 * invalidateAll marks the binding dirty and asks for a rebind. executeBindings has nothing to set,
 * so it only clears the flag.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.security.verifyapp.R;

public final class ActivityBiometricLockoutBinding extends ViewBindingBase {
    /**
     * Built once in the static block; view ids are the keys and the binding slot numbers are the
     * values.
     */
    public static final SparseIntArray sViewsWithIds;

    /**
     * Dirty bitmask; every read and write below happens while holding this object's monitor.
     */
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.toolbar_biometric_lockout, 1);
        sparseIntArray.put(R.id.imageview_biometric_lockout_intro, 2);
        sparseIntArray.put(R.id.textview_biometric_lockout_description, 3);
        sparseIntArray.put(R.id.button_biometric_lockout_back_to_accounts, 4);
        sparseIntArray.put(R.id.textview_biometric_lockout_title, 5);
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
            // The read is under the same lock as the writes, so it sees the latest value from
            // invalidateAll or executeBindings.
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings report true until executeBindings resets
            // it to 0.
            mDirtyFlags = 1L;
        }
        // Called after the lock is released, so the rebind request does not run while this
        // object's monitor is held.
        requestRebind();
    }

    public ActivityBiometricLockoutBinding(Object component, View view, ViewGroup parent) {
        super(component, view, parent);
    }
}
