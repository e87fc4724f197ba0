/*
 * Tracks the notification-permission layout's rebind state in a single long guarded by this
 * object's monitor. invalidateAll marks it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports it. The constructor hands the allow and not-now buttons, the root
 * layout and the description to NotificationPermissionBinding.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.security.verifyapp.R;

/**
 * Generated view binding for the notification permission screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityNotificationPermissionBinding extends NotificationPermissionBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        // Four view ids mapped to positions 3 through 6 in the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textview_notificationpermission_title, 3);
        sViewsWithIds.put(R.id.textview_notificationpermission_description, 4);
        sViewsWithIds.put(R.id.button_notificationpermission_allow, 5);
        sViewsWithIds.put(R.id.button_notificationpermission_notnow, 6);
    }

    /**
     * Both Buttons share a type, so their order must match NotificationPermissionBinding's
     * parameters.
     */
    public ActivityNotificationPermissionBinding(Object bindingComponent, View root, Button primaryButton, Button secondaryButton, RelativeLayout rootLayout, TextView descriptionText) {
        super(bindingComponent, root, primaryButton, secondaryButton, rootLayout, descriptionText);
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
