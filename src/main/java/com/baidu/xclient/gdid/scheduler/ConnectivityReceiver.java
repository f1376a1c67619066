/*
 * Moves each received broadcast onto the shared task executor and turns it into a sync. The tir
 * action set by the alarm scheduler syncs with the second flag true. A connectivity change, after
 * the first one is skipped, syncs with both flags false only while the network is connected.
 */
package com.baidu.xclient.gdid.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.xclient.gdid.SyncController;
import com.baidu.xclient.gdid.util.ErrorLogger;
import com.baidu.xclient.gdid.util.TaskExecutor;
import com.baidu.xclient.header.HeaderManager;

public class ConnectivityReceiver extends BroadcastReceiver {

  /**
   * Per-instance flag that is never set again once cleared, so only the first connectivity
   * broadcast this object handles is ignored.
   */
  public boolean enabled = true;
  public static String tirAction = "action_tir_mshield";

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      dispatch(context, intent);
    } catch (Throwable t) {
      ErrorLogger.log(t);
    }
  }

  public final void dispatch(final Context context, final Intent intent) {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          if (null == intent) {
            return;
          }

          String action = intent.getAction();

          if (tirAction.equals(action)) {
            SyncController.getInstance().sync(false, true);
          } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // 首次收到的网络变化广播忽略
            if (enabled) {
              enabled = false;
              return;
            }
            if (HeaderManager.isNetworkConnected(context)) {
              SyncController.getInstance().sync(false, false);
            }
          }
        } catch (Throwable t) {
          ErrorLogger.log(t);
        }
      }
    });
  }
}
