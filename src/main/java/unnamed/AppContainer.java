package unnamed;

import android.content.Context;

import java.util.function.Supplier;

/** Another name for the application context holder (see AppComponents). */
public final class AppContainer {
    public static final class AppComponents {
        /**
         * The instance is bound now, but getContext runs on each get, so a later setContext is
         * seen.
         */
        public static final Supplier<Context> contextProvider = unnamed.AppComponents.Holder.instance::getContext;
    }
}
