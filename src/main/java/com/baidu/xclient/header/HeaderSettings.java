/*
 * Holds the host's HeaderConfig and two process-wide flags for header generation. init stores the
 * config and registers a NetworkChangeReceiver for connectivity changes on the application
 * context. Until init runs, getConfig returns a new DefaultHeaderConfig on every call.
 */
package com.baidu.xclient.header;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * header策略设置，由宿主通过init传入
 */
public final class HeaderSettings {

    public static volatile HeaderSettings instance = null;

    /**
     * 时间间隔内是否返回缓存的header
     */
    public static boolean useCachedHeaders = false;

    /**
     * 上次请求header的时间，网络变化广播据此过滤
     */
    public static long lastRequestTime = 0;

    public HeaderConfig config;

    public static HeaderSettings getInstance() {
        if (instance == null) {
            synchronized (HeaderSettings.class) {
                if (instance == null) {
                    instance = new HeaderSettings();
                }
            }
        }
        return instance;
    }

    /**
     * 宿主未传入配置时使用默认配置
     */
    public HeaderConfig getConfig() {
        // The field is read once into a local so that the null check and the return both use the
        // same value.
        HeaderConfig local = config;
        return local == null ? new DefaultHeaderConfig() : local;
    }

    /**
     * 保存配置，并注册网络变化广播以便网络恢复时重新生成header
     */
    public void init(Context context, HeaderConfig config) {
        this.config = config;
        // Each call to init registers one more receiver, because nothing records an earlier
        // registration.
        context.getApplicationContext().registerReceiver(new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
