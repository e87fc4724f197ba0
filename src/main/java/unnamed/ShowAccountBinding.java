/*
 * Data binding class for the account screen with one-time codes, holding thirteen views as final
 * fields: the two tabs, the back and refresh buttons, the card, the title and account name texts,
 * the logo, the header, content and toolbar views, and the snackbar layout with its text. The
 * constructor sets each field once and nothing reassigns them.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import com.ibm.security.verifyapp.util.AccountTextView;

/** Binding of activity_show_account_with_otp. */
public abstract class ShowAccountBinding extends ViewDataBinding {
    public final AccountTextView leftTab;
    public final ImageButton backButton;
    public final CardView cardView;
    public final TextView accountNameText;
    public final TextView titleText;
    public final ImageButton refreshButton;
    public final AccountTextView rightTab;
    public final ImageView logoImage;
    public final FrameLayout headerView;
    public final RelativeLayout contentView;
    public final ImageView toolbarView;
    public final RelativeLayout snackbarLayout;
    public final TextView snackbarText;

    /**
     * The constructor assigns each view argument to the field of the same name; arguments of the
     * same type, such as the two tabs or the two buttons, must be passed in this order or the
     * fields swap.
     */
    protected ShowAccountBinding(Object bindingComponent, View root, AccountTextView leftTab, ImageButton backButton, CardView cardView, TextView accountNameText, TextView titleText, ImageButton refreshButton, AccountTextView rightTab, ImageView logoImage, FrameLayout headerView, RelativeLayout contentView, ImageView toolbarView, RelativeLayout snackbarLayout, TextView snackbarText) {
        // Zero observable local fields, matching onFieldChange that never reports a change.
        super(bindingComponent, root, 0);
        this.leftTab = leftTab;
        this.backButton = backButton;
        this.cardView = cardView;
        this.accountNameText = accountNameText;
        this.titleText = titleText;
        this.refreshButton = refreshButton;
        this.rightTab = rightTab;
        this.logoImage = logoImage;
        this.headerView = headerView;
        this.contentView = contentView;
        this.toolbarView = toolbarView;
        this.snackbarLayout = snackbarLayout;
        this.snackbarText = snackbarText;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // The layout declares no variables, so every set is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
