/*
 * Resets the library between Robolectric tests. Each test gets a new Application, but static
 * singletons and caches keep their values in the loaded classes. start() therefore nulls each of
 * them before building PrivacyGuard on the new application, since a stale instance would keep the
 * previous test's context. The class also leaves the app in the background, grants consent on
 * request, and drain() empties the main looper and the shared background executor.
 */
package com.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.baidu.sec.privacy.api.PrivacyGuard;
import com.baidu.sec.privacy.config.PrivacyConfig;
import com.baidu.sec.privacy.impl.NetworkInfoProvider;
import com.baidu.sec.privacy.impl.PackageInfoProvider;
import com.baidu.sec.privacy.impl.PrivacyInfoProvider;
import com.baidu.sec.privacy.impl.SensorInfoProvider;
import com.baidu.sec.privacy.impl.SubscriptionInfoProvider;
import com.baidu.sec.privacy.impl.TelephonyInfoProvider;
import com.baidu.sec.privacy.impl.WallpaperInfoProvider;
import com.baidu.sec.privacy.impl.WifiDataProvider;
import com.baidu.sec.privacy.util.AppStateUtil;
import com.baidu.xclient.gdid.ConfigManager;
import com.baidu.xclient.gdid.SyncController;
import com.baidu.xclient.gdid.jni.DeviceInfoCollector;
import com.baidu.xclient.gdid.jni.JniBridge;
import com.baidu.xclient.gdid.util.TaskExecutor;
import com.baidu.xclient.header.HeaderManager;
import com.baidu.xclient.header.HeaderSettings;
import com.baidu.xclient.oaid.OaidManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts each test on a fresh library: the singletons and caches that outlive a Robolectric
 * application are cleared, and the library is started on the new application.
 */
public final class TestSupport {

    public static Application start() {
        PrivacyGuard.instance = null;
        PrivacyInfoProvider.instance = null;
        NetworkInfoProvider.instance = null;
        WifiDataProvider.instance = null;
        // The Wi-Fi cache is static, so its value and time are cleared as well; otherwise a
        // WifiInfo from an earlier test could come back within the cache period.
        WifiDataProvider.cachedWifiInfo = null;
        WifiDataProvider.cacheTimeMillis = 0;
        PackageInfoProvider.instance = null;
        SensorInfoProvider.instance = null;
        SubscriptionInfoProvider.instance = null;
        TelephonyInfoProvider.instance = null;
        WallpaperInfoProvider.instance = null;
        // Cleared so the next foreground check is not answered from a reading taken in an earlier
        // test.
        AppStateUtil.lastCheckMillis = 0;
        OaidManager.instance = null;
        HeaderSettings.instance = null;
        HeaderSettings.useCachedHeaders = false;
        HeaderSettings.lastRequestTime = 0;
        // The header cache and the time it was generated are static too, so both are reset.
        HeaderManager.sHeaderCache = null;
        HeaderManager.sLastGenerateTime = 0;
        ConfigManager.instance = null;
        SyncController.instance = null;
        DeviceInfoCollector.instance = null;
        JniBridge.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        // PrivacyGuard is built first because every other part reaches the application context
        // through it.
        PrivacyGuard.getInstance(app);
        // The background is the default, so in tests only consent opens the gate unless a test
        // calls setForeground(true).
        setForeground(app, false);
        return app;
    }

    public static void grantConsent() {
        PrivacyConfig.putInt(PrivacyConfig.privacySwitch, 1);
    }

    /**
     * In the background no process of the app has foreground importance.
     */
    public static void setForeground(Context context, boolean foreground) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // IMPORTANCE_CACHED ranks below foreground, so the app counts as being in the background.
        info.importance = foreground
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        info.pkgList = new String[]{context.getPackageName()};
        // The fake process list is replaced with this single entry for the app's own package.
        shadowOf(am).setProcesses(Collections.singletonList(info));
        // Clearing the last check time makes the new importance take effect at the next check.
        AppStateUtil.lastCheckMillis = 0;
    }

    /**
     * Runs what the main looper holds, then waits for the tasks already on TaskExecutor.
     */
    public static void drain() throws InterruptedException {
        // Main-looper work runs first, so anything it submits is queued ahead of the marker task.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // With only one thread, the marker runs only after every task queued before it.
        TaskExecutor.getInstance().execute(done::countDown);
        // Waits at most 10 seconds and discards await's result, so a stuck task cannot hang the
        // test.
        done.await(10, TimeUnit.SECONDS);
    }
}
