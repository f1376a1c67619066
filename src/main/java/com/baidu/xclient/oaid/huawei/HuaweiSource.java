/*
 * Adapts HwidConnection to OaidSource: init creates the connection, hands it the callback and
 * starts the service bind, and getOaid reads through it.
 */
package com.baidu.xclient.oaid.huawei;

import android.content.Context;

import com.baidu.xclient.oaid.api.InitCallback;
import com.baidu.xclient.oaid.api.OaidSource;

/**
 * 华为OAID获取来源实现类
 */
public class HuaweiSource implements OaidSource {

    public HwidConnection client;

    /**
     * 初始化OAID信息获取来源
     */
    @Override
    public void init(Context context, InitCallback callback) {
        client = new HwidConnection(context);
        client.callback = callback;
        client.bind();
    }

    /**
     * 获取OAID信息来源
     */
    @Override
    public String getOaid() {
        // client is only set in init, so calling this first throws NullPointerException, which
        // OaidManager's catch turns into null.
        return client.getOaid();
    }
}
