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
    public final ImageButton firstOption;
    public final RelativeLayout secondOption;
    public final RelativeLayout thirdOption;
    public final RelativeLayout fourthOption;
    public final RelativeLayout fifthOption;
    public final RelativeLayout sixthOption;
    public final RelativeLayout seventhOption;
    public final TextView sdkVersionText;
    public final TextView appVersionText;

    protected ApplicationSettingsBinding(Object bindingComponent, View root, ImageButton back,
                                         RelativeLayout thirdParties, RelativeLayout assessment,
                                         RelativeLayout privacy, RelativeLayout termsOfUse,
                                         RelativeLayout userGuide, RelativeLayout version,
                                         TextView sdkVersionValue, TextView versionValue) {
        super(bindingComponent, root, 0);
        this.firstOption = back;
        this.secondOption = thirdParties;
        this.thirdOption = assessment;
        this.fourthOption = privacy;
        this.fifthOption = termsOfUse;
        this.sixthOption = userGuide;
        this.seventhOption = version;
        this.sdkVersionText = sdkVersionValue;
        this.appVersionText = versionValue;
    }

    @Override
    public void setRootTag(View view) {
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
