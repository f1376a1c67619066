/*
 * Reads telephony identifiers behind a READ_PHONE_STATE check. getPhoneStateManager is the shared
 * gate and returns null without the permission. Both readers turn that null, or any thrown error,
 * into a null result, logging the error through AppStateUtil.
 */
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
            TelephonyManager manager = getPhoneStateManager(context);
            if (manager == null) {
                return null;
            }
            // getImei exists only from Android O, so older platforms use getDeviceId instead.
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
            TelephonyManager manager = getPhoneStateManager(context);
            // getMeid exists only from Android O; on older platforms the resulting error is caught
            // below and null is returned.
            return manager == null ? null : manager.getMeid();
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return null;
    }

    /**
     * The telephony service, or null when READ_PHONE_STATE is not granted.
     */
    public static TelephonyManager getPhoneStateManager(Context context) {
        // The permission is checked before the service is fetched; MobileIdManager relies on the
        // same null return.
        if (!PermissionUtil.checkPermissions(context,
                new String[]{Manifest.permission.READ_PHONE_STATE})) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
