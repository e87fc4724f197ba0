package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the screens that show accounts that an account's sign-in state changed, so they refresh. */
public final class AuthEventHub {
    private static final AuthEventHub INSTANCE = new AuthEventHub();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static AuthEventHub getInstance() {
        return INSTANCE;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
