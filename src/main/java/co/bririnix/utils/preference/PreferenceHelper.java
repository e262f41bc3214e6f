/*
 * Wraps the app's default SharedPreferences in a process-wide singleton with typed getters and
 * setters that can be chained. Each put opens its own editor and commits synchronously, so the
 * value is persisted before the call returns. Several puts in a row therefore mean several
 * separate writes.
 */
package co.bririnix.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helpers for Shared Preferences
 */
class PreferenceHelper {
    /**
     * Built from the context first passed to getInstance; contexts passed on later calls are
     * ignored.
     */
    private static PreferenceHelper instance;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Later calls return the first instance whatever context they pass.
     */
    static PreferenceHelper getInstance(Context con) {
        if (instance == null) {
            instance = new PreferenceHelper(con);
        }
        return instance;
    }

    PreferenceHelper putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
        // Returns the singleton rather than this. The private constructor makes getInstance the
        // only way to obtain a helper, so the two are the same object.
        return instance;
    }

    int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public PreferenceHelper putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public PreferenceHelper putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public PreferenceHelper putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public PreferenceHelper putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
        return instance;
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * Removes every key in the default preferences file, not only the keys written through this
     * class.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }

}
