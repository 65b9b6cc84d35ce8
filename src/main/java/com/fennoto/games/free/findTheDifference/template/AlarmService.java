/*
 * Schedules the reminder alarms that AlarmReceiver turns into notifications: one a fixed delay
 * after the call and two repeating daily at set hours. Each uses a broadcast with the package name
 * as action and its own request code, so the three pending intents stay distinct, and a later call
 * replaces them rather than adding more.
 */
package com.fennoto.games.free.findTheDifference.template;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

class AlarmService {
    private Context context;

    public AlarmService(Context context) {
        this.context = context;
    }

    public void startAlarm() {
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.add(Calendar.MINUTE, 1);

        // one-off notif two hours from now
        Intent alarmReceiverIntent2 = new Intent(context, AlarmReceiver.class);
        alarmReceiverIntent2.setAction(context.getPackageName());
        PendingIntent alarmPendingIntent2 = PendingIntent.getBroadcast(context, 0, alarmReceiverIntent2, 0);
        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed real time counts from boot and ignores wall-clock changes; 60*60*1000*2 is
        // 7,200,000 ms.
        alarmManager2.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 60 * 1000 * 2, alarmPendingIntent2);


        // daily notif at 16:00
        Intent alarmReceiverIntent3 = new Intent(context, AlarmReceiver.class);
        alarmReceiverIntent3.setAction(context.getPackageName());
        PendingIntent alarmPendingIntent3 = PendingIntent.getBroadcast(context, 1, alarmReceiverIntent3, 0);
        AlarmManager alarmManager3 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // If it is already 16:00 or later the first alarm moves to tomorrow: at 17:30 it fires
        // tomorrow at 16:00, at 15:59 it fires today.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 16)
            calendar.add(Calendar.DATE, 1);

        // Inexact repeating lets the system shift each delivery to batch alarms, so the hour is
        // approximate.
        alarmManager3.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmPendingIntent3);

        // daily notif at 18:00
        Intent alarmReceiverIntent4 = new Intent(context, AlarmReceiver.class);
        alarmReceiverIntent4.setAction(context.getPackageName());
        PendingIntent alarmPendingIntent4 = PendingIntent.getBroadcast(context, 2, alarmReceiverIntent4, 0);
        AlarmManager alarmManager4 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        calendar2.set(Calendar.HOUR_OF_DAY, 18);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);

        // Same rollover as the 16:00 alarm, with 18 as the cutoff hour.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18)
            calendar2.add(Calendar.DATE, 1);

        alarmManager4.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmPendingIntent4);
    }

}
