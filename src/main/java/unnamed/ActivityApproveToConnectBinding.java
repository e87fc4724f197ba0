/*
 * Data-binding class for an approval screen whose layout has nine views with ids. It keeps a
 * single dirty flag under the object's lock: invalidateAll sets the flag and requests a rebind,
 * executeBindings clears it, and hasPendingBindings reports whether it is set.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.security.verifyapp.R;

public final class ActivityApproveToConnectBinding extends ActivityApproveToConnectBindingBase {
    /**
     * Maps each view id of the layout to an index from 1 to 9. The static block fills it once,
     * when the class loads.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.toolbar_getapproval, 1);
        sViewsWithIds.put(R.id.textview_getapproval_toolbar_title, 2);
        sViewsWithIds.put(R.id.button_getapproval_toolbar_close, 3);
        sViewsWithIds.put(R.id.tv_getapproval_title, 4);
        sViewsWithIds.put(R.id.tv_getapproval_hostname, 5);
        sViewsWithIds.put(R.id.vw_linebelowhostname, 6);
        sViewsWithIds.put(R.id.imagebuttons_getapproval, 7);
        sViewsWithIds.put(R.id.imagebutton_getapproval_deny, 8);
        sViewsWithIds.put(R.id.imagebutton_getapproval_approve, 9);
    }

    public ActivityApproveToConnectBinding(Object bindingComponent, View root, ImageButton imageButton, RelativeLayout relativeLayout, TextView textView) {
        super(bindingComponent, root, imageButton, relativeLayout, textView);
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // No expressions are bound, so running the bindings only clears the flag. After that,
            // hasPendingBindings returns false.
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        boolean pending;
        synchronized(this) {
            pending = this.mDirtyFlags != 0L;
        }

        return pending;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }

        // The flag is set before the rebind is requested, so hasPendingBindings returns true until
        // executeBindings runs.
        this.requestRebind();
    }
}
