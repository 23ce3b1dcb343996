package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.enemies.Enemy;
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

    @After
    public void newProcess() {
        new LevelMapsTest().newProcess();
    }

    @Test
    public void aWavesEndSwitchShowsTheBossWarningAndTheBossWithItsHealthBarIsTheLastWave() throws Exception {
        StartRunner phone = LevelMapsTest.play(5);
        WaveManager manager = (WaveManager) PolygonMap.entitiesByName.get("WaveManager");
        Switch_v2 warning = (Switch_v2) PolygonMap.entitiesByName.get("Switch.001");
        Switch_v2 afterWarning = (Switch_v2) PolygonMap.entitiesByName.get("Switch.002");

        // The drone's wave ends, its end switch's rule on the GlobalObject shows the warning screen (421).
        for (int i = 0; i < 900 && ViewGameplay.currentScreen != ViewGameplay.retainedScreenE; i++) phone.frame();
        assertTrue(warning.active4);
        assertSame("the boss warning is shown", ViewGameplay.retainedScreenE, ViewGameplay.currentScreen);
        assertEquals(421, ViewGameplay.currentScreen.screenId);

        // Meanwhile the last wave brings the boss, with its large HP bar.
        Enemy boss = null;
        for (int i = 0; i < PolygonMap.getInstance().enemies.size(); i++)
            if (PolygonMap.getInstance().enemies.get(i).name.startsWith("Boss"))
                boss = PolygonMap.getInstance().enemies.get(i);
        assertNotNull("no boss", boss);
        assertTrue(manager.isLastWave);
        assertTrue(boss.keepAliveFlag);
        assertNotNull("no HP bar", boss.healthBar);
        assertTrue(boss.healthBar.useLargeBitmaps);

        // The warning plays out, fires the switch it names and leaves.
        for (int i = 0; i < 600 && !afterWarning.active4; i++) phone.frame();
        assertTrue(afterWarning.active4);
        phone.frames(2);
        assertFalse(ViewGameplay.currentScreen == ViewGameplay.retainedScreenE);

        // The boss's wave is the last and all spawned; the player's gun brings the boss down: no enemy is left.
        assertTrue(manager.finished);
        for (int i = 0; i < 1800 && PolygonMap.getInstance().enemies.contains(boss); i++) phone.frame();
        assertEquals(0, boss.currentHP, 0);
        assertEquals(0, PolygonMap.getInstance().enemies.size());
    }
}
