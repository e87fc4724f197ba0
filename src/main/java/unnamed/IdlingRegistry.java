package unnamed;

import androidx.test.espresso.idling.CountingIdlingResource;

/** The app's idling counter for UI tests: busy while a scanned code is being handled. */
public final class IdlingRegistry {

    private static final IdlingRegistry INSTANCE = new IdlingRegistry();

    /**
     * The second argument turns on debug logging of counter changes.
     */
    public final CountingIdlingResource idlingResource = new CountingIdlingResource("GLOBAL", true);

    public static IdlingRegistry getInstance() {
        return INSTANCE;
    }

    /** Marks the work done, if any was counted. */
    public void release() {
        // Decrementing below zero throws, so an extra release when idle does nothing.
        if (!idlingResource.isIdleNow()) {
            idlingResource.decrement();
        }
    }
}
