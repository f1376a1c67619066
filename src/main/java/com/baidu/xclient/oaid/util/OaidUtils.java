/*
 * Maps a Build.MANUFACTURER string to a known vendor by a case-insensitive name match, so "asus"
 * gives ASUS, and null or an unknown name gives OTHER.
 */
package com.baidu.xclient.oaid.util;

/**
 * OAID相关工具类
 */
public class OaidUtils {

    /**
     * 手机厂商
     */
    public enum Manufacturer {
        OTHER, HUAWEI, ASUS, VIVO, OPPO
    }

    /**
     * 按Build.MANUFACTURER匹配厂商，不区分大小写，未知厂商为OTHER
     */
    public static Manufacturer getManufacturer(String manufacturer) {
        for (Manufacturer m : Manufacturer.values()) {
            if (m.name().equalsIgnoreCase(manufacturer)) {
                return m;
            }
        }
        return Manufacturer.OTHER;
    }
}
