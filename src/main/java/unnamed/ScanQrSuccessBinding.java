/*
 * Data binding class for the QR-scan success layout, holding its icon frame, root layout and
 * description text as final fields set once by the constructor.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/** Binding of activity_scan_qr_success. */
public abstract class ScanQrSuccessBinding extends ViewDataBinding {
    public final FrameLayout iconView;
    public final RelativeLayout rootLayout;
    public final TextView descriptionText;

    protected ScanQrSuccessBinding(Object bindingComponent, View root, FrameLayout iconView, RelativeLayout rootLayout, TextView descriptionText) {
        // Zero observable local fields, which is why onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        this.iconView = iconView;
        this.rootLayout = rootLayout;
        this.descriptionText = descriptionText;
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
