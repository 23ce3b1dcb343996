/*
 * Builds the item catalogue in memory from a JSON document. Every other shop class goes through
 * these static methods to look items up and to buy, give, equip and query them. initialize parses
 * the file, or passes null when the file is missing, into readCatalogue. readCatalogue rebuilds
 * the id lists, the group lists and the id-to-Information map from scratch. loadInformation must
 * run after it to restore saved state, and most lookups assume both have run. A purchase goes from
 * the item's purchase state through wallet or billing payment into the item's own purchase,
 * updateInfo and save, and ItemBuilder.markChanged then queues a button refresh.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * The item catalogue read by the shop, the guns and the HUD. It is read from
 * jsonFiles/storeItems.json: one object per shop list (the list names StoreConstants.itemLists
 * uses), each holding its items by id with a "type":
 * 0 character, 1 primary gun, 7 pistol, 8 melee, 2 gold pack, 3 cash pack, 4 consumable,
 * 5/13/14 combo pack, 6 daily pack, 9 gadget.
 */
public class InformationCenter {

    public static final String CATALOGUE_PATH = "jsonFiles/storeItems.json";

    /**
     * Built up in a local map and assigned only at the end of readCatalogue, so another thread
     * sees either the previous map or the complete new one; volatile makes that assignment visible
     * to it.
     */
    public static volatile DictionaryKeyValue<String, Information> informationById;
    /** Every id in catalogue order. */
    public static ArrayList<String> itemIds;
    /** Character ids. */
    public static ArrayList<String> itemNames;
    /** Gun and melee ids. */
    public static ArrayList<String> cachedItemNames;
    /** Shop list name to the ids in it, in catalogue order. */
    public static DictionaryKeyValue<String, ArrayList<String>> groups;

    public static void initialize() {
        JsonValue root = null;
        // Gdx.files is null when no libGDX backend is running; both that case and a missing file
        // leave root null, which readCatalogue turns into an empty catalogue.
        if (Gdx.files != null && Gdx.files.internal(CATALOGUE_PATH).exists()) {
            root = new JsonReader().parse(Gdx.files.internal(CATALOGUE_PATH));
        }
        readCatalogue(root);
    }

    /**
     * Walks a two-level JSON tree: each child of root is a shop list and each of its children is
     * an item named by its id. Every item is created by type, reads its own fields plus its nested
     * "ItemInfo" object, and is filed in the map, in itemIds and in its group's list. Types 0 and
     * 1/7/8 also go into itemNames or cachedItemNames. Calling this again discards every earlier
     * list.
     */
    public static void readCatalogue(JsonValue root) {
        DictionaryKeyValue<String, Information> items = new DictionaryKeyValue<>();
        itemIds = new ArrayList<>();
        itemNames = new ArrayList<>();
        cachedItemNames = new ArrayList<>();
        groups = new DictionaryKeyValue<>();
        // The gold and cash pack lists are emptied before items are read, so a second read starts
        // from empty pack lists.
        CreditPacks.goldPacks.clear();
        CreditPacks.cashPacks.clear();

        for (JsonValue group = root == null ? null : root.child; group != null; group = group.next) {
            ArrayList<String> ids = new ArrayList<>();
            for (JsonValue entry = group.child; entry != null; entry = entry.next) {
                // JsonValue.getInt throws when an entry has no "type". An id that appears in two
                // lists is replaced in the map by the later entry but is added to itemIds twice.
                Information information = createInformation(entry.name, entry.getInt("type"), entry);
                // entry.get returns null when the entry has no "ItemInfo" object, and readJson
                // then receives that null.
                information.readJson(entry, information.itemType, entry.get("ItemInfo"));
                items.put(entry.name, information);
                itemIds.add(entry.name);
                ids.add(entry.name);
                if (information.itemType == 0) {
                    itemNames.add(entry.name);
                } else if (information.itemType == 1 || information.itemType == 7 || information.itemType == 8) {
                    cachedItemNames.add(entry.name);
                }
            }
            groups.put(group.name, ids);
        }
        informationById = items;
    }

