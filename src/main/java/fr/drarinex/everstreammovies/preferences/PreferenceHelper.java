/*
 * Each typed getter and setter fetches the default preferences again and acts on one key. The
 * setters commit synchronously, so a value written here can be read back at once, as the tests do.
 */
package fr.drarinex.everstreammovies.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the application settings kept in the default shared preferences.
 */
public class PreferenceHelper {

    /**
     * Keys for the add-on module's status from the ping: whether it is enabled, the version it
     * needs and its download url.
     */
    public static final String KEY_SYNAPPS_ENABLED = "synapps_enabled";
    public static final String KEY_SYNAPPS_VERSION = "synapps_version";
    public static final String KEY_SYNAPPS_URL = "synapps_url";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The default comes back when the key is absent. A key stored with another type throws
     * ClassCastException.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // commit blocks until the write is done and returns whether it succeeded; that result is
        // dropped here.
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
