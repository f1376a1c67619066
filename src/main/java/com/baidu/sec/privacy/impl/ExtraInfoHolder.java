/*
 * Keeps a single, lazily built instance of a holder that stores nothing. The context passed in is
 * ignored by the constructor.
 */
package com.baidu.sec.privacy.impl;

import android.content.Context;

public class ExtraInfoHolder {

    public static volatile ExtraInfoHolder instance = null;

    public ExtraInfoHolder(Context context) {
    }

    public static ExtraInfoHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (ExtraInfoHolder.class) {
                // A second test inside the lock means threads racing past the first test still
                // create only one instance.
                if (instance == null) {
                    instance = new ExtraInfoHolder(context);
                }
            }
        }
        return instance;
    }

}
