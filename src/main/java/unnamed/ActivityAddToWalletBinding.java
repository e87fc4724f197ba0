/*
 * Holds the add-to-wallet screen's buttons, root layout and texts for the code that wires them up.
 * The layout binds no data, so executeBindings only clears the pending flag that invalidateAll
 * set. No variable or observed field is ever accepted.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ibm.security.verifyapp.R;

/**
 * Binding of activity_add_to_wallet. Tracks pending binding work with mDirtyFlags; zero means
 * nothing is pending.
 */
public final class ActivityAddToWalletBinding extends ViewDataBinding {
    /**
     * Shared lookup from layout view id to index. It lists eight views, more than this class keeps
     * fields for.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;
    public final Button addButton;
    public final Button viewButton;
    public final ImageButton closeButton;
    public final RelativeLayout rootLayout;
    public final TextView messageText;
    public final TextView titleText;

    static {
        // Maps each view id to its index, from 1 to 8; the root is index 0.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.button_add_to_wallet_close, 1);
        sparseIntArray.put(R.id.tv_add_to_wallet_toolbar_title, 2);
        sparseIntArray.put(R.id.space_add_to_wallet, 3);
        sparseIntArray.put(R.id.tv_add_to_wallet_title, 4);
        sparseIntArray.put(R.id.tv_add_to_wallet_message, 5);
        sparseIntArray.put(R.id.iv_add_to_wallet_badge, 6);
        sparseIntArray.put(R.id.button_add_to_wallet_add, 7);
        sparseIntArray.put(R.id.button_add_to_wallet_view, 8);
    }

    public ActivityAddToWalletBinding(Object bindingComponent, View root, Button addButton, Button viewButton,
                                      ImageButton closeButton, RelativeLayout rootLayout, TextView messageText,
                                      TextView titleText) {
        // Zero local fields means nothing is observed, which matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0);
        this.addButton = addButton;
        this.viewButton = viewButton;
        this.closeButton = closeButton;
        this.rootLayout = rootLayout;
        this.messageText = messageText;
        this.titleText = titleText;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clears the flag under the same lock invalidateAll uses, so hasPendingBindings then
            // reports false.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The flag is set before requestRebind, so a pending check made in between reports
            // true.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable id is accepted, so false tells the caller the value was not used.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is tracked, so no field change ever asks for a rebind.
        return false;
    }
}
