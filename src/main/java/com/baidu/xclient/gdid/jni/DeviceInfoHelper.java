/*
 * Supports DeviceInfoCollector by gating features on authorization, a bit of a config integer and
 * an optional config switch. It also pulls hardware and processor names out of /proc/cpuinfo text
 * and resets paging start positions.
 */
package com.baidu.xclient.gdid.jni;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.sec.privacy.api.PrivacyGuard;
import com.baidu.xclient.gdid.util.ErrorLogger;

import org.json.JSONObject;

/**
 * device info 工具类
 */
public class DeviceInfoHelper {

    /**
     * 检查指定的位是否设置为1（从二进制字符串最高位起算，从1开始）
     *
     * @param position 位置
     * @param p        原始值
     * @return 该位是否为1
     */
    public static boolean isBitSet(int position, int p) {
        // Counts from the most significant 1 bit, starting at 1: for p=5 ("101"), position 1 is
        // true, position 2 is false, and position 4 is false.
        String binaryString = Integer.toBinaryString(p);
        if (position > binaryString.length()) {
            return false;
        }
        char c = binaryString.charAt(position - 1);
        if (c == '1') {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFeatureEnabled(Context context, JSONObject config, String key, int defaultStatus, int position, int value) {

        boolean switchValue;
        // When authorized, the bit test is skipped. Every caller shown passes position 1, which is
        // true for any nonzero value and false for 0.
        if (!PrivacyGuard.getInstance(context).isAuthorized()) {
            //未授权时需要判断配置中对应的位
            if (!isBitSet(position, value)) {
                return false;
            }
        }
        //再判断config 下级开关
        if (!TextUtils.isEmpty(key)) {
            // The switch counts as on only when the config value is exactly 1; an empty key turns
            // it on.
            switchValue = config.optInt(key, defaultStatus) == 1;
        } else {
            switchValue = true;
        }
        return switchValue;
    }

    public static String[] parseCpuInfo(String bytesValue) {

        String hardware = null;
        String processor = null;
        try {
            // Null input throws here; the error is logged and two nulls are returned.
            String contents[] = bytesValue.split("\n");
            if (contents == null) {
                return new String[]{hardware, processor};
            }
            for (String s : contents) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                // Only lines with exactly one colon count, so "model name : A: B" is skipped.
                // Later matches overwrite earlier ones.
                String[] vs = s.trim().split(":");
                if (vs == null || vs.length != 2 || vs[0] == null || vs[1] == null) {
                    continue;
                }
                String key = vs[0].trim();
                // "Hardware" or "model name" fills the first slot; "vendor_id" or "Processor"
                // fills the second.
                if (key.equals("Hardware") || key.equals("model name")) {
                    hardware = vs[1].trim();
                } else if (key.equals("vendor_id") || key.equals("Processor")) {
                    processor = vs[1].trim();
                }
            }
        } catch (Throwable e) {

            ErrorLogger.log(e);
        }

        return new String[]{hardware, processor};
    }

    /**
     * 纠正配置中可能为0的错误配置
     *
     * @param from  从哪个开始
     * @param size  总数
     * @param count 要请求多少个
     * @return Pair of from 和 count
     */

    public static Pair<Integer, Integer> clampRange(int from, int size, int count) {
        // A start at or beyond size, or a start of 0, becomes 1; for example from 41 with size 40
        // gives 1. count is returned unchanged.
        if (size <= from) {
            from = 1;
        }
        if (from == 0) {
            from = 1;
        }
        return new Pair<>(from, count);
    }
}
