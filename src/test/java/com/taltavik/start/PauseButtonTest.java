/*
 * Starts the app the way the launcher does, waits for level 0's gameplay and for its loading
 * screen to clear, then taps the HUD's pause button and checks the id of the screen that opens.
 */
package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * In level 0 of a fresh install, a tap on the HUD's pause button (the top right corner of the 720x1280 screen)
 * opens the pause screen (401).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class PauseButtonTest {
    @Test
    public void aTapOnThePauseButtonOpensThePauseScreen() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        // Waits up to 1800 frames for the gameplay view, id 500.
        assertTrue("gameplay not shown by frame " + phone.frame, phone.until(500, 1800));
        // Gameplay can be shown while its loading screen is still up, so this waits up to 1200
        // more frames for the loading screen to go.
        for (int i = 0; i < 1200 && ViewGameplay.getLoadingScreen() != null; i++) phone.frame();
        assertNull("loading screen still shown at frame " + phone.frame, ViewGameplay.currentScreen);
        phone.frames(30);

        // 684 = 720 - 36 and 36 are the centre of a 72x72 square in the top right corner.
        phone.drag(684, 36, 684, 36, 0); // the pause button: 72x72, in the top right corner
        assertNotNull("no screen over the gameplay after the tap", ViewGameplay.currentScreen);
        assertEquals(401, ViewGameplay.currentScreen.screenId);
    }
}
