/*
 * Counts consecutive wins and losses in static state, and turns them into a signed meter once
 * LevelInfo.getMaxLevelIndex reaches Game.startDynamicDifficultyLevel. When a streak meets its
 * threshold, the meter moves one step and that streak restarts; a change of direction first snaps
 * the meter to zero. getEnemyHpScale and getPlayerHpScale read the meter with opposite signs, so a
 * run of wins raises the enemy scale and lowers the player's.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;

public class DynamicDifficulty {

    /**
     * Streaks keep counting even while difficulty is locked; only the meter waits for the unlock.
     */
    public static float winStreak = 0;
    public static float loseStreak = 0;
    public static float playerHpMultiplier = 1f;
    public static float enemyHpMultiplier = 1f;
    public static float meterCount = 0;
    public static int winStreakThreshold = 0;
    public static int loseStreakThreshold = 0;

    public static float getEnemyHpScale() {
        return meterCount * enemyHpMultiplier;
    }

    public static float getPlayerHpScale() {
        return -meterCount * playerHpMultiplier;
    }

    public static void reset() {
        meterCount = 0;
        loseStreak = 0;
        winStreak = 0;
    }


    public static boolean isDifficultyUnlocked() {
        return LevelInfo.getMaxLevelIndex() >= Game.startDynamicDifficultyLevel;
    }

    public static void onLose() {
        resetWinStreak();
        loseStreak++;
        // This fires when loseStreak reaches loseStreakThreshold, and with the default threshold
        // of 0 every loss qualifies. Example: threshold 2, meter 3. The first loss gives streak 1
        // (2 - 1 = 1, no change). The second gives streak 2, so the meter snaps to 0 and then
        // drops to -1.
        if (isDifficultyUnlocked() && (loseStreakThreshold - loseStreak < 1)) {
            if (meterCount > 0)
                meterCount = 0;
            resetLoseStreak();
            meterCount--;
        }
    }

    public static void onWin() {
        resetLoseStreak();
        winStreak++;
        // The mirror of onLose: with threshold 0 every unlocked win moves the meter up, and a
        // negative meter first snaps to 0.
        if (isDifficultyUnlocked() && (winStreakThreshold - winStreak < 1)) {
            if (meterCount < 0)
                meterCount = 0;
            resetWinStreak();
            meterCount++;
        }

    }

    public static void resetLoseStreak() {
        loseStreak = 0;
    }

    public static void resetWinStreak() {
        winStreak = 0;
    }

    public static void showDebugInfo() {
        DebugScreenDisplay.clearEntries();
        DebugScreenDisplay.addEntry("WinStreak", winStreak);
        DebugScreenDisplay.addEntry("LoseStreak", loseStreak);
        DebugScreenDisplay.addEntry("N-WinStreak", winStreakThreshold);
        DebugScreenDisplay.addEntry("N-LoseStreak", loseStreakThreshold);
        DebugScreenDisplay.addEntry("MeterCount", meterCount);
        DebugScreenDisplay.addEntry("PlayerHpMultiplier", playerHpMultiplier);
        DebugScreenDisplay.addEntry("enemyHpMultiplier", enemyHpMultiplier);

    }
}
