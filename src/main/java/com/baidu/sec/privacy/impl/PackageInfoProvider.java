/*
 * Looks up package metadata only while PrivacyConfig reports switch 19 on. Otherwise, and on any
 * failure, the answer is null. The shared instance keeps its context in a static field used for
 * the PackageManager call.
 */
package com.baidu.sec.privacy.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.sec.privacy.api.PackageInfoApi;
import com.baidu.sec.privacy.config.PrivacyConfig;
import com.baidu.sec.privacy.util.AppStateUtil;

public class PackageInfoProvider implements PackageInfoApi {

    public static volatile PackageInfoProvider instance = null;

    public static Context appContext;

    public PackageInfoProvider(Context context) {
        appContext = context;
    }

    public static PackageInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (PackageInfoProvider.class) {
                if (instance == null) {
                    instance = new PackageInfoProvider(context);
                }
            }
        }
        return instance;
    }

    @Override
    public PackageInfo getPackageInfo(String pckName, int flags)
            throws PackageManager.NameNotFoundException {
        // The signature declares NameNotFoundException, but the Throwable catch absorbs it. An
        // unknown package name is logged and gives null instead of throwing.
        try {
            if (!PrivacyConfig.isFeatureOn(19)) {
                return null;
            }
            return appContext.getPackageManager().getPackageInfo(pckName, flags);

        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return null;
        }
    }

}
