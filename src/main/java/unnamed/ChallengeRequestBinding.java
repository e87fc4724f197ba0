/*
 * Keeps only the request screen's root layout, set once in the constructor. It declares no
 * variables and zero observable fields, so setVariable and onFieldChange return false.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import androidx.databinding.ViewDataBinding;

/** Binding of activity_challenge_request. */
public abstract class ChallengeRequestBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;

    protected ChallengeRequestBinding(Object bindingComponent, View root, RelativeLayout rootLayout) {
        super(bindingComponent, root, 0);
        this.rootLayout = rootLayout;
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
