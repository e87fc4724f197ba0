package unnamed;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** One row of the security checkup: its check (a Boolean Callable) and the fix that it offers. */
public final class SecurityCheck {
    public final String title;
    public final ArrayList<String> advice;
    public final Callable check;
    /**
     * The action opens the fix; its return value is never read.
     */
    public final Callable action;

    public SecurityCheck(String title, ArrayList<String> advice, Callable check, Callable action) {
        this.title = title;
        this.advice = advice;
        this.check = check;
        this.action = action;
    }

    /** Runs the check; a check that fails to run counts as not passed. */
    public boolean passed() {
        try {
            // Only a Boolean TRUE passes; a null or any other value counts as failed.
            return Boolean.TRUE.equals(check.call());
        } catch (Exception e) {
            return false;
        }
    }
}
