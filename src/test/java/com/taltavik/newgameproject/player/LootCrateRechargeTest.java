/*
 * Checks how the common and rare loot crates set their recharge timers when loadRecharge and
 * loadRechargeState run. Both tests use fresh in-memory storage, a play count of zero and reset
 * crate state. The first test starts the timers for a new player, then reloads them after
 * onGameplayExit and a reset of the in-memory state, and expects the stored end times back
 * unchanged. The second test writes "-1" end times itself and expects no recharge to run.
 */
package com.taltavik.newgameproject.player;

import static org.junit.Assert.*;
import static com.taltavik.newgameproject.shop.ShopPurchaseTest.memoryPreferences;

import com.taltavik.platform.Storage;

import org.junit.Before;
import org.junit.Test;

/**
 * The loot crates' recharge timers as the splash screen loads them at each start
 * (CommonLootCrateBuilder.loadRecharge, RareLootCrateBuilder.loadRechargeState): an end time in
 * storage, "-1" for no recharge.
 */
public class LootCrateRechargeTest {

    /**
     * One hour in milliseconds, 3,600,000; the long suffix keeps the product in long arithmetic.
     */
    static final long HOUR = 60 * 60 * 1000L;

    @Before
    public void setUp() {
        Storage.localKeys = new java.util.HashSet<>();
        Storage.primaryStore = memoryPreferences();
        Storage.localStore = memoryPreferences();
        Storage.flushPending();
        PlayerProfile.playCount = 0;
        CommonLootCrateBuilder.resetRecharge();
        RareLootCrateBuilder.reset();
    }

    @Test
    public void aNewPlayersCratesRechargeTwoAndTwentyFourHoursAndKeepTheirEndAcrossStarts() {
        // An end time is derived from the clock, so it is bracketed by readings taken just before
        // and just after loading. For example, the common end must lie between before + 7,200,000
        // and after + 7,200,000.
        long before = System.currentTimeMillis();
        CommonLootCrateBuilder.loadRecharge();
        RareLootCrateBuilder.loadRechargeState();
        long after = System.currentTimeMillis();

        assertTrue(CommonLootCrateBuilder.rechargeActive);
        long commonEnd = CommonLootCrateBuilder.getRechargeEndTime();
        assertTrue(commonEnd >= before + 2 * HOUR && commonEnd <= after + 2 * HOUR);
        assertTrue(RareLootCrateBuilder.rechargeActive);
        long rareEnd = RareLootCrateBuilder.getDestTime();
        assertTrue(rareEnd >= before + 24 * HOUR && rareEnd <= after + 24 * HOUR);

        // The crates' in-memory state is reset and loaded again, so matching end times must come
        // back from storage rather than from a new start.
        PlayerProfile.onGameplayExit();
        CommonLootCrateBuilder.resetRecharge();
        RareLootCrateBuilder.reset();
        CommonLootCrateBuilder.loadRecharge();
        RareLootCrateBuilder.loadRechargeState();
        assertEquals(commonEnd, CommonLootCrateBuilder.getRechargeEndTime());
        assertEquals(rareEnd, RareLootCrateBuilder.getDestTime());
    }

    @Test
    public void aCrateAlreadyWaitingHasNoRechargeRunning() {
        PlayerProfile.onGameplayExit();
        // The player is given one rare crate, and both stored end times are "-1"; with these
        // inputs neither crate has a recharge running after loading.
        PlayerProfile.addRareCrates(1);
        Storage.putString("commonlootCrateRechargeDestTime", "-1");
        Storage.putString("rarelootCrateRechargeDestTime", "-1");

        CommonLootCrateBuilder.loadRecharge();
        RareLootCrateBuilder.loadRechargeState();

        assertFalse(CommonLootCrateBuilder.rechargeActive);
        assertFalse(RareLootCrateBuilder.rechargeActive);
    }
}
