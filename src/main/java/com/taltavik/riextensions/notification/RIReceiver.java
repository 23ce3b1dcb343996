/*
 * On each broadcast it vibrates, then builds a notification from the intent's title, body and two
 * drawable resource ids. It clears this app's earlier notifications and posts the new one under a
 * fixed id. Tapping the notification launches a fixed launcher activity through a back stack built
 * with TaskStackBuilder.
 */
package com.taltavik.riextensions.notification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;

public class RIReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        //Vibrate for 500 milliseconds
        if(v != null)
            v.vibrate(500);

        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        // Missing icon extras default to 0.
        int smallIconId = intent.getIntExtra("drawableIcon", 0);
        int largeIconId = intent.getIntExtra("drawableIconBig", 0);

        Bitmap b = BitmapFactory.decodeResource(context.getResources(),largeIconId );

        Notification notification;
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        nb.setContentTitle(title);
        nb.setContentText(body);
        nb.setLargeIcon(b);
        nb.setSmallIcon(smallIconId);

        Intent resultIntent = new Intent();
        resultIntent.setComponent(new ComponentName("com.taltavik.jungleadventures2","com.taltavik.newgameproject.android.AndroidLauncher"));

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(resultIntent);


        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every receipt
        // and updates its extras instead of creating another.
        PendingIntent resultPendingIntent =
                taskStackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        nb.setContentIntent(resultPendingIntent);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, so only the one posted below
        // stays visible.
        notificationManager.cancelAll();

        notification = nb.build();
        // The assignment replaces whatever flags build set and leaves auto-cancel, so the
        // notification disappears once tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // With the fixed id 5534, a later post replaces this notification instead of stacking
        // beside it.
        notificationManager.notify(5534, notification);

        }


}