    /**
     * Picks the Information subclass from the type number; only combo and daily packs are given
     * the raw JSON in their constructor. For example, type 13 yields a ComboPack, while an
     * unlisted type such as 10 falls back to a plain Information.
     */
    public static Information createInformation(String itemId, int itemType, JsonValue json) {
        switch (itemType) {
            case 0:
                return new CharacterItems(itemId, itemType);
            case 1:
            case 7:
            case 8:
                return new GunAndMeleeItems(itemId, itemType);
            case 2:
            case 3:
                return new CreditPacks(itemId, itemType);
            case 4:
                return new ConsumableItems(itemId, itemType);
            case 5:
            case 13:
            case 14:
                return new ComboPack(itemId, itemType, json);
            case 6:
                return new DailyPackInformation(itemId, itemType, json);
            case 9:
                return new Gadgets(itemId, itemType);
            default:
                return new Information(itemId, itemType);
        }
    }

    /** Restores what the player owns, equipped and upgraded, then each item's own saved state. */
    public static void loadInformation() {
        // Goes through itemIds rather than the map, so state is restored in catalogue order and an
        // id listed twice is loaded twice. load always runs before onLoad for each item. Must run
        // after readCatalogue.
        for (int i = 0; i < itemIds.size(); i++) {
            Information information = informationById.get(itemIds.get(i));
            information.load();
            information.onLoad();
        }
    }

    public static Information getInformation(String itemId) {
        // Tolerates both an unread catalogue and a null id. The one-line getters further down
        // dereference its result directly, so they expect a known id.
        return informationById == null || itemId == null ? null : informationById.get(itemId);
    }

    public static boolean containsItem(String itemId) {
        return getInformation(itemId) != null;
    }

    /**
     * Buys an item: the option and currency are checked through the item's purchase state; when
     * it can be paid, the wallet is charged and the item applies the purchase. Returns the state.
     */
    public static int buyItem(String itemId, int option, int currencyType, int quantity) {
        Information information = getInformation(itemId);
        if (information == null) {
            return -1;
        }
        // In this method states 1, 2, 3 and 5 are payable and 11 means already paid through
        // billing; any other state is returned as it is, with nothing charged or applied.
        int state = information.getPurchaseState(option, currencyType, information.itemType);
        // Money (currency 2) is paid through billing, not from the wallet: what billing refuses is
        // not bought.
        if (currencyType == 2 && state >= 1 && state <= 5) {
            // When billing refuses, the payable state is returned unchanged and nothing is charged
            // or applied.
            if (!IAPManager.purchase(itemId)) {
                return state;
            }
            // Moving to state 11 skips the wallet charge below, because billing has already taken
            // the money.
            state = 11;
        }
        if (state == 1 || state == 2 || state == 3 || state == 5 || state == 11) {
            // The price is read again for each unit after the previous unit's purchase, so each
            // charge follows any price change that purchase made. For example, quantity 3 at state
            // 2 spends three times and calls purchase three times.
            for (int i = 0; i < quantity; i++) {
                float price = information.getPrice(option, currencyType);
                // A price of zero or less charges nothing; the cast truncates, so a price of 9.9
                // spends 9.
                if (state != 11 && price > 0) {
                    PlayerWallet.spend((int) price, currencyType);
                }
                // Only state 1 can start a timed build. When it does, the unit is paid here, but
                // purchase is applied later by ItemBuilder when the build finishes.
                if (state == 1 && ItemBuilder.startBuild(information, option)) {
                    continue;
                }
                information.purchase(option);
            }
            // updateInfo, save and markChanged run once after all units, even when every unit went
            // into a build.
            information.updateInfo(option, itemId);
            information.save();
            ItemBuilder.markChanged(itemId);
        }
        return state;
    }

