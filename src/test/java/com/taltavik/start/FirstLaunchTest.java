/*
 * Drives a fresh install from the launcher into level 0 and checks that the player answers input.
 * Both tests wait up to 1800 frames for screen type 500, then up to 1200 more for the loading
 * screen to go. Only after that do they read the player from ViewGameplay.playerQuery, because
 * before it there may be no level or player yet. The first test checks a drag and the camera
 * projection; the second checks one right-arrow step and that back opens the pause screen (401).
 */
package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A fresh install's first launch goes from the splash straight into gameplay (screen 500, level 0): the loading
 * screen builds the level and leaves, the player is on the map, and a drag sends it by twice the finger's travel
 * (drawn where it is on the screen);
 * arrow keys move it too, and Android's back key pauses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class FirstLaunchTest {
    @Test
    public void firstLaunchPlaysLevelZeroAndADragMovesThePlayer() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER); // no earlier launches: a fresh install

        // until returns false on timeout, so the message reports the frame it gave up on.
        assertTrue("gameplay not shown by frame " + phone.frame, phone.until(500, 1800));
        for (int i = 0; i < 1200 && ViewGameplay.getLoadingScreen() != null; i++) phone.frame();
        assertNull("loading screen still shown at frame " + phone.frame, ViewGameplay.getLoadingScreen());
        assertNotNull("no level map", PolygonMap.getInstance());
        Player player = ViewGameplay.playerQuery.getPlayer();
        assertNotNull("no player", player);
        assertTrue("player not in the map", PolygonMap.getInstance().entities.contains(player));

        // ViewGameplay adds twice the finger's travel to the player's dragOffset: the player follows the drag.
        phone.frames(30);
        float x = player.position.x, y = player.position.y;
        // The finger goes from (360,1000) to (200,900): -160 in x and -100 in y. Doubled, that
        // gives the -320 and -200 expected below, within 1 pixel.
        phone.drag(360, 1000, 200, 900, 10);
        phone.frames(30);
        assertEquals("the player follows twice the finger's travel (x)", x - 320, player.position.x, 1);
        assertEquals("the player follows twice the finger's travel (y)", y - 200, player.position.y, 1);

        // The world camera draws a map point (less the map's cameraPosition) where it is on the 720x1280 screen.
        Vector3 drawn = GameManager.camera.worldCam.project(new Vector3(player.position.x - PolygonMap.getInstance().cameraPosition.x,
                player.position.y - PolygonMap.getInstance().cameraPosition.y, 0));
        assertEquals("the plane is drawn at its x", player.position.x, drawn.x, 1);
        assertEquals("the plane is drawn at its y from the top", player.position.y, StartRunner.HEIGHT - drawn.y, 1);
    }

    @Test
    public void arrowKeysMoveThePlayerAndBackPauses() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        assertTrue("gameplay not shown by frame " + phone.frame, phone.until(500, 1800));
        for (int i = 0; i < 1200 && ViewGameplay.getLoadingScreen() != null; i++) phone.frame();
        Player player = ViewGameplay.playerQuery.getPlayer();
        phone.frames(30);

        float x = player.position.x;
        phone.key("DPAD_RIGHT");
        // One press must move the player at least one runSpeed step; >= also allows more.
        assertTrue("the player moves right", player.position.x >= x + Player.runSpeed);
        phone.key("BACK");
        assertEquals("the pause screen", 401, ViewGameplay.currentScreen.screenId);
    }
}
