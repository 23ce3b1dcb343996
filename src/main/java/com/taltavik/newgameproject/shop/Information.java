/*
 * Holds one shop item's catalogue data and the player's stake in it. readJson fills the names,
 * prices and per-stat tables and resets upgradeLevels, so it must run before load, which restores
 * ownership, stock and levels from Storage; onLoad then restores the equipped state. getCost picks
 * the price for an option, getPrice scales it, getPurchaseState checks it against PlayerWallet,
 * and purchase applies the result. save writes the same pipe-separated record that load reads.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

/**
 * One item of the shop catalogue: its prices, stats per level, stock and what the player owns of
 * it. Options passed to the purchase methods: 101 buys (unlocks) the item, 100 buys it or, once
 * owned, restocks it, and 0..n upgrade that stat. Currency types are PlayerWallet's (0, 1, 2).
 *
 * Purchase states: 1 upgrade affordable, 2 restock affordable, 3 buy affordable, 4 too few coins,
 * 5 repurchase, 6 stock full, 8 not owned yet, 9 blocked, 10 already owned, 11 free, 12 no upgrade
 * left, 15 no price set.
 */
public class Information {

    public String itemId;
    public int itemType;
    public String displayName;
    public String subtitle;
    public String pluralName;

    /** Owned (or always available, for items that are only ever restocked). */
    public boolean isPurchased;
    public boolean isEquipped;
    public boolean allowsRepurchase;
    public boolean hasPreview;
    public boolean isSpecialPack;
    public boolean hidden;

    public Cost purchaseCost = new Cost("0,0,0");
    public Cost restockCost = new Cost("0,0,0");
    /** upgradeCosts[stat][level] is the price of reaching that level of the stat. */
    public Cost[][] upgradeCosts = new Cost[0][];
    public int[] upgradeLevels = new int[0];
    /** statValues[stat][level] */
    public String[][] statValues = new String[0][];

    /**
     * 0 means no stock limit, and isStockFull is then never true.
     */
    public int maxStock;
    public int quantity;
    /**
     * boughtLevel is the level paid for; appliedLevel copies it when the item is bought, upgraded,
     * or loaded while owned.
     */
    public int boughtLevel;
    public int appliedLevel;
    public float weight;
    /**
     * Scales every price that getPrice returns; it starts at 1, and readJson leaves it unchanged.
     */
    public float priceMultiplier = 1;
    public float bonus;
    /** Seconds an upgrade takes to build; 0 upgrades at once. */
    public int buildTime;
    /** For a side pack: the event that offers it (see SidePacksManager). */
    public String event;

    public Information(String itemId, int itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
        // Until readJson runs, all three names fall back to the id, and the plural adds an s.
        displayName = itemId;
        subtitle = itemId;
        pluralName = itemId + "s";
    }

    public void markAvailable() {
        isPurchased = true;
    }

    /**
     * Reads the catalogue entry: "name", "subtitle", "plural", "cost", "restockCost" ("gold,cash,usd"),
     * "maxStock", "level", "repurchase", "hidden", "buildTime", "event", and from its ItemInfo "stats" (per stat, a value
     * per level) and "upgradeCosts" (per stat, a cost per level).
     */
    public void readJson(JsonValue json, int itemType, JsonValue itemInfo) {
        displayName = json.getString("name", itemId);
        subtitle = json.getString("subtitle", displayName);
        pluralName = json.getString("plural", displayName + "s");
        purchaseCost = new Cost(json.getString("cost", "0,0,0"));
        restockCost = new Cost(json.getString("restockCost", "0,0,0"));
        maxStock = json.getInt("maxStock", 0);
        // An entry without a level starts at level 1.
        boughtLevel = json.getInt("level", 1);
        allowsRepurchase = json.getBoolean("repurchase", false);
        hidden = json.getBoolean("hidden", false);
        buildTime = json.getInt("buildTime", 0);
        event = json.getString("event", null);

        JsonValue stats = itemInfo == null ? null : itemInfo.get("stats");
        if (stats != null) {
            statValues = new String[stats.size][];
            for (int i = 0; i < stats.size; i++) {
                statValues[i] = stats.get(i).asStringArray();
            }
        }
        JsonValue costs = itemInfo == null ? null : itemInfo.get("upgradeCosts");
        if (costs != null) {
            upgradeCosts = new Cost[costs.size][];
            for (int i = 0; i < costs.size; i++) {
                String[] levelCosts = costs.get(i).asStringArray();
                upgradeCosts[i] = new Cost[levelCosts.length];
                for (int j = 0; j < levelCosts.length; j++) {
                    upgradeCosts[i][j] = new Cost(levelCosts[j]);
                }
            }
        }
        // Resized to the larger table and so reset to zeros: with 2 stat rows and 3 cost rows it
        // has 3 entries. Saved levels are applied by load, which must therefore come after this.
        upgradeLevels = new int[Math.max(statValues.length, upgradeCosts.length)];
    }