    /** Applies an option without payment (a reward). */
    public static void giveItem(String itemId, int option) {
        // Same closing steps as buyItem, with no state check and no payment; ItemBuilder uses this
        // to apply finished builds.
        Information information = getInformation(itemId);
        information.purchase(option);
        information.updateInfo(option, itemId);
        information.save();
        ItemBuilder.markChanged(itemId);
    }

    public static int getPurchaseState(String itemId, int option, int currencyType) {
        Information information = getInformation(itemId);
        return information == null ? -1 : information.getPurchaseState(option, currencyType, information.itemType);
    }

    /** Gives the item (as a pack content or reward does) and puts it on. */
    public static void equipItem(String itemId) {
        // onBought runs before selectItem, so the item has been given before equip and save run.
        Information information = getInformation(itemId);
        information.onBought();
        selectItem(itemId);
    }

    public static void selectItem(String itemId) {
        Information information = getInformation(itemId);
        if (information != null) {
            information.equip();
            information.save();
        }
    }

    public static void deselectItem(String itemId) {
        Information information = getInformation(itemId);
        if (information != null) {
            information.unequip();
            information.save();
        }
    }

    public static boolean isAvailable(String itemId) {
        Information information = getInformation(itemId);
        // An unknown id counts as unavailable; otherwise the item's isPurchased flag decides.
        return information != null && information.isPurchased;
    }

    public static boolean isHidden(String itemId) {
        Information information = getInformation(itemId);
        // An unknown id counts as hidden.
        return information == null || information.hidden;
    }

    public static boolean isMaxed(String itemId) {
        return getInformation(itemId).isMaxed();
    }

    /** True when no more can be bought because the stock is full. */
    public static boolean isClaimable(String itemId) {
        return getInformation(itemId).isStockFull();
    }

    public static boolean isCreditType(int itemType) {
        return itemType == 2 || itemType == 3;
    }

    public static int getType(String itemId) {
        Information information = getInformation(itemId);
        // -1 marks an id that is not in the catalogue.
        return information == null ? -1 : information.itemType;
    }

    public static int getItemType(String itemId) {
        return getType(itemId);
    }

    public static float getPrice(String itemId, int option, int currencyType) {
        Information information = getInformation(itemId);
        // -1 marks an unknown id, so it can be told apart from a real price of zero.
        return information == null ? -1 : information.getPrice(option, currencyType);
    }

    public static String getCurrencySymbol(String itemId) {
        return PlayerWallet.currencySymbol(getInformation(itemId).getCurrencyType());
    }

    public static String getName(String itemId) {
        return getInformation(itemId).displayName;
    }

    public static String getDisplayName(String itemId) {
        return getInformation(itemId).getDisplayName();
    }

    public static String getSubtitle(String itemId) {
        return getInformation(itemId).subtitle;
    }

    public static String getPluralName(String itemId) {
        return getInformation(itemId).pluralName;
    }

    /** The most of the item the player may hold. */
    public static int getValue(String itemId) {
        return getInformation(itemId).maxStock;
    }

    public static float getQuantity(String itemId) {
        return getInformation(itemId).quantity;
    }

    public static int getLevel(String itemId) {
        return getInformation(itemId).appliedLevel;
    }

    /** A stat at the item's current level. */
    public static String getFormattedValue(int stat, String itemId) {
        return getInformation(itemId).getStatValue(stat);
    }

    public static String getItemProperty(int stat, String itemId) {
        return getFormattedValue(stat, itemId);
    }

    /** A stat at the given level. */
    public static String getStringValue(int stat, String itemId, int level) {
        return getInformation(itemId).getValueText(stat, level);
    }

    public static void setPriceMultiplier(String itemId, float multiplier) {
        Information information = getInformation(itemId);
        if (information != null) {
            // The multiplier stays in place until resetProgress sets it back to 1.
            information.priceMultiplier = multiplier;
        }
    }

    public static void setBonus(String itemId, float bonus) {
        Information information = getInformation(itemId);
        if (information != null) {
            information.bonus = bonus;
        }
    }

