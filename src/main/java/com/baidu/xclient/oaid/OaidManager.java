/*
 * Process-wide entry point for reading the OAID. getInstance hands out one shared OaidManager,
 * init picks a vendor-specific OaidSource from the device manufacturer and starts it, and getOaid
 * forwards to that source. The delegate and initialized fields are the shared state. init must run
 * first, because getOaid returns null while delegate is unset. Errors thrown inside init or
 * getOaid are swallowed, so callers see only a callback that never fires or a null result.
 */
package com.baidu.xclient.oaid;

import android.content.Context;
import android.os.Build;

import com.baidu.xclient.oaid.api.InitCallback;
import com.baidu.xclient.oaid.api.OaidSource;
import com.baidu.xclient.oaid.asus.AsusSource;
import com.baidu.xclient.oaid.huawei.HuaweiSource;
import com.baidu.xclient.oaid.oppo.OppoSource;
import com.baidu.xclient.oaid.util.OaidUtils;
import com.baidu.xclient.oaid.vivo.VivoSource;

/**
 * OAID组件接口，用于获取OAID信息
 */
public class OaidManager implements OaidSource {

    /**
     * Null until init picks a vendor source, and it stays null for OTHER manufacturers, which
     * makes getOaid return null.
     */
    public OaidSource delegate = null;
    public static OaidManager instance;
    /**
     * Set before the vendor switch runs, so a second init returns at once even if the first one
     * threw partway.
     */
    public boolean initialized = false;

    /**
     * 单例模式，获取实例对象
     *
     * @return OaidManager实例对象
     */
    public static OaidManager getInstance() {
        // Checked once outside the lock to skip synchronizing after creation, and again inside it
        // so that two racing callers create only one instance.
        if (instance == null) {
            synchronized (OaidManager.class) {
                if (instance == null) {
                    instance = new OaidManager();
                }
            }
        }
        return instance;
    }

    /**
     * SDK初始化
     * 必须要先完成初始化动作，再调用getOaid()获取OAID信息，否则获取的OAID信息为空
     * @param context Context对象
     * @param callback 初始化完成回调
     */
    @Override
    public void init(final Context context, InitCallback callback) {
        try {

            // 如果已经初始化执行过，则返回
            if (initialized) {
                return;
            }

            initialized = true;

            // 使用不同厂商的OAID获取实现方式
            switch (OaidUtils.getManufacturer(Build.MANUFACTURER)) {
                case OTHER:
                    delegate = null;
                    break;
                case HUAWEI:
                    delegate = new HuaweiSource();
                    break;
                case ASUS:
                    delegate = new AsusSource();
                    break;
                case VIVO:
                    delegate = new VivoSource();
                    break;
                case OPPO:
                    delegate = new OppoSource();
                    break;
                default:
                    break;
            }

            // With no vendor source, init is complete at once.
            if (delegate != null) {
                // From here the source owns the callback and decides when onCompleted fires, which
                // may be later, from a service connection.
                delegate.init(context, callback);
            } else if (callback != null) {
                callback.onCompleted();
            }

        } catch (Throwable ignore) {
        }
    }

    /**
     * 获取调用初始化后得到的OAID信息，调用此接口前必须事先调用init()完成初始化动作
     *
     * @return OAID信息
     */
    @Override
    public String getOaid() {
        try {
            // Each call goes to the source, which may cache the value; null means no vendor
            // matched, init was skipped, or the source threw.
            return delegate == null ? null : delegate.getOaid();
        } catch (Throwable ignore) {

        }

        return null;
    }

}
