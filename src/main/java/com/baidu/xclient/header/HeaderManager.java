/*
 * Hands out header arrays, cached in static fields and rebuilt at most once per configured
 * interval unless a rebuild is forced. It records each request time in HeaderSettings, and
 * NetworkChangeReceiver reads that time.
 */
package com.baidu.xclient.header;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.sec.privacy.impl.NetworkInfoProvider;

/**
 * 头部生成及管理
 */
public final class HeaderManager {

    /**
     * header缓存
     */
    public static String[] sHeaderCache = null;

    /**
     * 上次生成header的时间，避免频繁生成，浪费资源
     */
    public static long sLastGenerateTime = 0;

    public static String[] getHeaders(Context context, boolean isForceCompute) {
        String token = HeaderSettings.getInstance().getConfig().getTokenValue();

        // With no token, this returns null and records no request time.
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        long now = System.currentTimeMillis();
        // The time is recorded before throttling, so every request counts toward the receiver's
        // 5-second check.
        HeaderSettings.lastRequestTime = now;
        if (isForceCompute) {
            sHeaderCache = HeaderBuilder.buildHeaders(context, token);
        } else {
            long interval = HeaderSettings.getInstance().getConfig().getIntervalMillis();
            // Inside the interval, the caller gets the cache or three empty strings, depending on
            // useCachedHeaders.
            if (now - sLastGenerateTime < interval) {
                return HeaderSettings.useCachedHeaders ? sHeaderCache : new String[]{"", "", ""};
            }
            sHeaderCache = HeaderBuilder.buildHeaders(context, token);
            // A null build (no Wi-Fi info) overwrites the cache but leaves the timestamp alone, so
            // the next call tries again.
            if (sHeaderCache != null) {
                sLastGenerateTime = now;
            }
        }
        return sHeaderCache;

    }

    /**
     * @return true, 网络连接正常，否则异常
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            NetworkInfo activeNetwork = NetworkInfoProvider.getInstance(context).getActiveNetworkInfo();
            return (activeNetwork != null) && activeNetwork.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }
}
