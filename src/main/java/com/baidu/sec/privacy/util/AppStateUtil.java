/*
 * Decides whether the app is in the foreground by requiring the screen to be on and then checking
 * process importance, or the top running task below Lollipop. The combined answer is cached for
 * one second in static fields. The class also checks IPv4 and IPv6 literals by pattern-matching
 * them before InetAddress parses them, and tells whether the privacy switch has been stored. It
 * supplies logThrowable, which the catch blocks across these utilities call and which discards its
 * argument.
 */
package com.baidu.sec.privacy.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.baidu.sec.privacy.config.PrivacyConfig;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * 该类负责判断app所处的状态
 *
 */
public class AppStateUtil {

    // 上次检查时的毫秒数
    public static long lastCheckMillis = 0;
    // 上一次检查的结果，应用是否处于前台
    public static boolean cachedForeground = false;

    /**
     * 应用是否处于前台状态
     */
    public static boolean isForeground(Context context) {
        try {
            long nowMillis = System.currentTimeMillis();
            // Answers less than 1000 ms old are reused: checked at 5000, a call at 5999 gets the
            // cached value and one at 6000 recomputes.
            if (nowMillis - lastCheckMillis < 1000) {
                return cachedForeground;
            }

            // 首先检查屏幕是否点亮
            cachedForeground = isScreenOn(context) && isAppForeground(context);
            // The && skips isAppForeground when the screen is off. The timestamp moves only after
            // the check succeeds, so a thrown error keeps the earlier answer and the next call
            // retries.
            lastCheckMillis = nowMillis;
        } catch (Throwable t) {
            logThrowable(t);
        }
        return cachedForeground;
    }

    public static boolean isScreenOn(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Any failure, such as a null context, counts as screen off.
            return pm.isScreenOn();
        } catch (Throwable t) {
            logThrowable(t);
            return false;
        }
    }

    public static boolean isAppForeground(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return isTaskForeground(context);
            }

            if (context != null) {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

                // A process matches only if it is foreground, its reason code is REASON_UNKNOWN,
                // and its package list contains this app's package. A null process list throws
                // here and yields false.
                for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (appProcess.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                            String[] pkgNameList = appProcess.pkgList;
                            if (pkgNameList != null && pkgNameList.length != 0
                                    && Arrays.asList(pkgNameList).contains(context.getPackageName())) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (Throwable t) {
            logThrowable(t);
            return false;
        }
    }

    public static boolean isTaskForeground(Context context) {
        try {
            // 检查GET_TASKS权限
            if (!PermissionUtil.checkPermissions(context,
                    new String[] { Manifest.permission.GET_TASKS })) {
                // Without GET_TASKS the answer is true, so isForeground then follows the screen
                // state alone.
                return true;
            }

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am.getRunningTasks(1) == null) {
                return false;
            }
            // The task list is fetched a second time; an empty list makes get(0) throw, which is
            // caught and gives false.
            ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
            if (taskInfo == null) {
                return false;
            }
            ComponentName componentName = taskInfo.topActivity;
            String currentPackageName = componentName.getPackageName();
            return context.getPackageName().equals(currentPackageName);
        } catch (Throwable t) {
            logThrowable(t);
            return false;
        }
    }

    /**
     * 简单的ip合法性判断
     */
    public static boolean isIpAddress(String str) {
        if (isIpv4Address(str)) {
            return true;
        }

        if (isIpv6Address(str)) {
            return true;
        }

        return false;
    }

    /**
     * 是否IPV6地址
     */
    public static boolean isIpv6Address(String str) {
        boolean result = false;
        try {
            // Only a literal with a colon is parsed, so no name lookup runs
            if (TextUtils.isEmpty(str) || !str.matches("[0-9a-fA-F.]*:[0-9a-fA-F:.]*(%\\w+)?")) {
                return result;
            }

            InetAddress addr = InetAddress.getByName(str);
            // Parsing decides the result: a literal the pattern admits counts only if InetAddress
            // yields an Inet6Address, and one that fails to parse throws and leaves false.
            result = addr instanceof Inet6Address;
        } catch (Throwable t) {
            logThrowable(t);
        }

        return result;
    }

    /**
     * 是否IPV4地址
     */
    public static boolean isIpv4Address(String str) {
        boolean result = false;
        try {
            // Only digits and dots are parsed, so no name lookup runs
            if (TextUtils.isEmpty(str) || !str.matches("[0-9.]+")) {
                return result;
            }

            InetAddress addr = InetAddress.getByName(str);
            result = addr instanceof Inet4Address;
        } catch (Throwable t) {
            logThrowable(t);
        }

        return result;
    }

    /**
     * The config is valid once the host has stored the user's consent choice, whatever it was.
     */
    public static boolean isConfigValid(Context context) {
        return PrivacyConfig.contains(PrivacyConfig.privacySwitch);
    }

    // 空实现，不输出异常信息
    public static void logThrowable(Throwable t) {
    }

}
