/*
 * Gives static access to the default shared preferences of the context held by
 * AppComponents.Holder. Each write opens a fresh editor and commits it synchronously, so the value
 * is stored when the call returns. The set and put pairs are plain aliases of each other.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** The app's default shared preferences, read and written through static calls. */
public final class PreferenceStore {

    public static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppComponents.Holder.instance.getContext());
    }

    public static SharedPreferences getPreferences() {
        return preferences();
    }

    public static SharedPreferences.Editor editor() {
        return preferences().edit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value).commit();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    /**
     * Takes the value before the key, which is the reverse of putBoolean and putString.
     */
    public static void putInt(int value, String key) {
        editor().putInt(key, value).commit();
    }

    public static void setInt(int value, String key) {
        putInt(value, key);
    }

    public static void putString(String key, String value) {
        editor().putString(key, value).commit();
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    /**
     * Removing a key that is absent leaves the stored values unchanged.
     */
    public static void remove(String key) {
        editor().remove(key).commit();
    }
}
