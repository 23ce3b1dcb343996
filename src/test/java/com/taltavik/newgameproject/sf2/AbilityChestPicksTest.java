/*
 * Checks the ability chest's draws against the game's real level and ability config files from
 * src/main/assets. setUp sets the stored current level to "2" and loads level info, configs,
 * player data and the ability manager in that order. nextAbility then draws from that level's
 * pool, while clearPending, activate and resetActiveAbilities decide which abilities stay active
 * for the next draws.
 */
package com.taltavik.newgameproject.sf2;

import static org.junit.Assert.*;
import static com.taltavik.newgameproject.shop.ShopPurchaseTest.memoryPreferences;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The ability chest after a level (AbilityChest: three nextAbility draws on opening, then the pick
 * made active), with the game's own levels and ability configs, loaded in the order Game does.
 * At player level 2 the pool holds the level's ability and, merged in, those of level 1.
 */
public class AbilityChestPicksTest {

    @Before
    public void setUp() {
        Storage.localKeys = new HashSet<>();
        Storage.primaryStore = memoryPreferences();
        Storage.localStore = memoryPreferences();
        Storage.flushPending();
        Storage.putString("FORCE_CLEAR_STORAGE", "true");
        Storage.putString("currentLevel", "2");
        // Every Files method of this proxy treats its first argument as a path under
        // src/main/assets, so internal and other file lookups all read the project's own assets.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class},
                (proxy, method, args) -> new FileHandle(new File("src/main/assets", (String) args[0])));
        GameManager.uuid = "uuid-1234";
        // The game instance is shared across tests and made only if none exists yet.
        if (GameGDX.instance == null) new GameGDX(null); // its random numbers shuffle the pools
        LevelInfo.currentGameMode = null;
        LevelInfo.loadLevelInfo();
        GameConfigManager.loadConfigs();
        PlayerDataManager.loadData();
        AbilityManager.init();
    }

    @Test
    public void aChestOffersThreeDifferentAbilitiesOfThePlayersLevel() {
        HashSet<String> offered = new HashSet<>();
        for (int i = 0; i < 3; i++) offered.add(AbilityManager.nextAbility().id);
        // Three draws give three different ids, and these are exactly the level-2 pool's three
        // abilities.
        assertEquals(new HashSet<>(java.util.Arrays.asList("extraHealth", "fastMove", "bigMagnet")), offered);
    }

    @Test
    public void thePickIsActiveAndNotOfferedAgainUntilAGameOverPickReplacesIt() {
        AbilityInfo picked = AbilityManager.nextAbility();
        AbilityManager.nextAbility();
        AbilityManager.nextAbility();
        AbilityManager.clearPending(); // level clear: the pick joins the abilities already active
        // The pick becomes active only after clearPending has dropped the draws that were still
        // pending.
        AbilityManager.activate(picked.id);
        assertTrue(AbilityManager.isActive(picked.id));

        AbilityInfo second = AbilityManager.nextAbility();
        AbilityInfo third = AbilityManager.nextAbility();
        // Once active, the pick is left out of the next two draws, and those two draws differ from
        // each other.
        assertNotEquals(picked, second);
        assertNotEquals(picked, third);
        assertNotEquals(second, third);

        AbilityManager.resetActiveAbilities(); // game over: only the new pick stays
        AbilityManager.activate(second.id);
        assertFalse(AbilityManager.isActive(picked.id));
        // resetActiveAbilities drops every earlier pick, so the one activated after it is the only
        // active ability.
        assertEquals(1, AbilityManager.getActiveAbilities().size());
    }
}
