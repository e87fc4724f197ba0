/*
 * Binding of the account screen that passes its thirteen views, from the tabs and card down to the
 * snackbar, to ShowAccountBinding. It also keeps the content view a second time as rootLayout.
 * Rebind state is one long flag under this object's monitor. invalidateAll sets it and requests a
 * rebind, executeBindings clears it without touching a view, and hasPendingBindings reports
 * whether it is nonzero.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.ibm.security.verifyapp.util.AccountTextView;

import com.ibm.security.verifyapp.R;

/**
 * Generated-style binding for the account screen. The layout has no binding expressions, so the only state it
 * tracks is whether a rebind is pending.
 */
public final class ActivityShowAccountWithOtpBinding extends ShowAccountBinding {
    /**
     * Twelve view ids mapped to positions 1 through 12 in the bindings array, ending with the
     * account-info fragment frame.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;
    /** The root view, which the screen reads as contentView. */
    public final RelativeLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageview_showaccount_toolbar, 1);
        sViewsWithIds.put(R.id.button_showaccount_back, 2);
        sViewsWithIds.put(R.id.button_showaccount_refresh, 3);
        sViewsWithIds.put(R.id.rellayout_showaccount_snackbar, 4);
        sViewsWithIds.put(R.id.textview_showaccount_snackbar, 5);
        sViewsWithIds.put(R.id.imageview_showaccount_logo, 6);
        sViewsWithIds.put(R.id.textview_showaccount_title, 7);
        sViewsWithIds.put(R.id.textview_showaccount_accountname, 8);
        sViewsWithIds.put(R.id.cardview_showaccount, 9);
        sViewsWithIds.put(R.id.textview_showaccount_lefttab, 10);
        sViewsWithIds.put(R.id.textview_showaccount_righttab, 11);
        sViewsWithIds.put(R.id.accountinfo_fragment_frame, 12);
    }

    /**
     * Several arguments share a type: two AccountTextViews, two ImageButtons, three TextViews, two
     * ImageViews and two RelativeLayouts. Their order must therefore match ShowAccountBinding's
     * parameters, or views land in the wrong fields without a compile error.
     */
    public ActivityShowAccountWithOtpBinding(Object bindingComponent, View root, AccountTextView leftTab, ImageButton backButton, CardView cardView, TextView accountNameText, TextView titleText, ImageButton refreshButton, AccountTextView rightTab, ImageView logoImage, FrameLayout headerView, RelativeLayout contentView, ImageView toolbarView, RelativeLayout snackbarLayout, TextView snackbarText) {
        super(bindingComponent, root, leftTab, backButton, cardView, accountNameText, titleText, refreshButton, rightTab, logoImage, headerView, contentView, toolbarView, snackbarLayout, snackbarText);
        // The same RelativeLayout given to the superclass as contentView is stored here, so
        // rootLayout and contentView refer to one view.
        this.rootLayout = contentView;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Runs after the lock is released; hasPendingBindings already sees the flag as 1 by then.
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
