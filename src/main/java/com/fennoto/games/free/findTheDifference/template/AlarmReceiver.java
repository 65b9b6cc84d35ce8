/*
 * Turns an alarm broadcast into a notification that reopens the game: it picks one of three
 * message strings at random and, only for intents whose action is the app's package name, posts a
 * notification with that text.
 */
package com.fennoto.games.free.findTheDifference.template;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    private CharSequence notificationMessage;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // randInt is inclusive at both ends, so this yields 0, 1 or 2 and the default branch is
        // never taken.
        int randomNumber = randInt(0,2);
        Log.e("onReceive", "randomNumber je: " + randomNumber);

        switch (randomNumber) {
            case 0:
                notificationMessage = context.getString(R.string.notification_message_1);
                break;
            case 1:
                notificationMessage = context.getString(R.string.notification_message_2);
                break;
            case 2:
                notificationMessage = context.getString(R.string.notification_message_3);
                break;
            default:
                break;
        }

        // AlarmService gives every alarm this action, so broadcasts with any other action post
        // nothing.
        if (intent.getAction().equalsIgnoreCase(context.getPackageName())) {
            // Open application onClick
            Intent intentNotify = new Intent(context, UnityPlayerActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK starts
            // the game in a fresh task.
            intentNotify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentNotify, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(notificationMessage)
                    .setVibrate(new long[]{0, 1000, 0})
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(notificationMessage));

            builder.setContentIntent(pendingIntent);
            // A fixed id means each new notification replaces the one still showing.
            manager.notify(1250, builder.build());
        }
    }


    /**
     * Returns a value from min to max inclusive: with 0 and 2 the bound is 3, so nextInt gives 0
     * to 2.
     */
    public int randInt(int min, int max) {

        Random rand = new Random();

        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
}
