/*
 * Binds to an identifier service chosen by intent action and package, keeps the resulting binder
 * interface, and reads the OAID from it on demand. bind must be called before getOaid can return
 * anything; until onServiceConnected runs, service is null and getOaid returns null. The first
 * non-empty OAID is cached in oaid and returned on later calls without another remote call.
 */
package com.baidu.xclient.oaid.huawei;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.xclient.oaid.api.InitCallback;

/**
 * 华为OAID连接客户端类
 */
public class HwidConnection {
    public ServiceConnection connection;
    /**
     * Set on connect and cleared on disconnect, so getOaid skips the remote call while unbound.
     */
    public IOpenDeviceIdentifier service;
    public InitCallback callback;
    public String oaid;

    public Context context = null;

    /**
     * 客户端对象构造函数
     * @param context Context对象
     */
    public HwidConnection(final Context context) {
        this.context = context;
    }

    /**
     * 绑定华为服务进行OAID获取
     */
    public void bind() {
        connection = new ServiceConnection() {
            @Override
            public synchronized void onServiceConnected(ComponentName className, IBinder service) {
                // asInterface returns null for a null binder, so service can still be null after
                // this line.
                HwidConnection.this.service = IOpenDeviceIdentifier.Stub.asInterface(service);
                if (callback != null) {
                    // Completion means the binder is stored, so a getOaid call made from inside
                    // the callback can already reach the service.
                    callback.onCompleted();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 获取OAID信息来源
     */
    public String getOaid() {
        // A cached non-empty value wins; a null or empty value triggers a fresh remote query.
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }

        if (service != null) {
            try {
                // A remote failure leaves oaid unchanged, still null or empty, and the caller gets
                // that value.
                oaid = service.getOaid();
            } catch (Throwable ignore) {
            }
        }

        return oaid;
    }
}
