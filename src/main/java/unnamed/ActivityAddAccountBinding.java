package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/** Generated view binding for activity_add_account, a layout with no views of its own to bind. */
public final class ActivityAddAccountBinding extends ViewDataBinding {
    /**
     * Nonzero means a rebind is pending. It is read and written only under this object's lock.
     */
    public long mDirtyFlags;

    public ActivityAddAccountBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /** The mapper registers this binding on its root view. */
    @Override
    public void setRootTag(View view) {
        super.setRootTag(view);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Sets the only flag, then schedules a rebind.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // The layout binds nothing, so clearing the flags is the whole work.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // The layout declares no variables, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
