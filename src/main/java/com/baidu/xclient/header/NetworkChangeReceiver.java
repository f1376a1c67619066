/*
 * On a connectivity broadcast, forces a header rebuild on a new thread, which keeps the blocking
 * DNS lookup off the receiver thread. It skips the rebuild when a header request happened in the
 * last five seconds or no network is connected.
 */
package com.baidu.xclient.header;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络状态变化的广播接收
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // 参数校验
        if (context == null || intent == null) {
            return;
        }

        try {
            (new Thread(new Runnable() {
                public final void run() {
                    try {
                        // 校验网络状态变化
                        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                            return;
                        }

                        // 校验header获取时间间隔
                        long now = System.currentTimeMillis();
                        // getHeaders updates lastRequestTime, so each rebuild here also blocks
                        // another rebuild for five seconds.
                        if (now - HeaderSettings.lastRequestTime < 5000L) {
                            return;
                        }

                        // 网络连接情况
                        if (!HeaderManager.isNetworkConnected(context)) {
                            return;
                        }

                        // 触发header生成
                        HeaderManager.getHeaders(context, true);
                    } catch (Throwable e) {
                        // 忽略异常
                    }
                }
            })).start();
        } catch (Throwable e) {
            // 忽略异常
        }
    }

}
