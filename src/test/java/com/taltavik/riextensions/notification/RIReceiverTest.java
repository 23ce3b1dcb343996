/*
 * Calls RIReceiver.onReceive directly with an intent carrying a title, a body and two drawable
 * ids. It then reads the one posted notification back through Robolectric's shadow
 * NotificationManager. The test checks the notification's title and text, its small icon, its
 * flags, and a content intent that resolves to the app's launcher activity.
 */
package com.taltavik.riextensions.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm broadcast becomes one notification built from the intent's extras, whose tap opens the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class RIReceiverTest {

    @Test
    public void notificationIsBuiltFromTheExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        intent.putExtra("title", "Stamina full");
        intent.putExtra("body", "Come back and fly");
        intent.putExtra("drawableIcon", android.R.drawable.star_on);
        intent.putExtra("drawableIconBig", android.R.drawable.star_big_on);

        new RIReceiver().onReceive(app, intent);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted per broadcast.
        assertEquals(1, shadowOf(manager).size());
        // The receiver posts under the fixed id 5534; looking the notification up by that id
        // checks the id as well as the count.
        Notification notification = shadowOf(manager).getNotification(5534);
        assertNotNull(notification);
        assertEquals("Stamina full", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and fly", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon comes from the drawableIcon extra; the big icon is not checked here.
        assertEquals(android.R.drawable.star_on, notification.getSmallIcon().getResId());
        // The flags equal FLAG_AUTO_CANCEL exactly, so no other flag is set and a tap dismisses
        // the notification.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags);
        assertNotNull(notification.contentIntent);
        // The shadow of the PendingIntent gives back the intent it wraps, which is then resolved
        // against the package manager.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntents()[0];
        // a tap opens the launcher activity of this application
        assertEquals("com.taltavik.newgameproject.android.AndroidLauncher",
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }
}
