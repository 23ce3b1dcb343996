/*
 * Starts the app the way the launcher does and checks two services. The first test captures
 * System.out across the launch and the first frames, then counts cloud-sync callbacks in the
 * printed log. The second test switches the profile's vibration setting off and on, plays the same
 * haptic event each time, and checks Robolectric's shadow vibrator.
 */
package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Services as the launcher starts them: the game's cloud-sync callback hears the sync that ran before the game's
 * store registered it, and the game's haptics reach the phone's vibrator only while vibration is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class ServicesAtStartTest {
    @Test
    public void theCloudSyncCallbackRunsOnceAtStartWithNoCloudData() throws Exception {
        // System.out is swapped for a buffer, and restored in finally even if the launch throws,
        // so later tests print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
            // Counts one earlier launch, so this start is not the first.
            phone.earlierLaunches(1);
            phone.frames(5); // the init steps: StaticInitializer initializes the store
        } finally {
            System.setOut(out);
        }
        // Carriage returns are removed so the \n in the expected text matches on either line
        // ending.
        String log = printed.toString().replace("\r", "");
        // split yields one more piece than the number of matches when text follows the last one.
        // Two pieces therefore means exactly one callback.
        assertEquals("sync callbacks", 2, log.split("onCloudSyncComplete\\(").length);
        assertTrue(log, log.contains("onCloudSyncComplete(false)\nData object is not retrieved from extension manager"));
    }

    @Test
    public void aHapticEventVibratesThePhoneOnlyWithVibrationOn() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.frames(5); // the init steps load the player profile
        Vibrator vibrator = (Vibrator) phone.activity.getSystemService(Context.VIBRATOR_SERVICE);

        PlayerProfile.setVibrationEnabled(false); // the pause settings' vibration switch
        Game.playHaptic(400, 0.9f); // a missile's impact
        // With vibration off, the haptic event must not reach the vibrator.
        assertFalse(shadowOf(vibrator).isVibrating());

        PlayerProfile.setVibrationEnabled(true);
        Game.playHaptic(400, 0.9f);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibration lasts the event's 400 ms.
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
    }
}
