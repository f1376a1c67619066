/*
 * Gives out one lazily built, shared instance of a holder with no fields. The context handed to
 * getInstance is accepted and then dropped by the constructor.
 */
package com.baidu.sec.privacy.impl;

import android.content.Context;

public class CameraInfoHolder {

    public static volatile CameraInfoHolder instance = null;

    public CameraInfoHolder(Context context) {
    }

    public static CameraInfoHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (CameraInfoHolder.class) {
                // The check is repeated under the class lock so that only the first thread to
                // arrive constructs the object.
                if (instance == null) {
                    instance = new CameraInfoHolder(context);
                }
            }
        }
        return instance;
    }

}
