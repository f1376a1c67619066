package com.baidu.sec.mobileid;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.sec.privacy.util.PermissionUtil;

public class MobileIdManager {

    /**
     * The phone number, or null without READ_PHONE_STATE.
     */
    public static String getMobileId(Context context) {
        if (!PermissionUtil.checkPermissions(context,
                new String[]{Manifest.permission.READ_PHONE_STATE})) {
            return null;
        }
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getLine1Number();
    }
}
