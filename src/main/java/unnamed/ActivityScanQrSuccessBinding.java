package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.security.verifyapp.R;

/**
 * Generated view binding for the scan success screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityScanQrSuccessBinding extends ScanQrSuccessBinding {
    /**
     * Maps each layout view id to its slot in the array that ViewDataBinding.mapBindings fills.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.framelayout_scanqrsuccess_icon, 1);
        sViewsWithIds.put(R.id.textview_scanqrsuccess_description, 4);
    }

    /**
     * Each argument has its own view type, so the order is checked by the compiler.
     */
    public ActivityScanQrSuccessBinding(Object bindingComponent, View root, FrameLayout iconView, RelativeLayout rootLayout, TextView descriptionText) {
        super(bindingComponent, root, iconView, rootLayout, descriptionText);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks a rebind as pending until executeBindings clears it.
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
        // Only clears the pending flag; there is nothing to bind.
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }
}
