/*
 * Keeps the security checkup layout's rebind state in mDirtyFlags under this object's monitor.
 * invalidateAll sets the flag to 1 and then requests a rebind. executeBindings resets it to 0, and
 * hasPendingBindings reports true only while it is nonzero.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ibm.security.verifyapp.R;

/**
 * Generated view binding for the security checkup screen. The layout has no binding expressions,
 * so the only state it tracks is whether a rebind is pending.
 */
public final class ActivitySecurityCheckupBinding extends SecurityCheckupBinding {
    /**
     * Eight view ids mapped to positions 1 through 8: the back button, the header, three spacers,
     * the checks list, the screen-capture container and the footer.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ibt_security_back, 1);
        sViewsWithIds.put(R.id.tv_security_header, 2);
        sViewsWithIds.put(R.id.vw_security_spacer, 3);
        sViewsWithIds.put(R.id.rv_security_checks, 4);
        sViewsWithIds.put(R.id.vw_security_spacer2, 5);
        sViewsWithIds.put(R.id.screen_capture_container, 6);
        sViewsWithIds.put(R.id.rl_security_footer, 7);
        sViewsWithIds.put(R.id.vw_security_spacer3, 8);
    }

    /**
     * Of the eight id-mapped views, only the root layout, the action button and the list are
     * passed on to SecurityCheckupBinding.
     */
    public ActivitySecurityCheckupBinding(Object bindingComponent, View root, RelativeLayout rootLayout,
                                          ImageButton actionButton, RecyclerView recyclerView) {
        super(bindingComponent, root, rootLayout, actionButton, recyclerView);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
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
