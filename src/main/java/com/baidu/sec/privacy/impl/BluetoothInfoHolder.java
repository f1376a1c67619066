/*
 * Keeps one lazily created, shared instance of a holder with no state. The constructor ignores its
 * context, so the argument to getInstance has no effect.
 */
package com.baidu.sec.privacy.impl;

import android.content.Context;

public class BluetoothInfoHolder {

    public static volatile BluetoothInfoHolder instance = null;

    public BluetoothInfoHolder(Context context) {
    }

    public static BluetoothInfoHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (BluetoothInfoHolder.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance. The volatile field makes the finished object visible
                // to other threads.
                if (instance == null) {
                    instance = new BluetoothInfoHolder(context);
                }
            }
        }
        return instance;
    }

}
