/*
 * Holds the four views of the notification permission screen as a data binding without variables.
 * Each view is kept in a final field, and the overrides refuse every variable and ignore field
 * changes.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/** Binding of activity_notification_permission. */
public abstract class NotificationPermissionBinding extends ViewDataBinding {
    public final Button primaryButton;
    public final Button secondaryButton;
    public final RelativeLayout rootLayout;
    public final TextView descriptionText;

    protected NotificationPermissionBinding(Object bindingComponent, View root, Button primaryButton, Button secondaryButton, RelativeLayout rootLayout, TextView descriptionText) {
        super(bindingComponent, root, 0);
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.rootLayout = rootLayout;
        this.descriptionText = descriptionText;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Always false, so nothing can be bound by variable id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
