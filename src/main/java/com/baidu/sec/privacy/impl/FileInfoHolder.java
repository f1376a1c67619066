/*
 * Provides one shared, lazily created instance of a holder without state. Its constructor discards
 * the context it receives.
 */
package com.baidu.sec.privacy.impl;

import android.content.Context;

public class FileInfoHolder {

    public static volatile FileInfoHolder instance = null;

    public FileInfoHolder(Context context) {
    }

    public static FileInfoHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (FileInfoHolder.class) {
                // The check is repeated under the lock so racing callers end up sharing a single
                // object.
                if (instance == null) {
                    instance = new FileInfoHolder(context);
                }
            }
        }
        return instance;
    }

}
