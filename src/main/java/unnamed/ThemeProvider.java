/*
 * Keeps one app-wide ThemeProvider, built on the application context, whose Palette holds the
 * shown account's colours and logo. applyTheme, also reached through setTheme and run once with
 * null at creation, rebuilds every palette entry from the theme map or from the app's colour
 * resources and decodes the logo. palette and colors are the same object, and its fields are
 * overwritten in place, so readers of either see each new theme.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.ibm.security.verifyapp.R;

import java.util.Map;

/**
 * The colours (and logo) of the account being shown. An account's theme map may set any palette
 * entry by its field name, as a colour string ("#RRGGBB" or "#AARRGGBB"); "logo" is a base64
 * image. Entries it does not set keep the app's own colours.
 */
public final class ThemeProvider {

    public static final class Palette {
        public int backgroundColor;
        public int statusBarColor;
        public int iconColor;
        public int titleTextColor;
        public int subtitleTextColor;
        public int accentColor;
        public int snackbarBackgroundColor;
        public int leftTabBackground;
        public int leftTabTextColor;
        public int rightTabBackground;
        public int rightTabTextColor;
        public Bitmap logoBitmap;
        /** The same colours under the names the request screen reads. */
        public int background;
        /**
         * Kept equal to the status bar colour by applyTheme, which copies it after each rebuild.
         */
        public int statusBar;
    }

    private static ThemeProvider instance;

    public final Palette palette = new Palette();
    /**
     * An alias of palette, not a copy.
     */
    public final Palette colors = palette;
    private final Context context;

    private ThemeProvider(Context context) {
        // The application context is kept, so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
        applyTheme(null);
    }

    /**
     * Synchronized so two first calls cannot build two instances; later calls ignore the context
     * they pass.
     */
    public static synchronized ThemeProvider forContext(Context context) {
        if (instance == null) {
            instance = new ThemeProvider(context);
        }
        return instance;
    }

    public static ThemeProvider get(Context context) {
        return forContext(context);
    }

    public final void setTheme(Map<String, String> theme) {
        applyTheme(theme);
    }

    public final void applyTheme(Map<String, String> theme) {
        // Fallbacks are read from resources on each call; a theme without statusBarColor, for
        // example, gets app_background.
        int background = ContextCompat.getColor(context, R.color.app_background);
        int text = ContextCompat.getColor(context, R.color.app_text);
        int secondary = ContextCompat.getColor(context, R.color.app_text_secondary);
        int primary = ContextCompat.getColor(context, R.color.app_primary);
        int divider = ContextCompat.getColor(context, R.color.app_divider);
        palette.backgroundColor = color(theme, "backgroundColor", background);
        palette.statusBarColor = color(theme, "statusBarColor", background);
        palette.iconColor = color(theme, "iconColor", text);
        palette.titleTextColor = color(theme, "titleTextColor", text);
        palette.subtitleTextColor = color(theme, "subtitleTextColor", secondary);
        palette.accentColor = color(theme, "accentColor", text);
        palette.snackbarBackgroundColor = color(theme, "snackbarBackgroundColor", primary);
        palette.leftTabBackground = color(theme, "leftTabBackground", primary);
        palette.leftTabTextColor = color(theme, "leftTabTextColor", text);
        palette.rightTabBackground = color(theme, "rightTabBackground", divider);
        palette.rightTabTextColor = color(theme, "rightTabTextColor", secondary);
        // Copied after the main fields are set so the request screen's names match this theme.
        palette.background = palette.backgroundColor;
        palette.statusBar = palette.statusBarColor;
        // Cleared first so a theme without a logo does not keep the previous account's image.
        palette.logoBitmap = null;
        String logo = theme == null ? null : theme.get("logo");
        if (logo != null && !logo.isEmpty()) {
            try {
                byte[] bytes = Base64.decode(logo, Base64.DEFAULT);
                // BitmapFactory returns null for bytes that are not an image, leaving the logo
                // empty.
                palette.logoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                palette.logoBitmap = null;
            }
        }
    }

    private static int color(Map<String, String> theme, String key, int fallback) {
        String value = theme == null ? null : theme.get(key);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            // A missing "#" is added, so "FF0000" becomes opaque red; any string Color.parseColor
            // rejects falls back.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
