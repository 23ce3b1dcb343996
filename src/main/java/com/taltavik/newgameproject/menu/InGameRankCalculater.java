/*
 * Pure arithmetic that turns a survival wave number into a rank index, a rank name and a reward.
 */
package com.taltavik.newgameproject.menu;

/**
 * The survival rank: one rank for every WAVES_PER_RANK waves reached, up to the last of RANK_NAMES,
 * and the reward paid for the waves reached.
 */
public class InGameRankCalculater {
    public static final int WAVES_PER_RANK = 5;
    public static final int REWARD_PER_WAVE = 10;
    public static final String[] RANK_NAMES = {"RECRUIT", "PRIVATE", "CORPORAL", "SERGEANT", "LIEUTENANT", "CAPTAIN", "MAJOR", "COLONEL", "GENERAL"};

    public static int getRank(int wave) {
        // Integer division, then clamping. Wave 12 gives 12/5 = 2 (CORPORAL); wave 60 gives 12,
        // clamped to 8 (GENERAL); negative waves clamp to 0.
        return Math.max(0, Math.min(RANK_NAMES.length - 1, wave / WAVES_PER_RANK));
    }

    public static String getRankName(int rank) {
        // Out-of-range ranks are clamped, so the array lookup never goes past either end.
        return RANK_NAMES[Math.max(0, Math.min(RANK_NAMES.length - 1, rank))];
    }

    public static int getReward(int wave) {
        // Negative waves pay 0; for example, wave 7 pays 70.
        return Math.max(0, wave) * REWARD_PER_WAVE;
    }
}
