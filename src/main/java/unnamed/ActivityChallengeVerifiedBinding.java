/*
 * Adds pending-rebind tracking to the shared result binding for the verified screen; the root
 * layout and description text go to the parent unchanged. mDirtyFlags is 1 after invalidateAll and
 * 0 after executeBindings, each change made under the instance lock.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.security.verifyapp.R;

/**
 * Generated-style binding for the request verified screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityChallengeVerifiedBinding extends ChallengeResultBinding {
    /**
     * Maps the toolbar, description and image ids to indices 1 to 3.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_challenge_verified, 1);
        sViewsWithIds.put(R.id.textview_challenge_verified_description, 2);
        sViewsWithIds.put(R.id.imageview_challenge_verified, 3);
    }

    public ActivityChallengeVerifiedBinding(Object bindingComponent, View root, RelativeLayout rootLayout, TextView descriptionText) {
        super(bindingComponent, root, rootLayout, descriptionText);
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
            // True only between invalidateAll and the next executeBindings.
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
