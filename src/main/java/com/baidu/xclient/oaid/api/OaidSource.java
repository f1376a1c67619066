package com.baidu.xclient.oaid.api;

import android.content.Context;

/**
 * OAID信息获取来源接口
 */
public interface OaidSource {

    /**
     * 获取OAID信息来源的初始化接口
     * 该接口必须调用完成后才能立即获取到OAID信息来源
     */
    void init(Context context, InitCallback callback);

    /**
     * 获取OAID信息来源
     */
    String getOaid();

}
