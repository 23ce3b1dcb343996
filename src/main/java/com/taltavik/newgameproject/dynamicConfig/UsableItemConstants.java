/*
 * Builds the starting item tables for the bag: seven item keys, each with amount "0" and capacity
 * "20". Values are strings that callers parse, and every call returns a new map, so separate
 * callers never share one.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.DictionaryKeyValue;

public class UsableItemConstants {

    public static DictionaryKeyValue<String, String> createDefaultAmounts() {
        DictionaryKeyValue<String, String> amounts = new DictionaryKeyValue<>();
        amounts.put("airstrike", "0");
        amounts.put("laser", "0");
        amounts.put("magnet", "0");
        amounts.put("shield", "0");
        amounts.put("drone", "0");
        amounts.put("health", "0");
        amounts.put("spawner", "0");
        return amounts;
    }

    public static DictionaryKeyValue<String, String> createDefaultCapacities() {
        DictionaryKeyValue<String, String> capacities = new DictionaryKeyValue<>();
        capacities.put("airstrike", "20");
        capacities.put("laser", "20");
        capacities.put("magnet", "20");
        capacities.put("shield", "20");
        capacities.put("drone", "20");
        capacities.put("health", "20");
        capacities.put("spawner", "20");
        return capacities;
    }

}
