/*
 * Keeps per-level play statistics in static fields shared by the whole game: coin score, kills,
 * deaths, combo and shot counts, a level timer and a hit/shot accuracy tracker. Gameplay code
 * feeds it through onEnemyKilled, addCoin, incrementComboCount and AccuracyTracker. reset starts a
 * fresh level by zeroing counters and starting a new timer, while clearLevelData drops the timer.
 * calculateTotalScore turns kills, combo count and the player's health into one end-of-level
 * number, and the send/track methods report currency movement to AnalyticsManager.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.GameMode;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScoreManager {
    /**
     * comboCount and shots are linked: setComboCount(0) also clears shots.
     */
    public static int score, bonusCount, deaths, normalKills, specialKills, comboBreaks,comboCount=0, shots;
    public static Timer levelTimer;
    public static AccuracyTracker accuracy = new AccuracyTracker();
    /**
     * Raised by one on every incrementComboCount; reset and clearLevelData leave it unchanged.
     */
    public  static  int milestone=200;
    public static void finalizeScore() {
        // Going through setComboCount(0) also zeroes shots before the wallet balance of currency
        // type 1 is saved as CoinsCollected.
        ScoreManager.setComboCount(0);
        Storage.save("CoinsCollected", PlayerWallet.getBalance(1) + "");
    }
    public static void addScore(int s) {
        score += s;
    }
    public static void sendCurrencySource(String place, int count, String levelName) {
        try {
            DictionaryKeyValue ob = new DictionaryKeyValue();
            ob.put("place", place);
            ob.put("count", "" + count);
            ob.put("level", levelName);
            ob.put("currency", "Regular");
            // Runs on the caller's thread, unlike trackPurchase; any failure while building or
            // logging is printed and swallowed.
            AnalyticsManager.logEvent("currencySource", ob, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void incrementComboCount(){
        comboCount++;
        milestone++;
    }
    public static void incrementShots(){ shots++; }
    public static int getSpecialKills(){ return specialKills; }
    public static int getComboCount() {
        return comboCount;
    }
    public static int getElapsedTime() {
        // levelTimer is null after clearLevelData until reset builds a new one, so this needs
        // reset first.
        return levelTimer.getElapsedWholeSeconds();
    }
    public static float getNormalKills() {
        return normalKills;
    }
    public static int getDeaths() {
        return deaths;
    }

    public static float getShots() {
        return shots;
    }

    public static int calculateTotalScore() {
        float healthH;
        float numOfKill = getNormalKills();
        // Each normal kill is worth 1000; special kills add nothing to this total.
        int killScore = (int) (numOfKill * 1000);
        int comboScore = getComboCount() * 100;
        Entity player = ViewGameplay.playerManager.getPlayer();
        float h = player.currentHP;
        float m = player.maxHP;
        // Health counts on a 0 to 10 scale: when maxHP is not 10 and no max-HP ability is active,
        // HP is scaled to it, otherwise raw currentHP is used. Example: 3 normal kills, combo 5
        // and 50 of 100 HP give 3000 + 500 + (int)(5 * 10000) = 53500.
        if (m != 10 && !AbilityManager.isActive("increaseMaxHP") && !AbilityManager.isActive("increaseMaxHPAndDamage")){
            healthH=h /m * 10f;
        }
        else {
            healthH = h;
        }
        // totalscore = killScore+comboScore+healthH
        return killScore + comboScore + (int) (healthH * 10000);
    }

    public static void reset() {
        score = 0;
        specialKills = 0;
        normalKills = 0;
        ComboManager.reset();
        levelTimer = new Timer(Float.MAX_VALUE);
        // The new timer is started at once, so elapsed time counts from this reset.
        startTimer();
        bonusCount = 0;
        comboBreaks = 0;
        accuracy.reset();
        deaths = 0;
        // shots and milestone are not touched here; shots is cleared only through
        // setComboCount(0).
        comboCount = 0;
    }

    public static void incrementDeaths() {
        deaths++;
    }

    public static void startTimer() {
        levelTimer.start();
    }
    public static void endCombo() {
        ComboManager.endCombo();
    }

    public static void clearLevelData() {
        score = 0;
        bonusCount = 0;
        comboBreaks = 0;
        // After this, getElapsedTime needs reset to create a timer again. Kill counts and
        // comboCount are kept, unlike in reset, and accuracy gets a new tracker instead of being
        // reset.
        levelTimer = null;
        deaths = 0;
        accuracy = new AccuracyTracker();
    }

    @Deprecated
    public static void setMilestone(int milestone) {
        ScoreManager.milestone = milestone;
        // Also saves the wallet balance, as finalizeScore does.
        Storage.save("CoinsCollected", PlayerWallet.getBalance(1) + "");
    }

    public static void render(PolygonSpriteBatch g) {
        ComboManager.render(g);
    }

    public static void setComboCount(int c){
        comboCount = c;
        if (comboCount == 0) {
            shots = 0;
        }
    }

    public static void onEnemyKilled(GameObject go, Entity player) {
        // The combo manager hears of every kill first; the counters below change only for enemies
        // flagged killedVictory.
        ComboManager.onEnemyKilled(go);
        if(go.enemy != null){
            if(go.enemy.killedVictory){
                if(Constants.isSpecialEnemy(go.typeId) || Constants.isSpecialObject(go.typeId)){
                    specialKills++;
                    GameMode currentGameMode = LevelInfo.currentGameMode;
                    // In game mode 1008 each special kill also adds 2 of currency 0 to the wallet.
                    if(currentGameMode != null && currentGameMode.modeId == 1008){
                        PlayerWallet.addCurrency(2.0F, 0);
                    }
                }
                else {
                    normalKills++;
                }
            }
        }


        // Runs on every call, including kills with no enemy or not flagged killedVictory, so the
        // lifetime total can exceed normalKills + specialKills.
        PlayerDataManager.incrementTotalKills();
    }

    public static void onFrameStart() {

    }

    public static void addTime(float dt) {

    }

    public static void onResume() {

    }

    /**
     * Counts shots and hits for the level; reset zeroes it and clearLevelData replaces it.
     */
    public static class AccuracyTracker {
        public int shotsFired, hits;

        public void recordShot(int type, Player player) {
            // type 4 counts as six shots when the hammer gun has no bullets out
            if (type != 4) shotsFired++;
            else {
                HammerGun gun = (HammerGun) HammerGun.fromSupplies(player);
                // While the hammer gun still has bullets out, a type 4 shot adds nothing.
                if (gun.bullets == null || gun.bullets.size() == 0) shotsFired += 6;
            }
        }

        public void reset() {
            shotsFired = 0;
            hits = 0;
        }

        public void recordHit(int type) {
            // The type is ignored; every hit counts once.
            hits++;
        }

        /**
         * Gives a percentage rounded to two decimals: 3 hits out of 4 shots gives round(7500) /
         * 100 = 75.0. With no shots fired the result is 100.
         */
        public float getAccuracy() {
            if (shotsFired == 0) return 100f;
            return Math.round((hits * 10000f) / (float) shotsFired) / 100f;
        }
    }

    public static void sendCurrencySink(String place, int count, String levelName) {
        try {
            DictionaryKeyValue ob = new DictionaryKeyValue();
            ob.put("place", place);
            ob.put("level", levelName);
            ob.put("count", "" + count);
            ob.put("currency", "Regular");
            AnalyticsManager.logEvent("currencySink", ob, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackPurchase(String place, String itemName, int count, String levelName, boolean onPackFulfill) {
        // Logged from a new thread so the caller does not wait. The event name is "currencySink",
        // the same as sendCurrencySink, with itemName and the pack flag added.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue ob = new DictionaryKeyValue();
                    ob.put("place", place);
                    ob.put("level", levelName);
                    ob.put("itemName", itemName);
                    ob.put("count", "" + count);
                    ob.put("currency", "Regular");
                    ob.put("purchasedOnPackFullfill", Boolean.valueOf(onPackFulfill));
                    AnalyticsManager.logEvent("currencySink", ob, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Logs "freeBoosterUsed" on a new thread, like trackPurchase; the count is always "free".
     */
    public static void sendFreeBoosterUsed(final String place, final String levelName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue ob = new DictionaryKeyValue();
                    ob.put("place", place);
                    ob.put("level", levelName);
                    ob.put("count", "free");
                    AnalyticsManager.logEvent("freeBoosterUsed", ob, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // score holds the coins picked up in the current level.
    public static int getScore() {
        return score;
    }

    public static int getCoins() {
        // getCoins, setCoins, setCoinsCollected and addCoin all read or write score.
        return score;
    }

    public static void setScore(int s) {
        score = s;
    }

    public static void setCoins(int c) {
        setScore(c);
    }

    public static void setCoinsCollected(int c) {
        setScore(c);
    }

    public static void addCoin() {
        addScore(1);
    }

    public static void addVictoryKill() {
        // bonusCount is separate from normalKills and specialKills, which onEnemyKilled counts.
        bonusCount++;
    }

    // Enemies that can be damaged in this level, counted by PlayerDataManager.incrementEnemyCount.
    public static int getTotalEnemies() {
        return PlayerDataManager.enemyCount;
    }

    public static void update() {
        ComboManager.update();
    }

    // Notifications; nothing here depends on them.
    public static void addSpentCurrency(int amount) {
    }

    public static void onWaveStart() {
    }

    public static void onWaveEnd() {
    }
}
