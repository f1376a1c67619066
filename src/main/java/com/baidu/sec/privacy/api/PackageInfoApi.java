/*
 * Mirrors PackageManager.getPackageInfo so a gated provider can stand in for it.
 */
package com.baidu.sec.privacy.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public interface PackageInfoApi {

    PackageInfo getPackageInfo(String pckName, int flags)
            throws PackageManager.NameNotFoundException;
}