    /** The cost that the option asks for: buying, restocking or upgrading one stat. */
    public Cost getCost(int option) {
        // 101 always means buying, and 100 means buying until the item is owned; only after that
        // does 100 mean a restock.
        if (option == 101 || (option == 100 && !isPurchased)) {
            return purchaseCost;
        }
        if (option == 100) {
            // A repurchasable item is bought again at its full price instead of being restocked.
            return allowsRepurchase ? purchaseCost : restockCost;
        }
        if (canUpgrade(option)) {
            // The price of the next level: at level 0 this is upgradeCosts[option][1], so getCost
            // never returns index 0 of a row.
            return upgradeCosts[option][upgradeLevels[option] + 1];
        }
        // Any other option, including a stat at its last level, has no cost; getPrice turns that
        // into -1.
        return null;
    }

    public float getPrice(int option, int currencyType) {
        Cost cost = getCost(option);
        if (cost == null) {
            return -1;
        }
        // If the cost's value for that currency is 200, a priceMultiplier of 1.5 gives 300.
        return cost.valueAt(currencyType) * priceMultiplier;
    }

    public int getPurchaseState(int option, int currencyType, int itemType) {
        // The checks run in order and the first match wins: an owned item reports 10 before its
        // price is looked at, and an empty purchase cost reports 15 before the free check.
        if (option == 101 || (option == 100 && !isPurchased)) {
            if (isPurchased) {
                return 10;
            }
            if (purchaseCost.isEmpty()) {
                return 15;
            }
            if (purchaseCost.isFreeAt(currencyType)) {
                return 11;
            }
            return PlayerWallet.canAfford(getPrice(option, currencyType), currencyType) ? 3 : 4;
        }
        if (option == 100) {
            // Repurchase ignores stock and checks only whether the player can afford it.
            if (allowsRepurchase) {
                return PlayerWallet.canAfford(getPrice(option, currencyType), currencyType) ? 5 : 4;
            }
            // With no restock price, restocking is not offered and the item reports as already
            // owned (10).
            if (restockCost.isEmpty()) {
                return 10;
            }
            if (isStockFull()) {
                return 6;
            }
            return PlayerWallet.canAfford(getPrice(option, currencyType), currencyType) ? 2 : 4;
        }
        // Upgrade options: an item that is not owned reports 8, whatever its stat levels.
        if (!isPurchased) {
            return 8;
        }
        if (canUpgrade(option)) {
            return PlayerWallet.canAfford(getPrice(option, currencyType), currencyType) ? 1 : 4;
        }
        // Also reached for a stat index out of range, since canUpgrade is false there.
        return 12;
    }

    /** Applies a paid option: 101/100 buy or restock (onBought), 0..n raise that stat a level. */
    public void purchase(int option) {
        // Both buy options mark the item owned and run onBought, so a subclass that overrides
        // onBought changes what a purchase gives.
        if (option == 100 || option == 101) {
            markAvailable();
            onBought();
        } else {
            // An upgrade raises the stat and the item level together: from stat level 0 and
            // boughtLevel 1, upgrading stat 0 gives 1 and 2.
            upgradeLevels[option]++;
            boughtLevel++;
            appliedLevel = boughtLevel;
        }
    }

    /** The default purchase effect: the item is owned, at its level, with a full stock. */
    public void onBought() {
        markAvailable();
        appliedLevel = boughtLevel;
        // Buying or restocking refills the stock to maxStock; with maxStock 0 the quantity becomes
        // 0.
        quantity = maxStock;
    }

    public void onRestore() {
        markAvailable();
    }

    /** After a purchase: derived values follow the new level. */
    public void updateInfo(int option, String name) {
        if (isPurchased) {
            appliedLevel = boughtLevel;
        }
    }

    /** A purchase made in play: the item's buttons and counts are refreshed on the next update. */
    public void updateInGame() {
        ItemBuilder.markChanged(itemId);
    }

    public void equip() {
        isEquipped = true;
    }

    public void unequip() {
        isEquipped = false;
    }

