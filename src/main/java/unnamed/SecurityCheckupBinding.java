/*
 * Data binding class for the security checkup layout, holding its root layout, action button and
 * the RecyclerView that lists the checks, all set once by the constructor.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/** Binding of activity_security_checkup. */
public abstract class SecurityCheckupBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;
    public final ImageButton actionButton;
    public final RecyclerView recyclerView;

    protected SecurityCheckupBinding(Object bindingComponent, View root, RelativeLayout rootLayout,
                                     ImageButton actionButton, RecyclerView recyclerView) {
        // Zero observable local fields, matching onFieldChange that never reports a change.
        super(bindingComponent, root, 0);
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
        this.recyclerView = recyclerView;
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
