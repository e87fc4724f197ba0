/*
 * Process-wide holder of the application context. The single instance lives in Holder, and every
 * other holder field points at it. getContext returns null until setContext has run.
 */
package unnamed;

import android.content.Context;

import java.util.function.Supplier;

/** Holds the application context for code that is handed none; the Application sets it at start. */
public final class AppComponents {
    private Context context;

    public Context getContext() { return context; }

    /**
     * Storing getApplicationContext keeps a passed Activity from being held for the life of the
     * process; a null argument throws NullPointerException.
     */
    public void setContext(Context context) { this.context = context.getApplicationContext(); }

    public static final class Holder {
        public static final AppComponents instance = new AppComponents();
        public static final AppComponents INSTANCE = instance;
    }

    public static final class AppHolder {
        public static final AppComponents instance = Holder.instance;
        public static final AppComponents INSTANCE = Holder.instance;
        public static final AppComponents components = Holder.instance;
        /**
         * The context is read on each get, so this supplier sees a setContext made after the class
         * was loaded.
         */
        public static final Supplier<Context> value = Holder.instance::getContext;
    }

    public static final class InstanceHolder {
        public static final AppComponents INSTANCE = Holder.instance;
    }
}
