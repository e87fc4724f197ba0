package unnamed;

import android.content.Context;

/**
 * The application context holder. The app's Application sets it in onCreate; the code reads it
 * through the holder names below, which all hold this one instance.
 */
public final class AppComponents {

    static final AppComponents SHARED = new AppComponents();

    private Context context;

    public Context getContext() {
        return context;
    }

    public Context get() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public static final class Holder {
        public static final AppComponents instance = SHARED;
        public static final AppComponents INSTANCE = SHARED;
    }

    public static final class InstanceHolder {
        public static final AppComponents INSTANCE = SHARED;
    }

    public static final class AppHolder {
        public static final AppComponents instance = SHARED;
        public static final AppComponents INSTANCE = SHARED;
        public static final AppComponents components = SHARED;
        public static final AppComponents value = SHARED;
    }
}
