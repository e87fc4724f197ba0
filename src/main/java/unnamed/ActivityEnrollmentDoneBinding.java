/*
 * Holds the account-added layout's rebind state in mDirtyFlags, guarded by this object's monitor.
 * invalidateAll sets the flag to 1 and then requests a rebind. executeBindings resets it to 0
 * without touching a view, and hasPendingBindings reports whether it is nonzero. The done button
 * and description reach EnrollmentDoneBinding through the constructor.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.security.verifyapp.R;

/**
 * Generated view binding for the account-added screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityEnrollmentDoneBinding extends EnrollmentDoneBinding {
    /**
     * Keys are view ids and values are positions in the bindings array: the done button is at 4
     * and the description at 5.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_enrollmentdone_done, 4);
        sViewsWithIds.put(R.id.textview_enrollmentdone_description, 5);
    }

    public ActivityEnrollmentDoneBinding(Object bindingComponent, View root, Button doneButton, RelativeLayout rootLayout, TextView description) {
        super(bindingComponent, root, doneButton, rootLayout, description);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Any nonzero value counts as pending, and 1 is the only bit this layout uses.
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
            mDirtyFlags = 0L;
        }
    }
}
