package com.baidu.sec.privacy.config;

public class ConfigSwitchUtils {

    /**
     * On only when 1 is stored under the key.
     */
    public static boolean isEnabled(String key) {
        return PrivacyConfig.getInt(key, 0) == 1;
    }
}
