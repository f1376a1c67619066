/*
 * OaidSource that reads the OAID from a content provider through VivoQuery and caches it in oaid.
 * init builds the query helper, registers a VivoObserver on the OAID URI only when a system
 * property marks the feature as supported, and then fires the callback at once. The observer
 * writes fresh values into oaid, while getOaid fills it lazily when it is empty. init must run
 * before getOaid, since query is created there.
 */
package com.baidu.xclient.oaid.vivo;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.xclient.oaid.api.InitCallback;
import com.baidu.xclient.oaid.api.OaidSource;

import java.lang.reflect.Method;

/**
 * VivoOID获取来源实现类
 */
public class VivoSource implements OaidSource {

    /**
     * Shared with VivoObserver, which overwrites it on provider change; null or empty means query
     * again.
     */
    public String oaid;

    public VivoQuery query;
    public VivoObserver observer;

    /**
     * 初始化OAID信息获取来源
     */
    @Override
    public void init(Context context, InitCallback callback) {

        query = new VivoQuery(context);

        // 是否支持OAID特性，只有支持获取到OAID信息才会注册监听器进行OAID变化监听
        if (isSupported()) {
            observer = new VivoObserver(this);
            // notifyForDescendants true also reports changes to URIs below this path.
            context.getContentResolver().registerContentObserver(
                    Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"),
                    true, observer);
        }

        // 调用完成回调接口
        if (callback != null) {
            // Called synchronously inside init whether or not the feature is supported, so
            // completion says nothing about availability.
            callback.onCompleted();
        }
    }

    /**
     * 判断是否支持OAID特性
     */
    public boolean isSupported() {
        String value = null;

        // The property is read through reflection. Any failure leaves value null, so isSupported
        // returns false.
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            // The method is static, so the receiver argument is ignored, and the "0" default comes
            // back when the property is unset.
            value = (String) get.invoke(systemProperties, "persist.sys.identifierid.supported", "0");
        } catch (Throwable ignore) {
        }

        // Only the exact string "1" counts; "0", any other value and null all give false.
        return "1".equals(value);
    }

    /**
     * 获取OAID信息来源
     */
    @Override
    public String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            // Queries whenever the cache is null or empty, even when isSupported returned false.
            oaid = query.queryIdentifier(0, null);
        }
        return oaid;
    }

}
