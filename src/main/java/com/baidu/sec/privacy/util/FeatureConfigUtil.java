/*
 * Decides whether a privacy feature may run and reads its int or string value through a
 * caller-supplied ValueSupplier, backed by a cache in PrivacyConfig. A feature must first be
 * switched on in PrivacyConfig; a live fetch also needs the feature to be exempt or
 * PrivacyInfoProvider to grant privacy access. Each value is cached under a key built from the
 * feature id and, if given, the feature key. Cache entries are considered fresh for 24 hours. When
 * nothing usable is found, callers get the plain default or, if they ask for it, an error code
 * that depends on AppStateUtil.isConfigValid.
 */
package com.baidu.sec.privacy.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.sec.privacy.config.PrivacyConfig;
import com.baidu.sec.privacy.impl.PrivacyInfoProvider;
import com.baidu.sec.privacy.impl.functions.ValueSupplier;

public class FeatureConfigUtil {

    /**
     * A feature is enabled only when its PrivacyConfig switch is on and isFeatureAllowed agrees,
     * so a switched-off feature never reaches the access check.
     */
    public static boolean isFeatureEnabled(Context context, int featureId) {
        if(!PrivacyConfig.isFeatureOn(featureId)) {
            return false;
        }
        return isFeatureAllowed(context, featureId);
    }

    /**
     * Exempt features pass without consulting PrivacyInfoProvider; all others depend on
     * hasPrivacyAccess, and the short-circuit avoids building the provider for exempt ids.
     */
    public static boolean isFeatureAllowed(Context context, int featureId) {
        return PrivacyConfig.isFeatureExempt(featureId) || PrivacyInfoProvider.getInstance(context).hasPrivacyAccess();
    }

    /**
     * defaultValue also marks "no value": a supplier result or cached entry equal to it is never
     * treated as a success. Any throwable is logged and yields defaultValue, so callers never see
     * an exception.
     */
    public static int getIntValue(Context context, int featureId,
                                  String featureKey, int defaultValue, boolean needErrorCode,
                                  ValueSupplier<Integer> valueSupplier,
                                  Object... params) {
        try {
            if(!PrivacyConfig.isFeatureOn(featureId)) {
                return defaultValue;
            }
            // The cache key is the decimal feature id, plus Base64 of the feature key when one is
            // given; for example id 12 with key "abc" gives "12YWJj" followed by the newline that
            // Base64.DEFAULT appends.
            String lastSucceedValueKey = featureId + "";
            if(!TextUtils.isEmpty(featureKey)) {
                lastSucceedValueKey = lastSucceedValueKey + Base64.encodeToString(
                        featureKey.getBytes(), Base64.DEFAULT);
            }
            // While the cache is fresh, a stored non-default value is returned without any access
            // check; only a missing or default entry leads to a live fetch.
            if(!isCacheExpired(lastSucceedValueKey)) {
                if(PrivacyConfig.contains(lastSucceedValueKey)) {
                    int feature = PrivacyConfig.getInt(lastSucceedValueKey, defaultValue);
                    if(feature != defaultValue) {
                        return feature;
                    }
                }
                // Only non-default results are stored, so a default result is returned but leaves
                // any older cache entry untouched.
                if(isFeatureAllowed(context, featureId)) {
                    int feature = valueSupplier.get(featureKey, params);
                    if(feature != defaultValue) {
                        PrivacyConfig.putInt(lastSucceedValueKey, feature);
                    }
                    return feature;
                } else {
                    return getDefaultInt(context, defaultValue, needErrorCode);
                }
            } else {
                // After expiry a live fetch is preferred; if it yields defaultValue, the
                // previously stored value is returned instead, which may itself be defaultValue.
                if(isFeatureAllowed(context, featureId)) {
                    int feature = valueSupplier.get(featureKey, params);
                    if(feature != defaultValue) {
                        PrivacyConfig.putInt(lastSucceedValueKey, feature);
                    } else {
                        if(PrivacyConfig.contains(lastSucceedValueKey)) {
                            return PrivacyConfig.getInt(lastSucceedValueKey, defaultValue);
                        } else {
                            return defaultValue;
                        }
                    }
                    return feature;
                } else {
                    // Without access, an expired but stored non-default value is still returned;
                    // the error code is used only when nothing useful is cached.
                    if(PrivacyConfig.contains(lastSucceedValueKey)) {
                        int feature = PrivacyConfig.getInt(lastSucceedValueKey, defaultValue);
                        if(feature == defaultValue) {
                            return getDefaultInt(context, defaultValue, needErrorCode);
                        } else {
                            return feature;
                        }
                    } else {
                        return getDefaultInt(context, defaultValue, needErrorCode);
                    }
                }
            }
        } catch (Throwable t) {
            // Logged failures fall through to the plain defaultValue, never to an error code.
            AppStateUtil.logThrowable(t);
        }
        return defaultValue;
    }

