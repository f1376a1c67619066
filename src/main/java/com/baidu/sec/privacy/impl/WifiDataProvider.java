/*
 * Supplies Wi-Fi connection info and DHCP info through WifiDataSource. Each read is gated by a
 * feature switch and an ACCESS_WIFI_STATE permission check. One shared instance from getInstance
 * keeps the Context in a static field. Connection info is cached in static fields, so non-forced
 * reads inside the configured window skip WifiManager. getWifiInfo delegates to a non-forced
 * fetchWifiInfo, and every public method turns any Throwable into a null result.
 */
package com.baidu.sec.privacy.impl;

import android.Manifest;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.baidu.sec.privacy.api.WifiDataSource;
import com.baidu.sec.privacy.config.PrivacyConfig;
import com.baidu.sec.privacy.util.AppStateUtil;
import com.baidu.sec.privacy.util.FeatureConfigUtil;
import com.baidu.sec.privacy.util.PermissionUtil;

/**
 * 该类负责wifi信息的获取工作
 */
public class WifiDataProvider implements WifiDataSource {

    public static volatile WifiDataProvider instance;

    /**
     * Static, so constructing any instance replaces the Context that every instance uses.
     */
    public static Context context;

    // wifi信息缓存
    public static WifiInfo cachedWifiInfo;
    /**
     * The cache window is an int of milliseconds, so on any current clock now minus 0 exceeds it,
     * and the first non-forced read queries WifiManager.
     */
    public static long cacheTimeMillis = 0; // 0表示未缓存

    public WifiDataProvider(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: only the first caller's Context is used, and later callers get the
     * same instance with their argument ignored.
     */
    public static WifiDataProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiDataProvider.class) {
                if (instance == null) {
                    instance = new WifiDataProvider(context);
                }
            }
        }
        return instance;
    }

    @Override
    public WifiInfo getWifiInfo() {
        try {
            return fetchWifiInfo(false);
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }

        return null;
    }

    /**
     * 返回wifi相关的信息，非强制更新时在缓存有效期内返回缓存结果
     */
    public WifiInfo fetchWifiInfo(boolean forcedUpdate) {
        try {
            // With feature switch 37 off, this returns null without touching WifiManager or the
            // cache.
            if (!FeatureConfigUtil.isFeatureEnabled(context, 37)) {
                return null;
            }

            // 获取WiFi服务时，只使用了getApplicationContext()
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (!PermissionUtil.checkPermissions(context,
                    new String[] { Manifest.permission.ACCESS_WIFI_STATE })) {
                return null;
            }

            // Forced reads always query; a null result is returned but leaves the earlier cached
            // info and its timestamp in place.
            if (forcedUpdate) {
                long nowMills = System.currentTimeMillis();
                WifiInfo useWifiInfo = wm.getConnectionInfo();
                // 只缓存非空wifi info
                if (useWifiInfo != null) {
                    cachedWifiInfo = useWifiInfo;
                    cacheTimeMillis = nowMills;
                }
                return useWifiInfo;
            }

            // 获得缓存时间
            int cacheMills = PrivacyConfig.getWifiInfoCacheMillis();
            long nowMills = System.currentTimeMillis();
            // Example: window 5000, cached at 10000; a call at 14000 gives 4000 <= 5000 and
            // returns the cached value, while a call at 15001 queries again.
            if (nowMills - cacheTimeMillis <= cacheMills) {
                return cachedWifiInfo;
            }

            WifiInfo useWifiInfo = wm.getConnectionInfo();
            // Here even null replaces the cached info, but the timestamp stays old, so the window
            // is still expired and the next call queries again.
            cachedWifiInfo = useWifiInfo;
            // 只缓存非空wifi info
            if (useWifiInfo != null) {
                cacheTimeMillis = nowMills;
            }
            return useWifiInfo;
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }

        return null;
    }

    @Override
    public DhcpInfo getDhcpInfo() {
        try {
            // Gated by feature switch 39 instead; DHCP info is never cached, so each call queries
            // WifiManager.
            if (!FeatureConfigUtil.isFeatureEnabled(context, 39)) {
                return null;
            }

            // 获取WiFi服务时，只使用了getApplicationContext()
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (!PermissionUtil.checkPermissions(context,
                    new String[] { Manifest.permission.ACCESS_WIFI_STATE })) {
                return null;
            }

            return wm.getDhcpInfo();
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }

        return null;
    }
}
