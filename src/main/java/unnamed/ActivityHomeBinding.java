/*
 * Keeps the home layout's rebind state in one long flag guarded by this object's monitor.
 * invalidateAll sets it to 1 and then calls requestRebind, and executeBindings sets it back to 0.
 * hasPendingBindings is true only between those two calls. The mapped views, from the menu button
 * to the account list, are handed to HomeBinding through the constructor.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ibm.security.verifyapp.R;

/**
 * Generated-style binding for the home account list. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityHomeBinding extends HomeBinding {
    /**
     * Eight view ids mapped to positions 1 through 8 in the bindings array, with no gaps.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_home_menu, 1);
        sViewsWithIds.put(R.id.textview_home_title, 2);
        sViewsWithIds.put(R.id.button_home_add_account, 3);
        sViewsWithIds.put(R.id.rellayout_home_offline, 4);
        sViewsWithIds.put(R.id.textview_home_offline, 5);
        sViewsWithIds.put(R.id.imageview_home_offline, 6);
        sViewsWithIds.put(R.id.swiperefresh_home, 7);
        sViewsWithIds.put(R.id.recyclerview_home_accounts, 8);
    }

    public ActivityHomeBinding(Object bindingComponent, View root, ImageButton addAccountButton, ImageButton menuButton, RecyclerView accountList, RelativeLayout rootLayout, RelativeLayout offlineBanner, SwipeRefreshLayout refreshLayout) {
        // Both ImageButtons and two of the RelativeLayouts share a type, so the order here decides
        // which field each view lands in.
        super(bindingComponent, root, addAccountButton, menuButton, accountList, rootLayout, offlineBanner, refreshLayout);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Called only after the monitor is released, so the rebind request is never made while
        // holding this object's lock.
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
