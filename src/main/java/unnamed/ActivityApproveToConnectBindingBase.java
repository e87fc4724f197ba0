/*
 * Abstract base that holds the approve-to-connect screen's close button, root layout and host name
 * text; subclasses supply the pending-rebind methods. It accepts no variable and tracks no
 * observable.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/** Binding of activity_approve_to_connect. */
public abstract class ActivityApproveToConnectBindingBase extends ViewDataBinding {
    public final ImageButton closeButton;
    public final RelativeLayout rootLayout;
    public final TextView hostnameText;

    protected ActivityApproveToConnectBindingBase(Object bindingComponent, View root, ImageButton closeButton, RelativeLayout rootLayout, TextView hostnameText) {
        // Zero local fields, so onFieldChange never has an observable to report and returns false.
        super(bindingComponent, root, 0);
        this.closeButton = closeButton;
        this.rootLayout = rootLayout;
        this.hostnameText = hostnameText;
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
