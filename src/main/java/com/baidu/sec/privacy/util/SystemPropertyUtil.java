/*
 * Reads an Android system property by reflection on android.os.SystemProperties, loaded only
 * through the PrivacyGuard system accessor.
 */
package com.baidu.sec.privacy.util;

import com.baidu.sec.privacy.api.PrivacyGuard;

public class SystemPropertyUtil {

    /**
     * Returns defaultValue when the accessor refuses the class or the call fails. A successful
     * call returns whatever get(key) yields, even an empty string, without using defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> clazz = PrivacyGuard.getSystemAccessor(
                    PrivacyGuard.getContext())
                    .loadClassIfAllowed(
                            SystemPropertyUtil.class.getClassLoader(), "android.os.SystemProperties");
            if(clazz == null) {
                return defaultValue;
            }
            Object value = clazz.getMethod("get", String.class).invoke(clazz, key);
            return (String) value;
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return defaultValue;
    }
}
