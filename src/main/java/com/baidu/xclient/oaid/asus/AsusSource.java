/*
 * Gets the OAID from the ASUS supplementary ID service. init binds to that service, keeps the
 * binder when the connection arrives, and then calls InitCallback.onCompleted. getOaid can query
 * only after that; before then it returns the cached value, which starts as null. The query is a
 * raw binder transaction, so the interface token and the transaction code have to match what the
 * service expects.
 */
package com.baidu.xclient.oaid.asus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import com.baidu.xclient.oaid.api.InitCallback;
import com.baidu.xclient.oaid.api.OaidSource;

/**
 * 华硕OAID获取来源实现类，绑定厂商的ID服务并通过binder查询OAID
 */
public class AsusSource implements OaidSource {

    public IBinder service;
    public ServiceConnection connection;
    public InitCallback callback;
    public String oaid;

    /**
     * 初始化OAID信息获取来源
     */
    @Override
    public void init(Context context, InitCallback callback) {
        this.callback = callback;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is stored before the callback runs, so a getOaid call made from
                // onCompleted can already query the service.
                service = binder;
                if (AsusSource.this.callback != null) {
                    AsusSource.this.callback.onCompleted();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, getOaid returns only the cached value; nothing here binds
                // again.
                service = null;
            }
        };
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        // The boolean result of bindService is ignored; if binding fails, onServiceConnected never
        // runs and the callback is never called.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 获取OAID信息来源，非空结果缓存后不再查询服务
     */
    @Override
    public String getOaid() {
        // A non-empty cached OAID ends the call early; an empty string counts as missing, so the
        // service is asked again.
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        if (service != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                // The stub registered in Example answers code 3 under this token with the OAID
                // string.
                service.transact(3, data, reply, 0);
                // readException rethrows an error that the service wrote into the reply, so the
                // string is not read, the catch takes over and oaid keeps its previous value.
                reply.readException();
                oaid = reply.readString();
            } catch (Throwable ignore) {
            } finally {
                // Both parcels go back to the pool on every path, failures included.
                reply.recycle();
                data.recycle();
            }
        }
        return oaid;
    }
}
