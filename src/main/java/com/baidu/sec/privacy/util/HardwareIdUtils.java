package com.baidu.sec.privacy.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class HardwareIdUtils {

    /**
     * The IMEI, or null without READ_PHONE_STATE or on failure.
     */
    @SuppressWarnings("deprecation")
    public static String getHardwareId(Context context) {
        try {
            if (!PermissionUtil.checkPermissions(context,
                    new String[]{Manifest.permission.READ_PHONE_STATE})) {
                return null;
            }
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return manager.getDeviceId();
            }
            return manager.getImei();
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return null;
    }

    /**
     * The MEID, or null without READ_PHONE_STATE or on failure.
     */
    public static String getSecondaryId(Context context) {
        try {
            if (!PermissionUtil.checkPermissions(context,
                    new String[]{Manifest.permission.READ_PHONE_STATE})) {
                return null;
            }
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getMeid();
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return null;
    }
}
