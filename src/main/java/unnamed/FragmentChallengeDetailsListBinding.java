package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.security.verifyapp.R;

/**
 * Generated-style binding for the request summary fragment. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class FragmentChallengeDetailsListBinding extends ChallengeDetailsListBinding {
    /**
     * Maps each view id to its index in the binding's view array.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * 1 while a rebind is pending, 0 once bindings have run; guarded by this.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_challengedetails_back, 1);
        sViewsWithIds.put(R.id.textview_challengedetails_title, 2);
        sViewsWithIds.put(R.id.listview_challengedetails, 3);
    }

    public FragmentChallengeDetailsListBinding(Object bindingComponent, View root, ImageButton backButton, ListView detailsList, TextView titleText) {
        super(bindingComponent, root, backButton, detailsList, titleText);
    }

    /** The mapper registers the binding on its root through this. */
    @Override
    public void setRootTag(View view) {
        super.setRootTag(view);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Marks everything dirty before asking for a rebind, so hasPendingBindings is true
            // until it runs.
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
            // Nothing to bind: running only clears the pending flag.
            mDirtyFlags = 0L;
        }
    }
}
