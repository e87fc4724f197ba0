/*
 * Holds the enrollment-done layout's button, root layout and description text for a data binding
 * subclass. It declares no binding variables, so setVariable accepts none and onFieldChange never
 * reports a change.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/** Binding of activity_enrollment_done. */
public abstract class EnrollmentDoneBinding extends ViewDataBinding {
    public final Button doneButton;
    public final RelativeLayout rootLayout;
    public final TextView description;

    protected EnrollmentDoneBinding(Object bindingComponent, View root, Button doneButton, RelativeLayout rootLayout, TextView description) {
        // The 0 here is the count of observable fields, which matches onFieldChange's constant
        // false.
        super(bindingComponent, root, 0);
        this.doneButton = doneButton;
        this.rootLayout = rootLayout;
        this.description = description;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
