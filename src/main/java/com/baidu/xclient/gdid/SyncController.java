/*
 * Collects device information through DeviceInfoCollector and arranges the next collection. The
 * first getInstance registers a ConnectivityReceiver for network changes and the scheduler's own
 * action, so PrivacyGuard's context must already be set. sync limits calls that are neither forced
 * nor alarm-driven to one per hour, stores the result in deviceInfo, and asks AlarmScheduler for
 * another run a day later.
 */
package com.baidu.xclient.gdid;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.baidu.sec.privacy.api.PrivacyGuard;
import com.baidu.xclient.gdid.jni.DeviceInfoCollector;
import com.baidu.xclient.gdid.scheduler.AlarmScheduler;
import com.baidu.xclient.gdid.scheduler.ConnectivityReceiver;

/**
 * 设备信息同步入口：收集设备信息，并设置下一次定时同步
 */
public class SyncController {

    public static volatile SyncController instance = null;

    /**
     * 最近一次收集的设备信息
     */
    public volatile String deviceInfo;

    /**
     * Starts at 0, so the first unforced call always passes the one-hour check, since the current
     * time is far past hourMillis.
     */
    public long lastSyncMillis = 0;

    public static SyncController getInstance() {
        if (instance == null) {
            synchronized (SyncController.class) {
                if (instance == null) {
                    instance = new SyncController();
                }
            }
        }
        return instance;
    }

    /**
     * 注册网络变化与定时广播的接收者
     */
    public SyncController() {
        Context context = PrivacyGuard.getContext();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ConnectivityReceiver.tirAction);
        // From Tiramisu on, the overload with RECEIVER_NOT_EXPORTED is used, so other apps cannot
        // deliver either action to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new ConnectivityReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new ConnectivityReceiver(), filter);
        }
    }

    /**
     * 非强制且非定时触发时，距上次收集不足一小时则不做任何事
     */
    public synchronized void sync(boolean force, boolean fromAlarm) {
        long now = System.currentTimeMillis();
        // Example: a plain call 30 minutes after the last collection returns at once, while
        // force=true or fromAlarm=true skips the check.
        if (!force && !fromAlarm && now - lastSyncMillis < AlarmScheduler.hourMillis) {
            return;
        }
        Context context = PrivacyGuard.getContext();
        deviceInfo = DeviceInfoCollector.getInstance(context).collectDeviceInfo();
        // Set only after collection returns; if collectDeviceInfo throws, the old time stays and
        // the next call tries again.
        lastSyncMillis = now;
        // Each completed sync asks for the next run one dayMillis later.
        AlarmScheduler.schedule(context, AlarmScheduler.dayMillis);
    }
}
