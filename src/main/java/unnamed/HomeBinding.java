/*
 * Holds the home screen's views for its data binding subclass: the add-account and menu buttons,
 * the account RecyclerView, the root layout, the offline banner and the swipe-to-refresh
 * container. There are no binding variables or observed fields, so setVariable and onFieldChange
 * always answer false.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Binding of activity_home. */
public abstract class HomeBinding extends ViewDataBinding {
    public final ImageButton addAccountButton;
    public final ImageButton menuButton;
    public final RecyclerView accountList;
    public final RelativeLayout rootLayout;
    public final RelativeLayout offlineBanner;
    public final SwipeRefreshLayout refreshLayout;

    protected HomeBinding(Object bindingComponent, View root, ImageButton addAccountButton, ImageButton menuButton, RecyclerView accountList, RelativeLayout rootLayout, RelativeLayout offlineBanner, SwipeRefreshLayout refreshLayout) {
        // The 0 is the count of observable fields this layout has.
        super(bindingComponent, root, 0);
        this.addAccountButton = addAccountButton;
        this.menuButton = menuButton;
        this.accountList = accountList;
        this.rootLayout = rootLayout;
        this.offlineBanner = offlineBanner;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // false tells the binding framework that the variable id is not one of this layout's.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
