/*
 * OaidSource backed by OppoConnection: init binds the service, and getOaid asks for the ID of type
 * "OUID" and caches any non-empty answer.
 */
package com.baidu.xclient.oaid.oppo;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.xclient.oaid.api.InitCallback;
import com.baidu.xclient.oaid.api.OaidSource;

/**
 * OPPO OAID获取来源实现类
 */
public class OppoSource implements OaidSource {

    public OppoConnection client = null;
    public String oaid;

    /**
     * 初始化OAID信息获取来源
     */
    @Override
    public void init(Context context, InitCallback callback) {
        client = new OppoConnection(context);
        client.callback = callback;
        client.bind();
    }

    /**
     * 获取OAID信息来源
     */
    @Override
    public String getOaid() {
        if(!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        // queryId returns "" rather than null while unbound, so this query repeats on every call
        // until a value arrives; client is null if init has not run.
        oaid = client.queryId("OUID");
        return oaid;
    }

}
