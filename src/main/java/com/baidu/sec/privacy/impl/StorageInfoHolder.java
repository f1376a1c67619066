/*
 * Holds one lazily built, shared instance of a holder with no fields. The context argument is
 * dropped by the constructor.
 */
package com.baidu.sec.privacy.impl;

import android.content.Context;

public class StorageInfoHolder {

    public static volatile StorageInfoHolder instance = null;

    public StorageInfoHolder(Context context) {
    }

    public static StorageInfoHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageInfoHolder.class) {
                // The repeated check under the class lock lets only the first racing thread create
                // the instance.
                if (instance == null) {
                    instance = new StorageInfoHolder(context);
                }
            }
        }
        return instance;
    }

}
