/*
 * Listener that forwards bind results into its OppoConnection: on connect it stores the binder
 * interface, on disconnect it clears it, and in both cases it fires the owner's callback.
 */
package com.baidu.xclient.oaid.oppo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * OPPO服务连接监听类
 */
public class OppoServiceConnection implements ServiceConnection {

    public OppoConnection owner;

    /**
     * 构造方法
     *
     * @param owner 真正的连接类对象
     */
    public OppoServiceConnection(OppoConnection owner) {
        super();
        this.owner = owner;
    }

    /**
     * 服务连接成功回调
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.service = IOpenIdService.Stub.asInterface(service);
        if (owner.callback != null) {
            owner.callback.onCompleted();
        }
    }

    /**
     * 服务连接断开回调
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The callback fires here too, so completion does not imply a bound service; queries then
        // yield an empty string.
        owner.service = null;
        if (owner.callback != null) {
            owner.callback.onCompleted();
        }
    }
}
