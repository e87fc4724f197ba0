/*
 * invalidateAll sets dirty bit 0x1 and asks for a rebind, and executeBindings clears the flags
 * without touching any view. hasPendingBindings reports whether any flag is set. Every read and
 * write of mDirtyFlags happens inside a block synchronized on the binding, so the three calls see
 * one consistent value across threads.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.security.verifyapp.R;

/**
 * Generated-style binding for the request details fragment. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class FragmentChallengeHomeBinding extends ChallengeHomeBinding {
    /**
     * Maps each view id to its slot in the layout's view array: requester 1, message 2, time 3,
     * the details row 4, its text 5 and its image 6.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textview_challengehome_requester, 1);
        sViewsWithIds.put(R.id.textview_challengehome_message, 2);
        sViewsWithIds.put(R.id.textview_challengehome_time, 3);
        sViewsWithIds.put(R.id.rellayout_challengehome_details, 4);
        sViewsWithIds.put(R.id.textview_challengehome_details, 5);
        sViewsWithIds.put(R.id.imageview_challengehome_details, 6);
    }

    public FragmentChallengeHomeBinding(Object bindingComponent, View root, RelativeLayout rootLayout, RelativeLayout detailsButton, TextView messageText, TextView requesterText, TextView timeText) {
        super(bindingComponent, root, rootLayout, detailsButton, messageText, requesterText, timeText);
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
        // With no expressions there is nothing to bind, so a run only clears the flags and
        // hasPendingBindings turns false.
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }
}