    public static int getIntValueWithDefault(Context context, int featureId, int defaultValue,
                                             boolean needErrorCode,
                                             ValueSupplier<Integer> valueSupplier,
                                             Object... params) {
        return getIntValue(context, featureId, null, defaultValue, needErrorCode,
                valueSupplier, params);
    }

    public static String getStringValue(Context context, int featureId,
                                        String featureKey, boolean needErrorCode,
                                        ValueSupplier<String> valueSupplier,
                                        Object... params) {
        // Feature 64 sets featureEnabled to false when PrivacyConfig reports the location check as
        // skipped, which bypasses both the switch test below and the isFeatureAllowed checks in
        // both branches.
        boolean featureEnabled = true;
        try {
            // feature 64 may skip both the config switch and the access check
            if(featureId == 64) {
                featureEnabled = !PrivacyConfig.isLocationCheckSkipped();
            }
            if(featureEnabled && !PrivacyConfig.isFeatureOn(featureId)) {
                return "";
            }
            String lastSucceedValueKey = featureId + "";
            if(!TextUtils.isEmpty(featureKey)) {
                lastSucceedValueKey = lastSucceedValueKey + Base64.encodeToString(
                        featureKey.getBytes(), Base64.DEFAULT);
            }
            // Same freshness logic as getIntValue, with the empty string playing the part of
            // defaultValue.
            if(!isCacheExpired(lastSucceedValueKey)) {
                if(PrivacyConfig.contains(lastSucceedValueKey)) {
                    String feature = PrivacyConfig.getString(lastSucceedValueKey, "");
                    if(!TextUtils.isEmpty(feature)) {
                        return feature;
                    }
                }
                if(!featureEnabled || isFeatureAllowed(context, featureId)) {
                    String feature = valueSupplier.get(featureKey, params);
                    if(!TextUtils.isEmpty(feature)) {
                        PrivacyConfig.putString(lastSucceedValueKey, feature);
                    }
                    // A null or empty supplier result is returned as is and not cached.
                    return feature;
                } else {
                    return getDefaultString(context, needErrorCode);
                }
            } else {
                if(!featureEnabled || isFeatureAllowed(context, featureId)) {
                    String feature = valueSupplier.get(featureKey, params);
                    if(!TextUtils.isEmpty(feature)) {
                        PrivacyConfig.putString(lastSucceedValueKey, feature);
                    } else {
                        if(PrivacyConfig.contains(lastSucceedValueKey)) {
                            return PrivacyConfig.getString(lastSucceedValueKey, "");
                        } else {
                            return "";
                        }
                    }
                    return feature;
                } else {
                    if(PrivacyConfig.contains(lastSucceedValueKey)) {
                        String feature = PrivacyConfig.getString(lastSucceedValueKey, "");
                        if(TextUtils.isEmpty(feature)) {
                            return getDefaultString(context, needErrorCode);
                        } else {
                            return feature;
                        }
                    } else {
                        return getDefaultString(context, needErrorCode);
                    }
                }
            }
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return "";
    }

    public static String getStringValueWithDefault(Context context, int featureId,
                                                   boolean needErrorCode,
                                                   ValueSupplier<String> valueSupplier,
                                                   Object... params) {
        return getStringValue(context, featureId, null, needErrorCode, valueSupplier, params);
    }

    /**
     * An entry is fresh for 24 hours (86,400,000 ms) after the time stored under the key plus the
     * "la_in" suffix. A missing time reads as 0, so the difference is huge and the entry counts as
     * expired.
     */
    public static boolean isCacheExpired(String key) {
        long lastAccessTime = PrivacyConfig.getLong(key + "la_in", 0L);
        if(System.currentTimeMillis() - lastAccessTime < 24 * 60 * 60 * 1000) {
            return false;
        }
        return true;
    }

    /**
     * Without needErrorCode the result is the empty string; otherwise it is "-1000" when
     * AppStateUtil.isConfigValid fails and "-1001" when it passes.
     */
    public static String getDefaultString(Context context, boolean needErrorCode) {
        if(!needErrorCode) {
            return "";
        } else {
            if(!AppStateUtil.isConfigValid(context)) {
                return "-1000";
            } else {
                return "-1001";
            }
        }
    }

    /**
     * Integer form of getDefaultString, returning defaultValue instead of the empty string when no
     * error code is wanted.
     */
    public static int getDefaultInt(Context context, int defaultValue, boolean needErrorCode) {
        if(!needErrorCode) {
            return defaultValue;
        } else {
            if(!AppStateUtil.isConfigValid(context)) {
                return -1000;
            } else {
                return -1001;
            }
        }
    }
}
