package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/** Binding of activity_landing. */
public abstract class LandingBinding extends ViewDataBinding {
    public final Button licenseButton;
    public final Button privacyButton;
    public final LinearLayout rootLayout;
    public final TextView versionText;
    public final TextView copyrightText;

    protected LandingBinding(Object bindingComponent, View root, Button licenseButton, Button privacyButton,
                             LinearLayout rootLayout, TextView versionText, TextView copyrightText) {
        // The 0 is the count of observable fields this layout has.
        super(bindingComponent, root, 0);
        this.licenseButton = licenseButton;
        this.privacyButton = privacyButton;
        this.rootLayout = rootLayout;
        this.versionText = versionText;
        this.copyrightText = copyrightText;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Every variable id is refused, since the layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
