/*
 * Data binding base for a layout whose only exposed view is its root group. It declares no
 * observed fields and accepts no variables, so subclasses supply only executeBindings and the
 * other abstract binding methods.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

/** Binding of a layout whose screen reads only its root. */
public abstract class ViewBindingBase extends ViewDataBinding {
    public final ViewGroup rootLayout;

    protected ViewBindingBase(Object bindingComponent, View root, ViewGroup rootLayout) {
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
