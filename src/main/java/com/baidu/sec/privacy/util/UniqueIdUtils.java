/*
 * Returns Settings.Secure.ANDROID_ID straight from the content resolver, with no permission or
 * consent check of its own.
 */
package com.baidu.sec.privacy.util;

import android.content.Context;
import android.provider.Settings;

public class UniqueIdUtils {

    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
