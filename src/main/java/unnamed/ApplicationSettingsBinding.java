/*
 * Abstract binding whose constructor fills, once, final fields for the settings screen's back
 * button, six tappable rows and two version TextViews. It declares no variables and no observable
 * fields, so setVariable and onFieldChange always return false.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_application_settings. The rows come in the generated field order: back,
 * third-party notices, security assessment, privacy, terms of use, user guide, version.
 */
public abstract class ApplicationSettingsBinding extends ViewDataBinding {
    public final ImageButton backButton;
    public final RelativeLayout thirdPartiesRow;
    public final RelativeLayout assessmentRow;
    public final RelativeLayout privacyRow;
    public final RelativeLayout termsOfUseRow;
    public final RelativeLayout userGuideRow;
    public final RelativeLayout versionRow;
    public final TextView sdkVersionText;
    public final TextView appVersionText;

    /**
     * Arguments are stored in the order given. The six RelativeLayout rows share a type, so
     * passing them out of order still compiles but binds the wrong row.
     */
    protected ApplicationSettingsBinding(Object bindingComponent, View root, ImageButton back,
                                         RelativeLayout thirdParties, RelativeLayout assessment,
                                         RelativeLayout privacy, RelativeLayout termsOfUse,
                                         RelativeLayout userGuide, RelativeLayout version,
                                         TextView sdkVersionValue, TextView versionValue) {
        // The 0 is the number of observable fields, and there are none here.
        super(bindingComponent, root, 0);
        this.backButton = back;
        this.thirdPartiesRow = thirdParties;
        this.assessmentRow = assessment;
        this.privacyRow = privacy;
        this.termsOfUseRow = termsOfUse;
        this.userGuideRow = userGuide;
        this.versionRow = version;
        // sdkVersionValue goes to sdkVersionText and versionValue to appVersionText; both are
        // TextViews, so the order of the last two arguments matters.
        this.sdkVersionText = sdkVersionValue;
        this.appVersionText = versionValue;
    }

    @Override
    public void setRootTag(View view) {
        // Widens ViewDataBinding's protected setRootTag to public without changing what it does.
        super.setRootTag(view);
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
