package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the screens that show accounts that an account's sign-in state changed: refresh posts the
 * hub itself on the app's event bus, where a screen that shows accounts may subscribe to it.
 */
public final class AuthEventHub {
    private static final AuthEventHub INSTANCE = new AuthEventHub();

    public static AuthEventHub getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        // Posts the singleton itself, so subscribers take AuthEventHub and learn nothing about
        // which account changed.
        EventBus.getDefault().post(this);
    }
}
