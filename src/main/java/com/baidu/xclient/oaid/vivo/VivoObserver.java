/*
 * Content observer that refreshes VivoSource's cached oaid by querying the provider again whenever
 * a change is reported.
 */
package com.baidu.xclient.oaid.vivo;

import android.database.ContentObserver;

/**
 * Vivo OAID监听信息变化类
 */
public class VivoObserver extends ContentObserver {

    public VivoSource source;

    /**
     * 监听类构造函数
     * @param source VivoSource信息来源类
     */
    public VivoObserver(final VivoSource source) {
        // A null Handler makes the system call onChange directly instead of posting it to a
        // looper.
        super(null);
        this.source = source;
    }

    /**
     * Vivo OAID变化回调方法
     */
    @Override
    public void onChange(boolean selfChange) {
        if (source != null) {
            // Overwrites the cache even with null, and a later getOaid then queries again.
            source.oaid = source.query.queryIdentifier(0, null);
        }
    }
}
