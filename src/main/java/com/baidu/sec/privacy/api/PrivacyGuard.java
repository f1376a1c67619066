/*
 * Holds the application context for the whole library and hands out the gated providers.
 * appContext stays null until the first PrivacyGuard is built, so getInstance must run before
 * anything calls getContext; PrivacyConfig and ConfigManager read their preferences through it.
 * The instance methods and the static getSystemService and getSystemAccessor each delegate to a
 * provider's own getInstance.
 */
package com.baidu.sec.privacy.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.sec.privacy.impl.NetworkInfoProvider;
import com.baidu.sec.privacy.impl.PackageInfoProvider;
import com.baidu.sec.privacy.impl.PrivacyInfoProvider;
import com.baidu.sec.privacy.impl.WifiDataProvider;

/**
 * The entry that the host app calls first. It keeps the application context that the rest of
 * the library reads through getContext().
 */
public class PrivacyGuard {

    /**
     * Published by double-checked locking, and volatile so no thread sees a half-built object;
     * TestSupport sets it back to null to start afresh.
     */
    public static volatile PrivacyGuard instance = null;

    public static Context appContext;

    /**
     * Every construction overwrites the static appContext, so building a second PrivacyGuard
     * directly replaces the context that getContext returns.
     */
    public PrivacyGuard(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance whatever context they pass.
     */
    public static PrivacyGuard getInstance(Context context) {
        if (instance == null) {
            synchronized (PrivacyGuard.class) {
                if (instance == null) {
                    instance = new PrivacyGuard(context);
                }
            }
        }
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    public PackageInfo getPackageInfo(String name, int flags)
            throws PackageManager.NameNotFoundException {
        // Uses the stored appContext rather than a caller's context, so it depends on the
        // constructor having run.
        return PackageInfoProvider.getInstance(appContext).getPackageInfo(name, flags);
    }

    public boolean isAuthorized() {
        return PrivacyInfoProvider.getInstance(appContext).isPrivacyAllowed();
    }

    /**
     * Gives the gated provider for "connectivity" or "wifi", and null for any other name.
     */
    public static Object getSystemService(Context context, String name) {
        // The names are compared with the platform constants; callers cast a non-null result to
        // ConnectivityProxy or WifiDataSource.
        if (Context.CONNECTIVITY_SERVICE.equals(name)) {
            return NetworkInfoProvider.getInstance(context);
        }
        if (Context.WIFI_SERVICE.equals(name)) {
            return WifiDataProvider.getInstance(context);
        }
        return null;
    }

    public static PrivacyInfoApi getSystemAccessor(Context context) {
        return PrivacyInfoProvider.getInstance(context);
    }
}
