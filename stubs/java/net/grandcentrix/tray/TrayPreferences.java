package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.TrayStorage;

/**
 * Replacement for the Tray library's TrayPreferences (net.grandcentrix.tray, not served by Maven Central).
 * A persistent key/value store of one module (AppConfigTray, UserConfigTray), kept in the app's
 * SharedPreferences file of that name. Holds the members AppConfig and UserConfig call. The version
 * serves the library's data migrations; these stores have none, so it is not kept.
 */
public class TrayPreferences {

    private final SharedPreferences prefs;

    public TrayPreferences(Context context, String module, int version, TrayStorage.Type type) {
        prefs = context.getSharedPreferences("tray_" + module, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean put(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean put(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean clear() {
        return prefs.edit().clear().commit();
    }
}
