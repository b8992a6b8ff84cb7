/*
 * Stores upgrade state in one private preferences file: the latest info as Gson json, a reminded
 * flag and a single ignored version. The info is cached together with the json it came from, so a
 * read parses again only when the stored string has changed. Both the getter and the saver of the
 * info are synchronized because both update that cache.
 */
package com.torlenex.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 本地保存的升级状态：最近一次的升级信息、是否已提醒、被忽略的版本
 */
class UpgradeState
{
    private static final String KEY_INFO = "info";
    private static final String KEY_REMINDED = "reminded";
    private static final String KEY_IGNORED = "ignored_version";

    /** The last saved info, kept so its data keeps the caller's type while its json is stored. */
    private static UpgradeInfo saved;
    /**
     * The json the cached object matches; compared against the stored string to decide whether
     * saved is still current.
     */
    private static String savedJson;

    static SharedPreferences prefs()
    {
        return UpgradeManager.application.getSharedPreferences("torlenex_upgrade", Context.MODE_PRIVATE);
    }

    static synchronized UpgradeInfo getUpgradeInfo()
    {
        String json = prefs().getString(KEY_INFO, null);
        if (json == null)
            return null;
        // The json is parsed only on the first read or when the stored string differs from the one
        // the cache matches.
        if (!json.equals(savedJson))
        {
            saved = new Gson().fromJson(json, UpgradeInfo.class);
            savedJson = json;
        }
        return saved;
    }

    static synchronized void saveUpgradeInfo(UpgradeInfo info)
    {
        savedJson = new Gson().toJson(info);
        saved = info;
        // savedJson equals the string written here, so the next get finds them equal and returns
        // this same object, not a parsed copy.
        prefs().edit().putString(KEY_INFO, savedJson).apply();
    }

    static boolean isReminded()
    {
        return prefs().getBoolean(KEY_REMINDED, false);
    }

    static void setReminded(boolean reminded)
    {
        prefs().edit().putBoolean(KEY_REMINDED, reminded).apply();
    }

    static boolean isVersionIgnored(String version)
    {
        // A null version is never reported as ignored, and the match is exact.
        return version != null && version.equals(prefs().getString(KEY_IGNORED, null));
    }

    /** null clears it */
    static void setIgnoredVersion(String version)
    {
        prefs().edit().putString(KEY_IGNORED, version).apply();
    }
}
