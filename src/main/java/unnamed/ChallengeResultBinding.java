/*
 * Holds the root layout and description TextView that both result layouts supply through this
 * type. It declares no variables and zero observable fields, so setVariable and onFieldChange
 * return false.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

/** Binding of activity_challenge_verified and activity_challenge_denied. */
public abstract class ChallengeResultBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;
    public final TextView descriptionText;

    /**
     * The 0 declares no observable fields, which matches onFieldChange's constant false.
     */
    protected ChallengeResultBinding(Object bindingComponent, View root, RelativeLayout rootLayout, TextView descriptionText) {
        super(bindingComponent, root, 0);
        this.rootLayout = rootLayout;
        this.descriptionText = descriptionText;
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
