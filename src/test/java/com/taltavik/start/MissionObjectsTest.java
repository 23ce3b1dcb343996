/*
 * Plays levels 2 to 5 through LevelMapsTest.play and checks the objects their maps hold: a
 * power-up and an ad power-up, a checkpoint with its safe point, linked switches, and a wave
 * manager that leads to a boss. Each test looks its objects up by name in
 * PolygonMap.entitiesByName and moves the player with drags on the 720x1280 screen. It then steps
 * frames in bounded loops that stop as soon as the awaited state appears. The assert after each
 * loop tells a timeout apart from success, so a broken object fails the test instead of hanging
 * it. LevelMapsTest's newProcess runs after every test.
 */
package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.platform.ArrayList;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Checkpoint;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The objects the levels' maps hold, met in play as each level's map loads them (LevelMapsTest.play). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class MissionObjectsTest {

    /** Bullets in flight from the player's power-up spawners. */
    static int fired(Player player) {
        // The count is taken from three lists: the manager's active and secondary lists and the
        // static allBullets list.
        CustomBulletManager bullets = CustomBulletManager.getInstance();
        int count = 0;
        // A null list is skipped by the loop condition. The callers only compare the count with
        // zero, so a bullet held in two lists does not change their outcome.
        for (ArrayList<CustomBullet> list : new ArrayList[]{bullets.activeBullets, bullets.secondaryBullets, CustomBulletManager.allBullets})
            for (int i = 0; list != null && i < list.size(); i++)
                if (list.get(i).owner instanceof BulletSpawner && player.powerUpSpawners.contains((BulletSpawner) list.get(i).owner)) count++;
        return count;
    }

    /**
     * JUnit runs this after every test, including one that failed.
     */
    @After
    public void newProcess() {
        new LevelMapsTest().newProcess();
    }

    @Test
    public void powerUpsAreCollectedAndTheAdOneAfterItsRewardedAd() throws Exception {
        StartRunner phone = LevelMapsTest.play(2);
        Player player = ViewGameplay.playerQuery.getPlayer();
        PowerUps powerUp = (PowerUps) PolygonMap.entitiesByName.get("PowerUpVariant1.001");
        PowerUps adPowerUp = (PowerUps) PolygonMap.entitiesByName.get("PowerUpVariant2Ad.001");
        assertTrue(adPowerUp.isAdPowerUp);
        // Thirty frames pass before the first input.
        phone.frames(30);

        // Flown onto, the power-up comes to the player and gives it its variant's spawners, which fire.
        phone.drag(360, 1000, 440, 1000, 10);
        // Waits at most 120 frames for the power-up to leave the map's entity list.
        for (int i = 0; i < 120 && PolygonMap.getInstance().entities.contains(powerUp); i++) phone.frame();
        assertFalse("not collected", PolygonMap.getInstance().entities.contains(powerUp));
        // The number of spawners before the ad is the baseline: its reward must raise it.
        int spawners = player.powerUpSpawners.size();
        assertTrue(spawners > 0);
        for (int i = 0; i < 60 && fired(player) == 0; i++) phone.frame();
        assertTrue("the power-up's spawners do not fire", fired(player) > 0);

        // The ad power-up pauses the game (401) and plays the rewarded ad, which the stand-in completes.
        phone.drag(440, 1000, 440, 930, 10);
        assertEquals(401, ViewGameplay.currentScreen.screenId);
        // While the pause screen is up, the spawner count has not grown, so the reward is not
        // granted on pickup.
        assertEquals(spawners, player.powerUpSpawners.size());
        // Resumed (the pause screen's resume button, then its countdown), its reward power-up reaches the player.
        phone.frames(30);
        // A drag with the same start and end points and 0 steps acts as a tap at (360, 400).
        phone.drag(360, 400, 360, 400, 0);
        // Waits up to 300 frames for the screen over the gameplay to go away, so that the
        // countdown has run out.
        for (int i = 0; i < 300 && ViewGameplay.currentScreen != null; i++) phone.frame();
        for (int i = 0; i < 120 && player.powerUpSpawners.size() == spawners; i++) phone.frame();
        assertFalse(PolygonMap.getInstance().entities.contains(adPowerUp));
        assertTrue("the ad's reward was not collected", player.powerUpSpawners.size() > spawners);
    }

    @Test
    public void aCheckpointIsPassedAndADeathReturnsThePlayerToIt() throws Exception {
        StartRunner phone = LevelMapsTest.play(3);
        Player player = ViewGameplay.playerQuery.getPlayer();
        Checkpoint checkpoint = (Checkpoint) PolygonMap.entitiesByName.get("Checkpoint.001");
        phone.frames(30);
        assertNull(ViewGameplay.checkpointInfo);

        // Flown down through the checkpoint's line, the checkpoint saves where it stands; the safe point on the same
        // line is where a death respawns the player.
        phone.drag(360, 1000, 360, 1075, 10);
        phone.frames(10);
        assertTrue(checkpoint.activated);
        // Before the pass, checkpointInfo was null; now it holds the saved point, at y 1150.
        assertEquals(1150, ViewGameplay.checkpointInfo.getY(), 0);
        assertSame(PolygonMap.entitiesByName.get("SafePoint.001"), Respawner.safePoint);

        // The player is moved away from the checkpoint, left and up, so that a respawn at it can
        // be told apart from staying put.
        phone.drag(360, 1075, 200, 950, 10);
        phone.frames(10);
        assertEquals(900, player.position.y, 1);
        // The death is forced directly instead of coming from an enemy hit.
        player.stateManager.die(null, 0, false);
        for (int i = 0; i < 200 && player.isDying(); i++) phone.frame();
        assertFalse(player.isDying());
        // The respawn lands at (360, 1150), the checkpoint's line, rather than where the player
        // died, near y 900.
        assertEquals(360, player.position.x, 1);
        assertEquals(1150, player.position.y, 1);
    }

    @Test
    public void aSwitchOnTwoOthersFiresWhenTheTouchedAndTheTimedOneAreBothOn() throws Exception {
        StartRunner phone = LevelMapsTest.play(4);
        Switch_v2 touched = (Switch_v2) PolygonMap.entitiesByName.get("Switch.001");
        Switch_v2 timed = (Switch_v2) PolygonMap.entitiesByName.get("Switch.002");
        Switch_v2 both = (Switch_v2) PolygonMap.entitiesByName.get("Switch.003");
        phone.frames(10);
        // At the start, neither the touch switch nor the logic switch is on.
        assertFalse(touched.switchedOn || both.switchedOn);

        // Its timer (2 s) turns the second on; the "and" switch waits for the first, which the player flies through (checkCollisionWith=Player).
        for (int i = 0; i < 200 && !timed.switchedOn; i++) phone.frame();
        assertTrue(timed.switchedOn);
        // Ten more frames with only the timed switch on show that the logic switch needs both
        // inputs, not either one.
        phone.frames(10);
        assertFalse(both.switchedOn);
        phone.drag(360, 1000, 360, 1075, 10);
        phone.frames(5);
        assertTrue(touched.switchedOn);
        assertTrue("the logic switch did not fire", both.switchedOn);
        // The logic switch counted exactly one activation once both its inputs were on.
        assertEquals(1, both.activationCount);
    }

    @Test
    public void aWavesEndSwitchShowsTheBossWarningAndTheBossWithItsHealthBarIsTheLastWave() throws Exception {
        StartRunner phone = LevelMapsTest.play(5);
        WaveManager manager = (WaveManager) PolygonMap.entitiesByName.get("WaveManager");
        Switch_v2 warning = (Switch_v2) PolygonMap.entitiesByName.get("Switch.001");
        Switch_v2 afterWarning = (Switch_v2) PolygonMap.entitiesByName.get("Switch.002");

        // The drone's wave ends, its end switch's rule on the GlobalObject shows the warning screen (421).
        for (int i = 0; i < 900 && ViewGameplay.currentScreen != ViewGameplay.warningScreen; i++) phone.frame();
        assertTrue(warning.switchedOn);
        assertSame("the boss warning is shown", ViewGameplay.warningScreen, ViewGameplay.currentScreen);
        assertEquals(421, ViewGameplay.currentScreen.screenId);

        // Meanwhile the last wave brings the boss, with its large HP bar.
        Enemy boss = null;
        // Scans the live enemies for one whose name starts with "Boss". If several match, the last
        // one is kept.
        for (int i = 0; i < PolygonMap.getInstance().enemies.size(); i++)
            if (PolygonMap.getInstance().enemies.get(i).name.startsWith("Boss"))
                boss = PolygonMap.getInstance().enemies.get(i);
        assertNotNull("no boss", boss);
        assertTrue(manager.isLastWave);
        assertTrue(boss.isBoss);
        assertNotNull("no HP bar", boss.healthBar);
        assertTrue(boss.healthBar.useLargeBitmaps);

        // The warning plays out, fires the switch it names and leaves.
        for (int i = 0; i < 600 && !afterWarning.switchedOn; i++) phone.frame();
        assertTrue(afterWarning.switchedOn);
        phone.frames(2);
        // Two frames after the named switch went on, the warning screen is no longer current.
        assertFalse(ViewGameplay.currentScreen == ViewGameplay.warningScreen);
        // The end switch also shows the bar (hpBarVisible): it is drawn on the boss's bone, whole, and drains as the gun hits.
        assertNotNull("the bar is not drawn", boss.healthBar.anchorBone);
        // An alpha of 255 means the bar is drawn fully opaque.
        assertEquals(255, boss.healthBar.alpha);
        float shown = boss.healthBar.currentHp;
        phone.frames(60);
        // The HP shown by the bar must fall during 60 frames of the player's gunfire.
        assertTrue("the bar does not drain", boss.healthBar.currentHp < shown);

        // The boss's wave is the last and all spawned; the player's gun brings the boss down: no enemy is left.
        assertTrue(manager.finished);
        // Waits up to 1800 frames for the boss to leave the enemy list.
        for (int i = 0; i < 1800 && PolygonMap.getInstance().enemies.contains(boss); i++) phone.frame();
        assertEquals(0, boss.currentHP, 0);
        assertEquals(0, PolygonMap.getInstance().enemies.size());
    }
}
