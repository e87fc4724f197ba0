package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.security.verifyapp.R;

public final class ActivityLandingBinding extends LandingBinding {
    /**
     * Maps each listed layout view id to a distinct index from 1 to 7.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * Nonzero while a rebind is pending: invalidateAll sets it to 1 and executeBindings clears it
     * to 0.
     */
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.layout_landing_activity_header, 1);
        sparseIntArray.put(R.id.layout_landing_activity_main, 2);
        sparseIntArray.put(R.id.tv_landing_activity_app_long_name, 3);
        sparseIntArray.put(R.id.tv_landing_activity_app_version, 4);
        sparseIntArray.put(R.id.tv_landing_activity_copyright, 5);
        sparseIntArray.put(R.id.button_landing_activity_privacy, 6);
        sparseIntArray.put(R.id.button_landing_activity_continue, 7);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Only clears the flag, because with no bound variables there are no view values to
            // push.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The flag is set under the lock, and requestRebind() is called only after the lock is
            // released.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public ActivityLandingBinding(Object obj, View view, Button button, Button button2, LinearLayout linearLayout, TextView textView, TextView textView2) {
        super(obj, view, button, button2, linearLayout, textView, textView2);
    }
}
