/*
 * Keeps the player's skin, booster and consumable state in static fields and mirrors it to Storage
 * as string key/value pairs. loadSavedData and loadSkinState read each key with the current field
 * value as the default, so a missing key leaves the field unchanged, and saveAllData writes the
 * fields back under the same keys. Any key added through markPurchased is skipped by the two write
 * helpers until loadSkinState clears the list, and createPurchaseList must run before any write
 * since purchasedKeys starts null. loadLevelRewards rebuilds boosterPrices from a per-level JSON
 * cost table.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

import org.json.JSONObject;

public class GameData {

    /**
     * Equipped flags for boosters 1 to 10, stored under PlayerBoosterNEquipped; only booster 1
     * starts equipped.
     */
    public static boolean booster1Equipped = true,
            booster2Equipped,
            booster3Equipped,
            booster4Equipped,
            booster5Equipped,
            booster6Equipped,
            booster7Equipped,
            booster8Equipped,
            booster9Equipped,
            booster10Equipped;


    /**
     * Owned flags for boosters 1 to 10; boosters 1 to 5 start owned, loadLevelRewards can reset
     * them to false, and loadSavedData reads back only 6 to 10.
     */
    public static boolean booster1Purchased = true,
            booster2Purchased = true,
            booster3Purchased = true,
            booster4Purchased = true,
            booster5Purchased = true,
            booster6Purchased,
            booster7Purchased,
            booster8Purchased,
            booster9Purchased,
            booster10Purchased;

    /**
     * Consumable counts, zero by default, saved as decimal strings and parsed with
     * Integer.parseInt on load.
     */
    public static int magnetCount, airstrikeCount, shieldCount, droneCount, laserCount;


    /**
     * Owned flags for the 13 skins, keyed PlayerSkinNPurchased; only skin 1 starts owned, and
     * unlockSkin sets the others in memory.
     */
    public static boolean skin1Purchased = true,
            skin2Purchased,
            skin3Purchased,
            skin4Purchased,
            skin5Purchased,
            skin6Purchased,
            skin7Purchased,
            skin8Purchased,
            skin9Purchased,
            skin10Purchased,
            skin11Purchased,
            skin12Purchased,
            skin13Purchased;
    /**
     * Storage keys the save helpers must not overwrite; markPurchased adds to it and loadSkinState
     * clears it. It is null until createPurchaseList runs, so a save before that throws
     * NullPointerException.
     */
    public static ArrayList<String> purchasedKeys;

    /**
     * Equipped flags for the 13 skins, saved and loaded under PlayerSkinNEquipped; only skin 1
     * starts equipped.
     */
    public static boolean skin1Equipped = true,
            skin2Equipped,
            skin3Equipped,
            skin4Equipped,
            skin5Equipped,
            skin6Equipped,
            skin7Equipped,
            skin8Equipped,
            skin9Equipped,
            skin10Equipped,
            skin11Equipped,
            skin12Equipped,
            skin13Equipped;


    /**
     * Thirteen prices, as many entries as there are skin flags.
     */
    public static int[] planePrices = {100, 1000, 3000, 4500, 5000, 6500, 7000, 8500, 9000, 10500, 12000, 13500, 14000};

    /**
     * Indexed from zero, so slot i belongs to booster i + 1; loadLevelRewards assigns a new array,
     * so code still holding the old array reference keeps the old numbers.
     */
    public static int[] boosterPrices = {0, 0, 0, 0, 0, 1000, 1000, 1000, 1000, 1000};
    public static int[] boosterMaxLevels = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    public static int[] upgradeMaxLevels = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};


    public static int initialCount = 3;


    /**
     * Applies stored skin flags only while purchasedKeys holds at least one key, then empties the
     * list, so a second call does nothing until markPurchased adds a key again. Because
     * saveAllData runs before the clear, keys just marked are still skipped and their stored
     * values survive that write.
     */
    public static void loadSkinState() {
        if (purchasedKeys.size() > 0) {

            // The stored skin 1 flag, defaulting to the in-memory value, is used only as a test
            // and is not assigned back to skin1Purchased.
            boolean purchasedKeysLoaded = Boolean.parseBoolean(Storage.get("PlayerSkin1Purchased", skin1Purchased + ""));

            // A false result, read from Storage or taken from the default when the key is missing,
            // makes every current field be written first; Boolean.parseBoolean yields false for
            // any text other than true in any letter case.
            if (!purchasedKeysLoaded) {
                GameData.saveAllData();
            }
            // Each read passes the field's own value as its default, so a missing key leaves the
            // field as it was.
            skin2Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin2Purchased", skin2Purchased + ""));
            skin3Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin3Purchased", skin3Purchased + ""));
            skin4Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin4Purchased", skin4Purchased + ""));
            skin5Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin5Purchased", skin5Purchased + ""));
            skin6Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin6Purchased", skin6Purchased + ""));
            skin7Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin7Purchased", skin7Purchased + ""));
            skin8Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin8Purchased", skin8Purchased + ""));
            skin9Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin9Purchased", skin9Purchased + ""));
            skin10Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin10Purchased", skin10Purchased + ""));
            skin11Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin11Purchased", skin11Purchased + ""));
            skin12Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin12Purchased", skin12Purchased + ""));
            skin13Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin13Purchased", skin13Purchased + ""));

            skin1Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin1Equipped", skin1Equipped + ""));
            skin2Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin2Equipped", skin2Equipped + ""));
            skin3Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin3Equipped", skin3Equipped + ""));
            skin4Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin4Equipped", skin4Equipped + ""));
            skin5Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin5Equipped", skin5Equipped + ""));
            skin6Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin6Equipped", skin6Equipped + ""));
            skin7Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin7Equipped", skin7Equipped + ""));
            skin8Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin8Equipped", skin8Equipped + ""));
            skin9Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin9Equipped", skin9Equipped + ""));
            skin10Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin10Equipped", skin10Equipped + ""));
            skin11Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin11Equipped", skin11Equipped + ""));
            skin12Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin12Equipped", skin12Equipped + ""));
            skin13Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin13Equipped", skin13Equipped + ""));

            purchasedKeys.clear();
        }

    }


    /**
     * Replaces purchasedKeys with a new empty list, dropping any keys marked so far; must run
     * before loadSkinState and before any save.
     */
    public static void createPurchaseList() {
        purchasedKeys = new ArrayList<>();
    }

    /**
     * Same effect as saveAllData, including the skip of marked keys.
     */
    public static void save() {
        saveAllData();
    }


    /**
     * Reprices boosters from Game.boosterCostByLevel, but only when cost by level is on and the
     * current level index has reached Game.maxRetryCount; otherwise prices and owned flags are
     * untouched. Once active, boosters 1 to 5 lose their owned flags before any price is read.
     */
    public static void loadLevelRewards() {
        if (Game.useBoosterCostByLevel && LevelInfo.getCurrentLevel().getLevelIndex() >= Game.maxRetryCount) {
            booster1Purchased = false;
            booster2Purchased = false;
            booster3Purchased = false;
            booster4Purchased = false;
            booster5Purchased = false;
            // When no cost table exists, boosters 1 to 5 stay unowned and boosterPrices keeps its
            // earlier contents.
            if (Game.boosterCostByLevel == null) {
                return;
            }

            // The cost entry is looked up at level index + 1, so level index 4 reads entry 5; a
            // null entry sends the loop to entry 0 below.
            JSONObject boosterParam = Game.boosterCostByLevel.get(LevelInfo.getCurrentLevel().getLevelIndex() + 1);

            // Starts from the default prices on each call, so a slot with no JSON field gets its
            // default price and not the previous level's number.
            GameData.boosterPrices = new int[]{0, 0, 0, 0, 0, 1000, 1000, 1000, 1000, 1000};
            for (int i = 0; i < 10; i++) {
                // Slots 5 to 9 share field names with slots 0 to 4 but cost twice the JSON value:
                // for a field magnet of 300, slot 1 gets 300 and slot 6 gets 600.
                int barbarians = i > 4 ? 2 : 1;
                if (boosterParam != null) {
                    // getBoosterName is one-based, so slot i reads the JSON field named for
                    // booster i + 1.
                    if (boosterParam.has(GameData.getBoosterName(i + 1))) {
                        try {
                            // A field that getInt cannot read as a number is logged and the slot
                            // keeps its default price.
                            GameData.boosterPrices[i] = boosterParam.getInt(GameData.getBoosterName(i + 1)) * barbarians;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Entry 0 becomes boosterParam, so when it exists only the pass for slot 0
                    // takes this branch and every later slot uses the branch above, doubling
                    // included. If entry 0 is also null, each slot looks it up again and every
                    // price stays at its default.
                    boosterParam = Game.boosterCostByLevel.get(0);

                    if (boosterParam != null) {
                        if (boosterParam.has(GameData.getBoosterName(i + 1))) {
                            try {
                                GameData.boosterPrices[i] = boosterParam.getInt(GameData.getBoosterName(i + 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads every saved field back from Storage, each defaulting to the value already in memory,
     * and pushes the current skin and coin count into PlayerProfile and ScoreManager. Owned flags
     * for boosters 1 to 5 are not read here, so they keep their defaults or whatever
     * loadLevelRewards set. Unlike loadSkinState this neither checks nor clears purchasedKeys,
     * though the saveAllData call below needs the list to exist.
     */
    public static void loadSavedData() {
        // Same skin 1 test as in loadSkinState: a false result writes all current fields before
        // anything is read.
        boolean purchasedKeysLoaded = Boolean.parseBoolean(Storage.get("PlayerSkin1Purchased", skin1Purchased + ""));
        if (!purchasedKeysLoaded) {
            GameData.saveAllData();
        }
        skin2Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin2Purchased", skin2Purchased + ""));
        skin3Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin3Purchased", skin3Purchased + ""));
        skin4Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin4Purchased", skin4Purchased + ""));
        skin5Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin5Purchased", skin5Purchased + ""));
        skin6Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin6Purchased", skin6Purchased + ""));
        skin7Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin7Purchased", skin7Purchased + ""));
        skin8Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin8Purchased", skin8Purchased + ""));
        skin9Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin9Purchased", skin9Purchased + ""));
        skin10Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin10Purchased", skin10Purchased + ""));
        skin11Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin11Purchased", skin11Purchased + ""));
        skin12Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin12Purchased", skin12Purchased + ""));
        skin13Purchased = Boolean.parseBoolean(Storage.get("PlayerSkin13Purchased", skin13Purchased + ""));

        GameData.skin1Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin1Equipped", skin1Equipped + ""));
        GameData.skin2Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin2Equipped", skin2Equipped + ""));
        GameData.skin3Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin3Equipped", skin3Equipped + ""));
        GameData.skin4Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin4Equipped", skin4Equipped + ""));
        GameData.skin5Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin5Equipped", skin5Equipped + ""));
        GameData.skin6Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin6Equipped", skin6Equipped + ""));
        GameData.skin7Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin7Equipped", skin7Equipped + ""));
        GameData.skin8Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin8Equipped", skin8Equipped + ""));
        GameData.skin9Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin9Equipped", skin9Equipped + ""));
        GameData.skin10Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin10Equipped", skin10Equipped + ""));
        GameData.skin11Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin11Equipped", skin11Equipped + ""));
        GameData.skin12Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin12Equipped", skin12Equipped + ""));
        GameData.skin13Equipped = Boolean.parseBoolean(Storage.get("PlayerSkin13Equipped", skin13Equipped + ""));

        // Equipped flags are read for all ten boosters, but owned flags only from booster 6 on.
        booster1Equipped = Boolean.parseBoolean(Storage.get("PlayerBooster1Equipped", booster1Equipped + ""));

        booster2Equipped = Boolean.parseBoolean(Storage.get("PlayerBooster2Equipped", booster2Equipped + ""));

        booster3Equipped = Boolean.parseBoolean(Storage.get("PlayerBooster3Equipped", booster3Equipped + ""));

        booster4Equipped = Boolean.parseBoolean(Storage.get("PlayerBooster4Equipped", booster4Equipped + ""));

        booster5Equipped = Boolean.parseBoolean(Storage.get("PlayerBooster5Equipped", booster5Equipped + ""));

        booster6Equipped = Boolean.parseBoolean(Storage.get("PlayerBooster6Equipped", booster6Equipped + ""));

        booster7Equipped = Boolean.parseBoolean(Storage.get("PlayerBooster7Equipped", booster7Equipped + ""));
        booster8Equipped = Boolean.parseBoolean(Storage.get("PlayerBooster8Equipped", booster8Equipped + ""));
        booster9Equipped = Boolean.parseBoolean(Storage.get("PlayerBooster9Equipped", booster9Equipped + ""));
        booster10Equipped = Boolean.parseBoolean(Storage.get("PlayerBooster10Equipped", booster10Equipped + ""));

        booster6Purchased = Boolean.parseBoolean(Storage.get("PlayerBooster6Purchased", booster6Purchased + ""));

        booster7Purchased = Boolean.parseBoolean(Storage.get("PlayerBooster7Purchased", booster7Purchased + ""));

        booster8Purchased = Boolean.parseBoolean(Storage.get("PlayerBooster8Purchased", booster8Purchased + ""));

        booster9Purchased = Boolean.parseBoolean(Storage.get("PlayerBooster9Purchased", booster9Purchased + ""));
        booster10Purchased = Boolean.parseBoolean(Storage.get("PlayerBooster10Purchased", booster10Purchased + ""));


        // Integer.parseInt throws NumberFormatException if a stored count is not a whole number,
        // and then the keys after it are never read.
        magnetCount = Integer.parseInt(Storage.get("MagnetCount", magnetCount + ""));

        airstrikeCount = Integer.parseInt(Storage.get("AirstrikeCount", airstrikeCount + ""));

        shieldCount = Integer.parseInt(Storage.get("ShieldCount", shieldCount + ""));

        droneCount = Integer.parseInt(Storage.get("DroneCount", droneCount + ""));

        laserCount = Integer.parseInt(Storage.get("LaserCount", laserCount + ""));

        // The stored skin name defaults to the one PlayerProfile already holds.
        PlayerProfile.setCurrentSkin(Storage.get("currentSkin", PlayerProfile.getCurrentSkin()));
        // Coins default to PlayerWallet.getBalance(1) when no CoinsCollected key exists, and the
        // result goes to ScoreManager, not back to the wallet.
        ScoreManager.setCoinsCollected(Integer.parseInt(Storage.get("CoinsCollected", PlayerWallet.getBalance(1) + "")));
    }

    /**
     * Writes each field as a string under the same keys the loaders read, skipping any key in
     * purchasedKeys; unlike loadSavedData it also covers the owned flags of boosters 1 to 5.
     */
    public static void saveAllData() {
        saveIfNotOwned("PlayerSkin1Purchased", skin1Purchased + "");
        saveIfNotOwned("PlayerSkin2Purchased", skin2Purchased + "");
        saveIfNotOwned("PlayerSkin3Purchased", skin3Purchased + "");
        saveIfNotOwned("PlayerSkin4Purchased", skin4Purchased + "");
        saveIfNotOwned("PlayerSkin5Purchased", skin5Purchased + "");
        saveIfNotOwned("PlayerSkin6Purchased", skin6Purchased + "");
        saveIfNotOwned("PlayerSkin7Purchased", skin7Purchased + "");
        saveIfNotOwned("PlayerSkin8Purchased", skin8Purchased + "");
        saveIfNotOwned("PlayerSkin9Purchased", skin9Purchased + "");
        saveIfNotOwned("PlayerSkin10Purchased", skin10Purchased + "");
        saveIfNotOwned("PlayerSkin11Purchased", skin11Purchased + "");
        saveIfNotOwned("PlayerSkin12Purchased", skin12Purchased + "");
        saveIfNotOwned("PlayerSkin13Purchased", skin13Purchased + "");


        saveIfNotOwned("PlayerSkin1Equipped", skin1Equipped + "");
        saveIfNotOwned("PlayerSkin2Equipped", skin2Equipped + "");
        saveIfNotOwned("PlayerSkin3Equipped", skin3Equipped + "");
        saveIfNotOwned("PlayerSkin4Equipped", skin4Equipped + "");
        saveIfNotOwned("PlayerSkin5Equipped", skin5Equipped + "");
        saveIfNotOwned("PlayerSkin6Equipped", skin6Equipped + "");
        saveIfNotOwned("PlayerSkin7Equipped", skin7Equipped + "");
        saveIfNotOwned("PlayerSkin8Equipped", skin8Equipped + "");
        saveIfNotOwned("PlayerSkin9Equipped", skin9Equipped + "");
        saveIfNotOwned("PlayerSkin10Equipped", skin10Equipped + "");
        saveIfNotOwned("PlayerSkin11Equipped", skin11Equipped + "");
        saveIfNotOwned("PlayerSkin12Equipped", skin12Equipped + "");
        saveIfNotOwned("PlayerSkin13Equipped", skin13Equipped + "");


        saveIfNotOwned("PlayerBooster1Equipped", booster1Equipped + "");

        saveIfNotOwned("PlayerBooster2Equipped", booster2Equipped + "");

        saveIfNotOwned("PlayerBooster3Equipped", booster3Equipped + "");

        saveIfNotOwned("PlayerBooster4Equipped", booster4Equipped + "");

        saveIfNotOwned("PlayerBooster5Equipped", booster5Equipped + "");

        saveIfNotOwned("PlayerBooster6Equipped", booster6Equipped + "");

        saveIfNotOwned("PlayerBooster7Equipped", booster7Equipped + "");

        saveIfNotOwned("PlayerBooster8Equipped", booster8Equipped + "");
        saveIfNotOwned("PlayerBooster9Equipped", booster9Equipped + "");
        saveIfNotOwned("PlayerBooster10Equipped", booster10Equipped + "");

        saveIfNotOwned("PlayerBooster1Purchased", booster1Purchased + "");
        saveIfNotOwned("PlayerBooster2Purchased", booster2Purchased + "");
        saveIfNotOwned("PlayerBooster3Purchased", booster3Purchased + "");
        saveIfNotOwned("PlayerBooster4Purchased", booster4Purchased + "");
        saveIfNotOwned("PlayerBooster5Purchased", booster5Purchased + "");
        saveIfNotOwned("PlayerBooster6Purchased", booster6Purchased + "");
        saveIfNotOwned("PlayerBooster7Purchased", booster7Purchased + "");
        saveIfNotOwned("PlayerBooster8Purchased", booster8Purchased + "");
        saveIfNotOwned("PlayerBooster9Purchased", booster9Purchased + "");
        saveIfNotOwned("PlayerBooster10Purchased", booster10Purchased + "");

        saveIfNotOwned("MagnetCount", magnetCount + "");

        saveIfNotOwned("AirstrikeCount", airstrikeCount + "");

        saveIfNotOwned("ShieldCount", shieldCount + "");

        saveIfNotOwned("DroneCount", droneCount + "");

        saveIfNotOwned("LaserCount", laserCount + "");

        saveIfNotOwned("currentSkin", PlayerProfile.getCurrentSkin() + "");
        // The coin value written comes from PlayerWallet.getBalance(1), the same call
        // loadSavedData uses as its default.
        saveIfNotOwned("CoinsCollected", PlayerWallet.getBalance(1) + "");

    }


    /**
     * Routes the 13 skin owned flags through saveIfNotOwnedUnlessFlag with the flag set to true,
     * which that helper treats as a reason to skip the write.
     */
    public static void saveOwnedSkins() {
        saveIfNotOwnedUnlessFlag("PlayerSkin1Purchased", skin1Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin2Purchased", skin2Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin3Purchased", skin3Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin4Purchased", skin4Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin5Purchased", skin5Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin6Purchased", skin6Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin7Purchased", skin7Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin8Purchased", skin8Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin9Purchased", skin9Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin10Purchased", skin10Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin11Purchased", skin11Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin12Purchased", skin12Purchased + "", true);
        saveIfNotOwnedUnlessFlag("PlayerSkin13Purchased", skin13Purchased + "", true);
    }

    /**
     * Sets the owned flag for skins 1 to 13 in memory only; other numbers are ignored, and nothing
     * reaches Storage until a later save.
     */
    public static void unlockSkin(int skinNumber) {
        switch (skinNumber) {
            case 1:
                skin1Purchased = true;
                break;
            case 2:
                skin2Purchased = true;
                break;
            case 3:
                skin3Purchased = true;
                break;
            case 4:
                skin4Purchased = true;
                break;
            case 5:
                skin5Purchased = true;
                break;
            case 6:
                skin6Purchased = true;
                break;
            case 7:
                skin7Purchased = true;
                break;
            case 8:
                skin8Purchased = true;
                break;
            case 9:
                skin9Purchased = true;
                break;
            case 10:
                skin10Purchased = true;
                break;
            case 11:
                skin11Purchased = true;
                break;
            case 12:
                skin12Purchased = true;
                break;
            case 13:
                skin13Purchased = true;
                break;
        }
    }


    /**
     * Writes the pair only when the key has not been passed to markPurchased since the list was
     * last cleared or replaced.
     */
    public static void saveIfNotOwned(String key, String value) {

        if (!purchasedKeys.contains(key)) {
            Storage.save(key, value);
        }


    }

    /**
     * Writes only when the key is unmarked and flag is false; a true flag suppresses the write
     * even for an unmarked key.
     */
    public static void saveIfNotOwnedUnlessFlag(String key, String value, boolean flag) {

        if (!purchasedKeys.contains(key)) {
            if (!flag) {
                Storage.save(key, value);
            }
        }
    }

    /**
     * The key must match the exact string the save methods pass, such as PlayerSkin3Purchased, for
     * the write to be skipped.
     */
    public static void markPurchased(String key) {
        purchasedKeys.add(key);
    }

    /**
     * Maps a one-based booster number to its JSON field name; numbers 1 to 5 and 6 to 10 give the
     * same five names in the same order, and any other number, including 0, gives airstrike.
     */
    public static String getBoosterName(int i) {
        switch (i) {
            case 1:
                return "airstrike";
            case 2:
                return "magnet";
            case 3:
                return "shield";
            case 4:
                return "laser";
            case 5:
                return "drone";
            case 6:
                return "airstrike";
            case 7:
                return "magnet";
            case 8:
                return "shield";
            case 9:
                return "laser";
            case 10:
                return "drone";
            default:
                return "airstrike";
        }
    }


}
