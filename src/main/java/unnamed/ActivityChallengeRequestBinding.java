/*
 * Adds pending-rebind tracking to the shared request binding for the request screen, passing the
 * root layout to the parent. invalidateAll sets mDirtyFlags to 1 and requests a rebind.
 * executeBindings clears it without touching any view. Both changes happen under the instance
 * lock.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.ibm.security.verifyapp.R;

/**
 * Generated-style binding for the request screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityChallengeRequestBinding extends ChallengeRequestBinding {
    /**
     * Maps the details fragment, the button row, and the deny and approve button ids to indices 1
     * to 4.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_request_details, 1);
        sViewsWithIds.put(R.id.linearlayout_challengerequest_buttons, 2);
        sViewsWithIds.put(R.id.imagebutton_challengerequest_deny, 3);
        sViewsWithIds.put(R.id.imagebutton_challengerequest_approve, 4);
    }

    public ActivityChallengeRequestBinding(Object bindingComponent, View root, RelativeLayout rootLayout) {
        super(bindingComponent, root, rootLayout);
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
            // Clearing the flag is all a rebind does, since no data is bound.
            mDirtyFlags = 0L;
        }
    }
}
