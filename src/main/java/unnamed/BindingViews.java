/*
 * Static bridge to ViewDataBinding.mapBindings, which is protected and so reachable only from a
 * subclass.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Gives the app's mapper ViewDataBinding.mapBindings for a layout without includes. */
public abstract class BindingViews extends ViewDataBinding {

    /**
     * Private, so the class is never instantiated; the super call is only needed to compile.
     */
    private BindingViews() {
        super((Object) null, null, 0);
    }

    public static Object[] mapBindings(View root, int numBindings, SparseIntArray viewsWithIds) {
        // Passes a null component and a null includes table, so views are found only through
        // viewsWithIds and binding tags.
        return ViewDataBinding.mapBindings((DataBindingComponent) null, root, numBindings, null, viewsWithIds);
    }
}
