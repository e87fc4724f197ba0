/*
 * Holds the challenge details screen's back button, list and title as final fields set once in the
 * constructor. With no variables and zero observable fields, setVariable and onFieldChange always
 * return false.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

/** Binding of fragment_challenge_details_list. */
public abstract class ChallengeDetailsListBinding extends ViewDataBinding {
    public final ImageButton backButton;
    public final ListView detailsList;
    public final TextView titleText;

    protected ChallengeDetailsListBinding(Object bindingComponent, View root, ImageButton backButton, ListView detailsList, TextView titleText) {
        // The 0 declares no observable fields, which matches onFieldChange's constant false.
        super(bindingComponent, root, 0);
        this.backButton = backButton;
        this.detailsList = detailsList;
        this.titleText = titleText;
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
