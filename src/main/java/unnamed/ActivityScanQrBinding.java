/*
 * Binding for the scanner layout that extends ViewDataBinding directly and keeps two views itself:
 * the root layout and a ViewStubProxy. Rebind state is one long flag under this object's monitor.
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * tests it. No variables or observable fields are declared.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.ibm.security.verifyapp.R;

/**
 * Generated view binding for the scanner screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityScanQrBinding extends ViewDataBinding {
    /**
     * Five view ids mapped to positions 3 through 7, from the toolbar close button to the
     * manual-entry button.
     */
    public static final SparseIntArray sViewsWithIds;
    public final LinearLayout rootLayout;
    /**
     * Wraps a ViewStub, so the view behind it can be reached only after the stub has been
     * inflated.
     */
    public final ViewStubProxy callbackHolder;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_scanqr_toolbar_close, 3);
        sViewsWithIds.put(R.id.framelayout_scan_qr, 4);
        sViewsWithIds.put(R.id.barcode_scanner, 5);
        sViewsWithIds.put(R.id.stub_scanqr_nagmessage, 6);
        sViewsWithIds.put(R.id.button_scanqr_manualentry, 7);
    }

    public ActivityScanQrBinding(Object bindingComponent, View root, LinearLayout rootLayout, ViewStubProxy callbackHolder) {
        // The 0 tells ViewDataBinding there are no observable fields to track, which is why
        // onFieldChange can always return false.
        super(bindingComponent, root, 0);
        this.rootLayout = rootLayout;
        this.callbackHolder = callbackHolder;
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

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable id is accepted, so every setVariable call reports false and changes nothing.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
