/*
 * Shop entry that pays amountPerDay of one currency for a number of days. Buying writes a storage
 * record "daysLeft|currency|amount|date" under "Record_" plus the id, dated with getYesterdayDate.
 * claimReward pays for the days since the record's date, capped at daysLeft, and then rewrites or
 * removes the record. loadRecord rebuilds the fields from the record on load.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class DailyPackInformation extends Information {
    public boolean rewardAvailable;
    public int daysLeft;
    public boolean started;
    public int currencyType;
    public int amountPerDay;
    public boolean pending = false;
    public long lastClaimTime;

    public DailyPackInformation(String name, int type, JsonValue sourceJson) {
        super(name, type);
        markAvailable();

        JsonValue itemInfo = sourceJson.get("itemInfo");
        // These fields are strings parsed as ints, so a missing or non-numeric value throws during
        // construction.
        daysLeft = Integer.parseInt(itemInfo.getString("days"));
        amountPerDay = Integer.parseInt(itemInfo.getString("amountToGiveEachDay"));
        currencyType = PlayerWallet.currencyTypeOf(itemInfo.getString("currency"));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        loadRecord();
    }

    @Override
    public void onBought() {
        // The view refresh that follows casts the current view to GUIGameView, so buying needs
        // such a view to be current.
        markClaimed();
        ((GUIGameView) GameManager.currentView).scrollManager.refreshItem(itemId);
    }

    public void markClaimed() {
        started = true; //started claiming the subscription
        rewardAvailable = true;
        lastClaimTime = PlatformService.hoursBetweenDates(PlatformService.getNormalizedDate(), PlatformService.getDate());
        Storage.putString("Record_" + itemId, "" + daysLeft + "|" + currencyType + "|" + amountPerDay + "|" + (PlatformService.getYesterdayDate()));
    }

    @Override
    public void onRestore() {

    }

    public void claimReward() {
        rewardAvailable = false;
        // Example: a record dated three days ago with daysLeft 2 and amountPerDay 50 pays 2 × 50 =
        // 100. That leaves daysLeft at 0, so saveRecord deletes the record.
        String[] record = Utility.splitByRegex(Storage.getString("Record_" + itemId, null), "\\|");
        int days = (int) PlatformService.daysBetween(record[3], PlatformService.getDate());
        if (days > daysLeft) {
            days = daysLeft;
        }
        PlayerWallet.addCurrency(days * amountPerDay, currencyType);
        daysLeft -= days;

        saveRecord();
    }

    /**
     * Uses the same capped day count as claimReward without changing state. Currency 0 is prefixed
     * with GameFont.separator.
     */
    public String getRewardLabel() {
        String[] record = Utility.splitByRegex(Storage.getString("Record_" + itemId, null), "\\|");
        int days = (int) PlatformService.daysBetween(record[3], PlatformService.getDate());
        if (days > daysLeft) {
            days = daysLeft;
        }
        if (currencyType == 0) {
            return GameFont.separator + " " + days * amountPerDay;
        } else {
            return " " + days * amountPerDay;
        }
    }

    /**
     * Values from the record override those read from JSON. A record dated today leaves
     * rewardAvailable unchanged.
     */
    public final void loadRecord() {
        String recordString = Storage.getString("Record_" + itemId, null);
        if (recordString != null) {
            started = true;

            String[] record = Utility.splitByRegex(recordString, "\\|");
            daysLeft = Integer.parseInt(record[0]);
            currencyType = Integer.parseInt(record[1]);
            amountPerDay = Integer.parseInt(record[2]);

            int days = (int) PlatformService.daysBetween(record[3], PlatformService.getDate());
            if (days > 0) {
                rewardAvailable = true;
            }

            lastClaimTime = PlatformService.hoursBetweenDates(PlatformService.getNormalizedDate(), PlatformService.getDate());
        }
    }

    public final void saveRecord() {

        String[] record = Utility.splitByRegex(Storage.getString("Record_" + itemId, null), "\\|");

        // Redating the record to today makes the next claim count from now. When no days remain,
        // the pack ends and its record is deleted.
        if (daysLeft > 0) {
            Storage.putString("Record_" + itemId, "" + daysLeft + "|" + currencyType + "|" + amountPerDay + "|" + (PlatformService.getDate()));
        } else {

            //Pack is over

            started = false;
            Storage.remove("Record_" + itemId);
        }
    }
}
