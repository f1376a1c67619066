/*
 * Reads the SIM's line-1 phone number, going through HardwareIdUtils so the telephony service is
 * used only when READ_PHONE_STATE is granted.
 */
package com.baidu.sec.mobileid;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.sec.privacy.util.HardwareIdUtils;

public class MobileIdManager {

    /**
     * The phone number, or null without READ_PHONE_STATE.
     */
    public static String getMobileId(Context context) {
        TelephonyManager manager = HardwareIdUtils.getPhoneStateManager(context);
        // A null manager means the permission check failed; the platform call itself can also
        // return null when no number is known.
        return manager == null ? null : manager.getLine1Number();
    }
}
