/*
 * Checks that the calling process holds every permission in a list.
 */
package com.baidu.sec.privacy.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtil {

    /**
     * A null or empty array returns true, the first denied permission returns false, and any
     * throwable is logged and returns false.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        try {
            if (permissions != null) {
                for (String permission : permissions) {
                    if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                            == PackageManager.PERMISSION_DENIED) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return false;
    }
}
