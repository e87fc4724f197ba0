/*
 * Holds the views of the manual-entry screen as a data binding without variables. The constructor
 * hands the root to ViewDataBinding and keeps each view in a final field, and the two overrides
 * refuse every variable and ignore every field change.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;

/** Binding of activity_manual_entry. */
public abstract class ManualEntryBinding extends ViewDataBinding {
    public final Button enrollButton;
    public final ImageButton closeButton;
    public final TextInputEditText accountNameInput;
    public final TextInputEditText secretInput;
    public final TextInputEditText nameInput;
    public final LinearLayout rootLayout;
    public final SwitchCompat totpToggle;

    protected ManualEntryBinding(Object bindingComponent, View root, Button enrollButton, ImageButton closeButton, TextInputEditText accountNameInput, TextInputEditText secretInput, TextInputEditText nameInput, LinearLayout rootLayout, SwitchCompat totpToggle) {
        // The 0 tells ViewDataBinding that no local fields are observed, which is why
        // onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        this.enrollButton = enrollButton;
        this.closeButton = closeButton;
        this.accountNameInput = accountNameInput;
        this.secretInput = secretInput;
        this.nameInput = nameInput;
        this.rootLayout = rootLayout;
        this.totpToggle = totpToggle;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for any id, so no variable can be bound through this binding.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
