/*
 * Starts the app the way the launcher does, waits until level 0 is playable, and then opens the
 * pause screen by sending the listener a pause and a resume. From there it taps a button, finding
 * it by the bone of the same name in the screen's skeleton. Restart is checked twice in a row:
 * each time, PolygonMap must be a new instance and no screen may be left over the level. Exit is
 * checked by waiting for the home view, tapping the selected tab's first level button, and waiting
 * for the level to load again. Every wait is a bounded frame loop.
 */
package com.taltavik.start;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pause screen of level 0, reached by losing focus: Restart reloads the level (twice in a row), and Exit goes to
 * the home screen, from where the level is entered again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class PauseScreenTest {

    @Test
    public void restartReloadsTheLevelTwiceInARow() throws Exception {
        StartRunner phone = levelZero();
        // Two rounds show that a restart works from a level that was itself reached by a restart.
        for (int i = 0; i < 2; i++) {
            PolygonMap played = PolygonMap.getInstance();
            tapOnPauseScreen(phone, "restart");
            assertTrue("level not reloaded by frame " + phone.frame, loaded(phone));
            // A reload builds a new map, so the instance from before the tap must differ from the
            // current one.
            assertNotSame(played, PolygonMap.getInstance());
            assertNull("a screen is left over the level", ViewGameplay.currentScreen);
        }
    }

    @Test
    public void exitGoesHomeAndTheLevelIsEnteredAgain() throws Exception {
        StartRunner phone = levelZero();
        tapOnPauseScreen(phone, "exit");
        // Waits up to 1200 frames for view 531, the home view.
        assertTrue("home not shown by frame " + phone.frame, phone.until(531, 1200));
        TabbedViewBase home = (TabbedViewBase) GameManager.currentView;
        phone.settle(400); // the tabs are built behind the loading screen
        // Takes the first level button of the level-select view shown in the home view's selected
        // tab, and taps it at its own position.
        GUIObjectAnimated first = ((ViewLevelSelect) home.ownTabController.views.get(home.getSelectedTab())).levelButtons[0];
        phone.drag(first.getPosX(), first.getPosY(), first.getPosX(), first.getPosY(), 0);
        // The && short-circuits: the loading checks run only if gameplay view 500 appeared within
        // 600 frames.
        assertTrue("level 0 not entered again by frame " + phone.frame, phone.until(500, 600) && loaded(phone));
    }

    private static StartRunner levelZero() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER); // a fresh install plays level 0 first
        assertTrue("gameplay not shown by frame " + phone.frame, phone.until(500, 1800) && loaded(phone));
        return phone;
    }

    /** Losing focus (the renderer calls the listener's pause, then resume) shows the pause screen; a tap on a button. */
    static void tapOnPauseScreen(StartRunner phone, String button) {
        // Pause and then resume mimic a loss of focus followed by a return.
        Gdx.app.getApplicationListener().pause();
        Gdx.app.getApplicationListener().resume();
        assertTrue("pause screen not shown", until(phone, () -> ViewGameplay.currentScreen instanceof ScreenPause, 120));
        // Sixty frames pass before the button bones are read.
        phone.frames(60);
        Bone bone = ((ScreenPause) ViewGameplay.currentScreen).skeleton.skeleton.findBone(button);
        // The tap lands on the bone's world position, so it follows wherever the screen's
        // animation has placed the button.
        phone.drag(bone.getWorldX(), bone.getWorldY(), bone.getWorldX(), bone.getWorldY(), 0);
    }

    /** The loading screen has left and the player plays on in the map. */
    static boolean loaded(StartRunner phone) {
        // First waits up to 300 frames for a loading screen to appear, and ignores the result,
        // since it may already have left. Then it waits up to 1200 frames for the loading screen
        // to go.
        until(phone, () -> ViewGameplay.getLoadingScreen() != null, 300);
        if (!until(phone, () -> ViewGameplay.getLoadingScreen() == null, 1200)) return false;
        phone.frames(30);
        // Loaded means that, 30 frames after the loading screen left, the current player is in the
        // map's entity list.
        return PolygonMap.getInstance().entities.contains(ViewGameplay.playerQuery.getPlayer());
    }

    /**
     * Steps at most max frames, stopping as soon as done holds. The final check is returned, so a
     * condition met on the last frame still counts.
     */
    private static boolean until(StartRunner phone, BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) phone.frame();
        return done.getAsBoolean();
    }
}
