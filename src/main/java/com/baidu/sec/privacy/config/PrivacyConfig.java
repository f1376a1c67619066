package com.baidu.sec.privacy.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.sec.privacy.api.PrivacyGuard;

/**
 * Values kept in the app's SharedPreferences. Every put also stores its time under the key plus
 * "la_in", which the caches read to tell fresh values from expired ones.
 */
public class PrivacyConfig {

    /**
     * The key of the user's consent: 1 once the host has stored it as given.
     */
    public static String privacySwitch = "privacy_switch";

    /**
     * Prefixes of the per-feature keys: a switch stored as 0 turns a feature off, an exemption
     * stored as 1 lets it run without consent.
     */
    public static String featureSwitchPrefix = "feature_switch_";
    public static String featureExemptPrefix = "feature_exempt_";
    public static String locationCheckSkipped = "location_check_skipped";
    public static String wifiInfoCacheMillis = "wifi_info_cache_millis";

    public static SharedPreferences getPreferences() {
        return PrivacyGuard.getContext().getSharedPreferences("privacy_config", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value)
                .putLong(key + "la_in", System.currentTimeMillis()).apply();
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value)
                .putLong(key + "la_in", System.currentTimeMillis()).apply();
    }

    public static boolean isPrivacyGranted() {
        return ConfigSwitchUtils.isEnabled(privacySwitch);
    }

    public static boolean isFeatureOn(int featureId) {
        return getInt(featureSwitchPrefix + featureId, 1) != 0;
    }

    public static boolean isFeatureExempt(int featureId) {
        return getInt(featureExemptPrefix + featureId, 0) == 1;
    }

    public static boolean isLocationCheckSkipped() {
        return getInt(locationCheckSkipped, 0) == 1;
    }

    public static int getWifiInfoCacheMillis() {
        return getInt(wifiInfoCacheMillis, 60000);
    }
}
