/*
 * Arms one wall-clock alarm that broadcasts the receiver's tir action to this app after a delay;
 * failures are logged, not thrown.
 */
package com.baidu.xclient.gdid.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.xclient.gdid.util.ErrorLogger;

public class AlarmScheduler {

  public static long minuteMillis = 60 * 1000;
  public static long hourMillis = minuteMillis * 60;
  public static long dayMillis = hourMillis * 24;

  public static void schedule(Context context, long delay) {
    // A zero or negative delay returns early, leaving any earlier alarm untouched.
    if (delay <= 0) {
      return;
    }
    try {
      AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent(ConnectivityReceiver.tirAction);
      intent.setPackage(context.getPackageName());
      PendingIntent operation =
          PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      // The same action and request code give the same pending intent, so cancelling drops any
      // earlier alarm before the new one is set.
      alarm.cancel(operation);

      alarm.set(AlarmManager.RTC, System.currentTimeMillis() + delay, operation);
    } catch (Throwable t) {
      ErrorLogger.log(t);
    }
  }
}
