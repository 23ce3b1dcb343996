/*
 * Keeps the player's item counts and per-item capacities as two static string maps, keyed by item
 * name. Numbers are stored as text and parsed on each read. initialize must run before any other
 * method, because both maps stay null until then. save writes only the amounts, each under "BAG_"
 * plus its key.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.debug.GameError;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class PlayerBagPack {

    public static DictionaryKeyValue<String, String> amounts;
    public static DictionaryKeyValue<String, String> capacities;

    public static void initialize() {
        // Each call builds new default maps, so re-initializing replaces all current amounts with
        // zeros.
        amounts = UsableItemConstants.createDefaultAmounts();
        capacities = UsableItemConstants.createDefaultCapacities();
    }

    public static void save() {
        // Capacities are not saved, so they always come back from the defaults in initialize.
        for (Object key : amounts.keys())
            Storage.save("BAG_" + key, amounts.get((String) key));
    }

    public static void checkItemExists(String item) {
        if (amounts.get(item) == null)
            GameError.reportError("Item Does not exist !! " + item, 0);
    }

    public static int getAmount(String item) {
        checkItemExists(item);
        return Integer.parseInt(amounts.get(item));
    }

    public static int getCapacity(String item) {
        return Integer.parseInt(capacities.get(item));
    }

    // Fills the bag up to its capacity and returns the amount minus the free space the bag had.
    public static int addItem(String item, int amount) {
        checkItemExists(item);
        // At 9999 or more the amount is clamped to 9999, and the whole amount is handed back with
        // nothing added.
        if (getAmount(item) >= 9999) {
            amounts.put(item, "9999");
            return amount;
        }
        int bagItems = Integer.parseInt(amounts.get(item));
        int bagCapacity = getCapacity(item);
        // availableCapacity is taken before the add; for example capacity 20 holding 15 gives 5.
        int availableCapacity = bagCapacity - bagItems;
        bagItems += amount;
        // Continuing the example, adding 8 makes 23, which is cut to 20, and 8 - 5 = 3 is
        // returned. Adding 3 stores 18 and returns 3 - 5 = -2.
        if (bagItems >= bagCapacity)
            bagItems = bagCapacity;
        amounts.put(item, bagItems + "");
        return amount - availableCapacity;
    }

}
