package unnamed;

/** Another name for the application context holder (see AppComponents). */
public final class AppContextProvider {
    public static final class Holder {
        /**
         * The same instance as AppComponents.Holder.instance, not a second holder.
         */
        public static final AppComponents instance = AppComponents.Holder.instance;
    }
}
