/*
 * Holds the challenge home screen's root layout, details row and three text views as final fields
 * set once in the constructor. It has no variables and zero observable fields, so setVariable and
 * onFieldChange always return false.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

/** Binding of fragment_challenge_home. */
public abstract class ChallengeHomeBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;
    public final RelativeLayout detailsButton;
    public final TextView messageText;
    public final TextView requesterText;
    public final TextView timeText;

    /**
     * Three TextView arguments follow the two layouts, and their order decides whether each one
     * becomes the message, requester or time field.
     */
    protected ChallengeHomeBinding(Object bindingComponent, View root, RelativeLayout rootLayout, RelativeLayout detailsButton, TextView messageText, TextView requesterText, TextView timeText) {
        super(bindingComponent, root, 0);
        this.rootLayout = rootLayout;
        this.detailsButton = detailsButton;
        this.messageText = messageText;
        this.requesterText = requesterText;
        this.timeText = timeText;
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
