/*
 * Runs one deferred action on a stored target, chosen by an action code: code 0 applies a typeface
 * and style to a text view, while code 1 and every other code hand value and argument to calls on
 * the target.
 */
package unnamed;

import android.app.Notification;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ActionRunnable implements Runnable {

    public final int action;

    public final Object target;

    public final int value;

    public final Object argument;

    /**
     * Takes value before action, unlike the field order, so callers must pass the style or id
     * first and the action code second.
     */
    public ActionRunnable(int value, int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.value = value;
        this.argument = argument;
    }

    // The action selects what is done with target, value and argument.
    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ((TextView) this.argument).setTypeface((Typeface) this.target, this.value);
                return;
            case 1:
                ((androidx.biometric.d) this.target).t(this.value, (CharSequence) this.argument);
                return;
            default:
                ((SystemForegroundService) this.target).e.notify(this.value, (Notification) this.argument);
                return;
        }
    }

    /**
     * Fixes action to 0, so run() calls setTypeface on the text view with this typeface and style.
     */
    public ActionRunnable(TextView textView, Typeface typeface, int style) {
        this.action = 0;
        this.argument = textView;
        this.target = typeface;
        this.value = style;
    }
}
