/*
 * Rebind state for the manual-entry form's binding lives in mDirtyFlags under this object's
 * monitor. invalidateAll sets it to 1 and requests a rebind, and executeBindings clears it without
 * writing to any view. hasPendingBindings tests it for nonzero. The seven views the form needs,
 * including its three text inputs, the TOTP switch and two buttons, go to ManualEntryBinding
 * through the constructor.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.ibm.security.verifyapp.R;

/**
 * Generated view binding for the manual entry screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityManualEntryBinding extends ManualEntryBinding {
    /**
     * Positions 3, 5, 7, 9, 10 and 11 in the bindings array; the gaps are positions this map does
     * not key by view id.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_manualentry_close, 3);
        sViewsWithIds.put(R.id.edittext_manualentry_service, 5);
        sViewsWithIds.put(R.id.edittext_manualentry_account, 7);
        sViewsWithIds.put(R.id.edittext_manualentry_secret, 9);
        sViewsWithIds.put(R.id.switch_manualentry_totp, 10);
        sViewsWithIds.put(R.id.button_manualentry_enroll, 11);
    }

    /**
     * Arguments reach ManualEntryBinding in this exact order. The three TextInputEditTexts share a
     * type, so swapping two would still compile but would bind the wrong input.
     */
    public ActivityManualEntryBinding(Object bindingComponent, View root, Button enrollButton, ImageButton closeButton, TextInputEditText accountNameInput, TextInputEditText secretInput, TextInputEditText nameInput, LinearLayout rootLayout, SwitchCompat totpToggle) {
        super(bindingComponent, root, enrollButton, closeButton, accountNameInput, secretInput, nameInput, rootLayout, totpToggle);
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
            // After this, hasPendingBindings returns false until the next invalidateAll.
            mDirtyFlags = 0L;
        }
    }
}