    /** Drops what a played mode changed: bonuses and price multipliers. */
    public static void resetProgress() {
        // The null check in the loop condition makes this do nothing before the catalogue has been
        // read.
        for (int i = 0; itemIds != null && i < itemIds.size(); i++) {
            Information information = informationById.get(itemIds.get(i));
            // 0 and 1 are the neutral values: no bonus and an unchanged price.
            information.bonus = 0;
            information.priceMultiplier = 1;
        }
    }

    /** Items named in a rank's info are shown in the shop from that rank on. */
    public static void applyRankInfo(DictionaryKeyValue<String, String> rankInfo) {
        // Only the keys are used and their values are ignored; unknown ids are skipped. Nothing is
        // hidden again here, so applying a rank can only reveal items.
        Iterator<String> keys = rankInfo.keys();
        while (keys.hasNext()) {
            Information information = getInformation(keys.next());
            if (information != null) {
                information.hidden = false;
            }
        }
    }

    /** Ids of the items of one type whose level equals the value, in catalogue order. */
    public static ArrayList<String> findByLevel(int itemType, int level) {
        ArrayList<String> found = new ArrayList<>();
        for (int i = 0; itemIds != null && i < itemIds.size(); i++) {
            Information information = informationById.get(itemIds.get(i));
            // The level must match exactly. For example, type 1 with level 3 collects every
            // primary gun whose appliedLevel is 3, and catalogue order decides which one the
            // callers below treat as first and which as second.
            if (information.itemType == itemType && information.appliedLevel == level) {
                found.add(information.itemId);
            }
        }
        return found;
    }

    /** The pistol at this level, or null. */
    public static String findNameByValue(int level) {
        ArrayList<String> found = findByLevel(7, level);
        return found.size() > 0 ? found.get(0) : null;
    }

    /** The first primary gun at this level, or null. */
    public static String findFirstNameByValue(int level) {
        ArrayList<String> found = findByLevel(1, level);
        return found.size() > 0 ? found.get(0) : null;
    }

    /** The second primary gun at this level, or null. */
    public static String findSecondNameByValue(int level) {
        ArrayList<String> found = findByLevel(1, level);
        return found.size() > 1 ? found.get(1) : null;
    }

    /** The melee item at this level, or null. */
    public static String findItemNameByRank(float level) {
        // The float is truncated, so a level of 2.7 looks for melee items at level 2.
        ArrayList<String> found = findByLevel(8, (int) level);
        return found.size() > 0 ? found.get(0) : null;
    }

    /** Daily packs the player has bought and still receives. */
    public static String[] getAvailableDailyPacks() {
        ArrayList<String> packs = new ArrayList<>();
        for (int i = 0; itemIds != null && i < itemIds.size(); i++) {
            Information information = informationById.get(itemIds.get(i));
            // The started flag decides membership; the returned array keeps catalogue order.
            if (information instanceof DailyPackInformation && ((DailyPackInformation) information).started) {
                packs.add(information.itemId);
            }
        }
        String[] ids = new String[packs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = packs.get(i);
        }
        return ids;
    }

    public static String getDailyPackDetails(String packId) {
        // packId must name a daily pack, because any other Information fails the cast with a
        // ClassCastException.
        return ((DailyPackInformation) getInformation(packId)).getRewardLabel();
    }

    /** Time left until the pack's next reward. */
    public static String getCurrentTime(String packId) {
        return Time.formatMillis(((DailyPackInformation) getInformation(packId)).lastClaimTime);
    }

    public static void claimDailyPack(String packId) {
        DailyPackInformation information = (DailyPackInformation) getInformation(packId);
        // Claiming when no reward is ready does nothing.
        if (information.rewardAvailable) {
            information.claimReward();
        }
    }

    /** A daily pack already bought is no longer offered among the deals. */
    public static void removeClaimedDailyPacks(com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager manager) {
        // Each daily pack that has been started has its button removed, matched by the pack id.
        String[] packs = getAvailableDailyPacks();
        for (int i = 0; i < packs.length; i++) {
            manager.removeButton(packs[i]);
        }
    }
}
