/*
 * Puts Storage on in-memory preferences, resets the reward week, then claims days one at a time.
 * After each claim it reads the stored day record, the last access date and the next unclaimed
 * day.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static com.taltavik.newgameproject.shop.ShopPurchaseTest.memoryPreferences;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import org.junit.Test;

/**
 * Claiming the daily rewards (GuiDailyRewardManager's panel calls DailyRewards.setDayClaimed when
 * a day's items are collected, and marks as today the day after the last one claimed): the week
 * is kept in storage, and claiming day 7 starts a new week.
 */
public class DailyRewardsTest {

    @Test
    public void eachClaimedDayIsKeptAndTheSeventhStartsANewWeek() {
        // Both stores and the local key set are replaced and pending writes flushed, so no saved
        // state from elsewhere carries in.
        Storage.localKeys = new java.util.HashSet<>();
        Storage.primaryStore = memoryPreferences();
        Storage.localStore = memoryPreferences();
        Storage.flushPending();
        DailyRewards.resetAndSave();
        assertEquals(0, DailyRewards.getNextUnclaimedDay());

        DailyRewards.setDayClaimed(1);
        // The record holds one character per day of the week, with 1 for claimed, so claiming day
        // 1 gives a one followed by six zeros.
        assertEquals("1000000", Storage.getString("RECORD_OF_DAYS", null));
        assertEquals(PlatformService.getCurrentDate(), Storage.getString("LAST_DATE_APP_ACCESSED", null));
        assertEquals(1, DailyRewards.getNextUnclaimedDay());

        for (int day = 2; day <= 6; day++) DailyRewards.setDayClaimed(day);
        // The next unclaimed day counts from 0, so after days 1 to 6 it is 6, which points at day
        // 7.
        assertEquals(6, DailyRewards.getNextUnclaimedDay());

        DailyRewards.setDayClaimed(7);
        assertEquals("0000000", Storage.getString("RECORD_OF_DAYS", null));
        assertEquals(0, DailyRewards.getNextUnclaimedDay());
    }
}
