package unnamed;

/** Another name for the application context holder (see AppComponents). */
public final class AppContainer {
    public static final class AppComponents {
        public static final unnamed.AppComponents contextProvider = unnamed.AppComponents.Holder.instance;
    }
}
