/*
 * Small helpers for the gdid part: warnings logged under the tag gdid, random alphanumeric
 * strings, uptime, the work mode and Base64 decoding of server data.
 */
package com.baidu.xclient.gdid.util;

import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

/**
 * 日志与通用工具
 */
public class ErrorLogger {

    public static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static void log(Throwable t) {
        Log.w("gdid", t);
    }

    /**
     * 指定长度的随机串，由字母与数字组成
     */
    public static String randomString(int length) {
        // A new SecureRandom on each call; each character is drawn evenly from the 62 in chars, so
        // length 8 allows 62^8 strings, 0 gives "", and a negative length throws from the
        // StringBuilder constructor.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static long getUptime() {
        // elapsedRealtime counts from boot, including deep sleep, so changing the wall clock does
        // not affect it.
        return SystemClock.elapsedRealtime();
    }

    /**
     * 当前代码只有一种工作模式
     */
    public static int getWorkMode() {
        return 0;
    }

    /**
     * 解码服务端配置中的Base64数据
     */
    public static String decode(String data) {
        // The bytes are turned into text with the platform default charset; malformed Base64
        // throws IllegalArgumentException.
        return new String(Base64.decode(data, Base64.DEFAULT));
    }
}
