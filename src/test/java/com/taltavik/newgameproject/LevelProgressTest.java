/*
 * Loads the game's real level list through a proxied Gdx.files, with Storage on in-memory
 * preferences. It then makes the unlock and star-saving calls ScreenLevelClear makes, and reloads
 * to see what persists.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static com.taltavik.newgameproject.shop.ShopPurchaseTest.memoryPreferences;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.platform.Storage;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

/**
 * What clearing a level leaves behind (ScreenLevelClear: saveLevelStars, then unlockNextLevel):
 * the next level opens on the level map, and the stars are kept, both across a new start. The
 * levels are the game's own jsonFiles/levelInfo.json.
 */
public class LevelProgressTest {

    @Before
    public void setUp() {
        Storage.localKeys = new java.util.HashSet<>();
        Storage.primaryStore = memoryPreferences();
        Storage.localStore = memoryPreferences();
        Storage.flushPending();
        Storage.putString("FORCE_CLEAR_STORAGE", "true"); // extracted maps were cleared on an earlier start
        // Every Files method returns a handle under the relative src/main/assets for its first
        // argument, so the tests depend on running from the project folder.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class},
                (proxy, method, args) -> new FileHandle(new File("src/main/assets", (String) args[0])));
        LevelInfo.currentGameMode = null;
        LevelInfo.loadLevelInfo();
    }

    @Test
    public void clearingTheLatestLevelOpensTheNextOneForGood() {
        // A fresh store starts with only level 0 open.
        assertEquals(0, LevelInfo.getMaxLevelIndex());
        LevelInfo.currentLevel = LevelInfo.getLevelById(0);
        // Clearing level 0 opens level 1, and clearing level 1 opens level 2.
        LevelInfo.unlockNextLevel();
        LevelInfo.currentLevel = LevelInfo.getLevelById(1);
        LevelInfo.unlockNextLevel();
        assertEquals(2, LevelInfo.getMaxLevelIndex());

        // Replaying an earlier level does not move the map back.
        LevelInfo.currentLevel = LevelInfo.getLevelById(0);
        LevelInfo.unlockNextLevel();
        assertEquals(2, LevelInfo.getMaxLevelIndex());

        // Reloading reads the unlocked index back from storage, so it survives a new start.
        LevelInfo.loadLevelInfo();
        assertEquals(2, LevelInfo.getMaxLevelIndex());
    }

    @Test
    public void starsFollowTheLevelProgressAndTheBestIsKept() {
        LevelInfo.currentLevel = LevelInfo.getLevelById(3);
        // By the asserts here, a score of 75 gives 3 stars, 50 gives 2 and 39 gives 1.
        LevelInfo.saveLevelStars(75);
        assertEquals(3, LevelInfo.getLevelStars(3));

        LevelInfo.saveLevelStars(50);
        // A worse clear still updates this per-clear key, while the best of 3 survives the reload
        // below.
        assertEquals("2", Storage.getString("LevelStarInfo_LevelCurrent3", null)); // shown on this clear

        LevelInfo.loadLevelStars();
        assertEquals(3, LevelInfo.getLevelStars(3));
        // A level that was never cleared has 0 stars.
        assertEquals(0, LevelInfo.getLevelStars(4));

        LevelInfo.saveLevelStars(39);
        assertEquals("1", Storage.getString("LevelStarInfo_LevelCurrent3", null));
    }
}
