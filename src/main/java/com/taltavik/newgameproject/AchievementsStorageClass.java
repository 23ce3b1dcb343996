/*
 * Keeps the melee-kill count in memory and in Storage. init must run before onMeleeKill, or the
 * count starts at 0 and overwrites the saved value.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * Progress counters of achievements, kept in Storage: the number of enemies the player has
 * killed by ramming them (melee kills).
 */
public class AchievementsStorageClass {

    public static final String MELEE_KILLS_KEY = "achievementMeleeKills";
    public static int meleeKills;

    public static void init() {
        // The count is stored as a string; a missing key reads as "0".
        meleeKills = Integer.parseInt(Storage.getString(MELEE_KILLS_KEY, "0"));
    }

    public static void onMeleeKill() {
        meleeKills++;
        // Every kill is written to Storage right away.
        Storage.putString(MELEE_KILLS_KEY, "" + meleeKills);
    }
}