    public ArrayList<String> getItemIdList() {
        return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean canUpgrade(int stat) {
        // A stat can be upgraded while its cost row has a next entry: a row of 3 costs allows
        // levels 0 to 2, so upgrading stops at level 2. Negative or out-of-range stats return
        // false instead of throwing.
        return stat >= 0 && stat < upgradeCosts.length && upgradeLevels[stat] + 1 < upgradeCosts[stat].length;
    }

    public boolean isMaxed() {
        for (int i = 0; i < upgradeCosts.length; i++) {
            if (canUpgrade(i)) {
                return false;
            }
        }
        // Maxed means no stat can be raised and restocking has nothing to add, because the stock
        // is full or there is no stock limit.
        return isStockFull() || maxStock == 0;
    }

    public boolean isStockFull() {
        return maxStock > 0 && quantity >= maxStock;
    }

    /** The value of a stat at a level; the last level stands for any level above it. */
    public String getValueText(int stat, int level) {
        if (stat < 0 || stat >= statValues.length || statValues[stat].length == 0) {
            return "0";
        }
        // Levels past the table are clamped: with 3 values, level 5 reads index 2. A missing stat
        // or an empty row reads "0".
        return statValues[stat][Math.min(level, statValues[stat].length - 1)];
    }

    public String getStatValue(int stat) {
        // A stat with no level slot is read at level 0.
        return getValueText(stat, stat < upgradeLevels.length ? upgradeLevels[stat] : 0);
    }

    public float getMaxStatValue(int stat) {
        float max = 0;
        for (int level = 0; stat >= 0 && stat < statValues.length && level < statValues[stat].length; level++) {
            // Every level's value must parse as a float. max starts at 0, so a stat whose values
            // are all negative reports 0.
            max = Math.max(max, Float.parseFloat(getValueText(stat, level)));
        }
        return max;
    }

    public boolean isStatShown(int stat) {
        return stat >= 0 && stat < statValues.length;
    }

    public int getStatMultiplier(int stat) {
        return 1;
    }

    public int computeWeight() {
        // The cast truncates toward zero: a weight of 2.9 gives 2.
        return (int) weight;
    }

    /** The currency type the item is priced in: the first one with a price above zero. */
    public int getCurrencyType() {
        // An owned item is priced by its restock cost, otherwise by its purchase cost; if every
        // value is zero or below, currency 0 is returned.
        Cost cost = isPurchased ? restockCost : purchaseCost;
        for (int i = 0; i < cost.values.length; i++) {
            if (cost.valueAt(i) > 0) {
                return i;
            }
        }
        return 0;
    }

    /** Stored as "purchased|equipped|quantity|upgradeLevel,upgradeLevel,...". */
    public void save() {
        // A fifth field, boughtLevel, follows the levels; an item with no stats leaves the level
        // field empty, as in "true|false|3||1".
        String levels = "";
        for (int i = 0; i < upgradeLevels.length; i++) {
            levels += (i > 0 ? "," : "") + upgradeLevels[i];
        }
        Storage.putString("ShopItem_" + itemId, isPurchased + "|" + isEquipped + "|" + quantity + "|" + levels + "|" + boughtLevel);
    }

    public void load() {
        String saved = Storage.getString("ShopItem_" + itemId, null);
        if (saved == null) {
            return;
        }
        String[] parts = Utility.splitByRegex(saved, "\\|");
        // Only a stored true is applied; a stored false leaves isPurchased as it was, so an item
        // that is already available stays available.
        if (Boolean.parseBoolean(parts[0])) {
            markAvailable();
        }
        // The record needs at least three fields, or indexing parts[2] throws.
        quantity = Integer.parseInt(parts[2]);
        if (parts.length > 3 && !parts[3].equals("")) {
            String[] levels = Utility.splitByRegex(parts[3], ",");
            // Stops at the shorter list: extra saved levels are dropped, and missing ones keep the
            // 0 that readJson set.
            for (int i = 0; i < levels.length && i < upgradeLevels.length; i++) {
                upgradeLevels[i] = Integer.parseInt(levels[i]);
            }
        }
        // A record without the fifth field keeps the catalogue's level.
        if (parts.length > 4) {
            boughtLevel = Integer.parseInt(parts[4]);
        }
        if (isPurchased) {
            appliedLevel = boughtLevel;
        }
    }

    /** Per-type hook after load; restores the equipped state. */
    public void onLoad() {
        String saved = Storage.getString("ShopItem_" + itemId, null);
        // The equipped field is read here, not in load, so equip is called only when onLoad runs;
        // a stored false does not unequip.
        if (saved != null && Boolean.parseBoolean(Utility.splitByRegex(saved, "\\|")[1])) {
            equip();
        }
    }
}
