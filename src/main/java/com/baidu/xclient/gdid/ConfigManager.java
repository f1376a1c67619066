/*
 * Persists the gdid part's server config and record bookkeeping in a private SharedPreferences
 * file named gdid_config. Every getter and setter fetches the file afresh through
 * PrivacyGuard.getContext(), so PrivacyGuard must be started first or the call throws on a null
 * context. Setters use apply(), which updates the in-memory preferences at once and writes to disk
 * later, so a read right after a set already sees the new value. Records are kept as opaque
 * strings and int indexes, with no checks on their content.
 */
package com.baidu.xclient.gdid;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.sec.privacy.api.PrivacyGuard;

/**
 * 配置存储，保存在应用的SharedPreferences中。服务端配置与记录由宿主通过setter传入
 */
public class ConfigManager {

    /**
     * Tests set this back to null between runs; that leaves the stored preferences in place.
     */
    public static volatile ConfigManager instance = null;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetched on every call rather than kept, so it always uses the context PrivacyGuard currently
     * holds.
     */
    public SharedPreferences getPreferences() {
        return PrivacyGuard.getContext().getSharedPreferences("gdid_config", Context.MODE_PRIVATE);
    }

    /**
     * 服务端下发的JSON配置，未设置时为"{}"
     */
    public String getConfig() {
        // The "{}" default is an empty JSON object, so callers can parse the value before any
        // config has been set.
        return getPreferences().getString("config", "{}");
    }

    public void setConfig(String config) {
        // apply() returns before the disk write, so reads in this process see the value at once
        // even though it may not be on disk yet.
        getPreferences().edit().putString("config", config).apply();
    }

    public String getKeyConfig() {
        // Unlike getConfig, an unset key config reads as an empty string.
        return getPreferences().getString("key_config", "");
    }

    public void setKeyConfig(String keyConfig) {
        getPreferences().edit().putString("key_config", keyConfig).apply();
    }

    public String getLocalRecentRecords() {
        return getPreferences().getString("local_recent_records", "");
    }

    public void setLocalRecentRecords(String records) {
        getPreferences().edit().putString("local_recent_records", records).apply();
    }

    public String getLocalCachedRecords() {
        return getPreferences().getString("local_cached_records", "");
    }

    public void setLocalCachedRecords(String records) {
        getPreferences().edit().putString("local_cached_records", records).apply();
    }

    /**
     * Each of the four indexes defaults to 0 and lives under its own key; nothing here bounds it
     * against the length of its record string.
     */
    public int getRecentRecordsIndex() {
        return getPreferences().getInt("recent_records_index", 0);
    }

    public void setRecentRecordsIndex(int index) {
        getPreferences().edit().putInt("recent_records_index", index).apply();
    }

    public int getLocalRecentRecordsIndex() {
        return getPreferences().getInt("local_recent_records_index", 0);
    }

    public void setLocalRecentRecordsIndex(int index) {
        getPreferences().edit().putInt("local_recent_records_index", index).apply();
    }

    public int getCachedRecordsIndex() {
        return getPreferences().getInt("cached_records_index", 0);
    }

    public void setCachedRecordsIndex(int index) {
        getPreferences().edit().putInt("cached_records_index", index).apply();
    }

    public int getLocalCachedRecordsIndex() {
        return getPreferences().getInt("local_cached_records_index", 0);
    }

    public void setLocalCachedRecordsIndex(int index) {
        getPreferences().edit().putInt("local_cached_records_index", index).apply();
    }
}
