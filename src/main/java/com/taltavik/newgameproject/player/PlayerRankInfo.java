/*
 * Holds two static tables of string-to-string maps, keyed by rank. init must run before either
 * getter, because both read the tables directly.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Per-rank information and the rewards given on reaching a rank, keyed by rank number. init
 * builds empty tables; a rank with no entry has no rewards.
 */
public class PlayerRankInfo {

    public static DictionaryKeyValue<Integer, DictionaryKeyValue<String, String>> rankInfo;
    public static DictionaryKeyValue<Integer, DictionaryKeyValue<String, String>> rankRewards;

    public static void init() {
        rankInfo = new DictionaryKeyValue<>();
        rankRewards = new DictionaryKeyValue<>();
    }

    public static DictionaryKeyValue<String, String> getRankInfo(int rank) {
        DictionaryKeyValue<String, String> info = rankInfo.get(rank);
        // A missing rank gets a fresh empty map rather than null; entries added to that map are
        // not kept in the table.
        return info != null ? info : new DictionaryKeyValue<String, String>();
    }

    public static DictionaryKeyValue<String, String> getRewards(int rank) {
        DictionaryKeyValue<String, String> rewards = rankRewards.get(rank);
        return rewards != null ? rewards : new DictionaryKeyValue<String, String>();
    }
}
