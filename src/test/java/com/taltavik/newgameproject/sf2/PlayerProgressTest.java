/*
 * Checks XP levelling and per-level top scores through PlayerDataManager, with the game's config
 * files read from src/main/assets. setUp gives each test empty in-memory storage and an empty
 * level list, then loads configs, abilities and player data in that order. Calling loadData again
 * after saveData or saveTrophies shows what storage keeps across starts.
 */
package com.taltavik.newgameproject.sf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.taltavik.newgameproject.shop.ShopPurchaseTest.memoryPreferences;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Storage;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

/**
 * The player's XP level and top scores, as the level-clear and game-over screens feed them, with
 * the game's own configs (jsonFiles/sf2: levelXP.json: 10000 XP for the first level, 100000 for the next).
 */
public class PlayerProgressTest {

    @Before
    public void setUp() {
        Storage.localKeys = new java.util.HashSet<>();
        Storage.primaryStore = memoryPreferences();
        Storage.localStore = memoryPreferences();
        Storage.flushPending();
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class},
                (proxy, method, args) -> new FileHandle(new File("src/main/assets", (String) args[0])));
        GameManager.uuid = "uuid-1234";
        // The level list is emptied before the configs load, so no level data from an earlier test
        // class is carried in.
        LevelInfo.levelList = new com.taltavik.platform.ArrayList<>();
        GameConfigManager.loadConfigs();
        AbilityManager.init();
        PlayerDataManager.loadData();
    }

    @Test
    public void enoughXpRaisesTheLevelKeepsTheRestAndIsSaved() {
        // 15,000 XP clears the first level's 10,000 and carries the remaining 5,000 into level 1,
        // whose goal is 100,000.
        PlayerDataManager.addXP(0, 15000);
        assertEquals(1, PlayerDataManager.getCurrentLevel());
        assertEquals(5000, PlayerDataManager.getCurrentXP());
        assertEquals(100000, PlayerDataManager.getNextLevelXP());

        // 5,000 plus 50,000 gives 55,000, still short of 100,000, so the level stays 1.
        PlayerDataManager.addXP(0, 50000);
        assertEquals(1, PlayerDataManager.getCurrentLevel());
        PlayerDataManager.saveData();

        PlayerDataManager.loadData();
        assertEquals(1, PlayerDataManager.getCurrentLevel());
        assertEquals(55000, PlayerDataManager.getCurrentXP());
    }

    @Test
    public void atTheLastLevelXpNoLongerCounts() {
        while (!PlayerDataManager.isMaxLevel()) PlayerDataManager.addXP(0, PlayerDataManager.getNextLevelXP());

        // Each loop step adds exactly the next level's requirement, leaving 0 XP at every step. At
        // level 9, the maximum, the extra 1,000 is not counted.
        PlayerDataManager.addXP(0, 1000);
        assertEquals(9, PlayerDataManager.getCurrentLevel());
        assertEquals(0, PlayerDataManager.getCurrentXP());
    }

    @Test
    public void eachLevelKeepsItsBestScoreAcrossStarts() {
        PlayerDataManager.setTopScore(4, 900);
        // A lower score for the same level does not replace 900, so only the best score is kept.
        PlayerDataManager.setTopScore(4, 500);
        PlayerDataManager.setTopScore(7, 300);
        PlayerDataManager.saveTrophies();

        PlayerDataManager.loadData();
        assertEquals(900, PlayerDataManager.getTopScore(4));
        assertEquals(300, PlayerDataManager.getTopScore(7));
        // A level with no saved score reads as 0.
        assertEquals(0, PlayerDataManager.getTopScore(5));
    }
}
