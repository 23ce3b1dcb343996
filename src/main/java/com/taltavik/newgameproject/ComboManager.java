/*
 * Tracks a kill combo in static state: each counted kill restarts comboTimer and adds XP weighted
 * by the current combo level, and every fifth hit raises the level, up to 5. When the timer fires
 * in update(), the pending XP goes to PlayerProfile, the amount scaled by computeXp goes to
 * totalXp and the wallet, and the combo starts over. reset() must run before onEnemyKilled or
 * update, because both use the timers it creates; clear() sets them to null, and update() then
 * catches the resulting exception.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.SkillsTracker;

public class ComboManager {

    public static float xpMultiplier, pointMultiplier;
    public static Timer comboTimer, extraXpTimer;
    public static float pendingXp, lastComboXp;

    public boolean active = false;

    public static int comboLevel, comboHits, comboScore;
    public static float xpGained = 0, totalXp = 0;

    public static int maxComboLevel = 0;

    public static float computeXp(float rawEnemyXpGain) {
        // Example: xpMultiplier 1.5, raw 20 and rewardMultiplier 1 give 30, doubled to 60 if the
        // XP skill is active; any other reward multiplier skips the doubling.
        float gain = xpMultiplier * rawEnemyXpGain * PlayerProfile.rewardMultiplier;
        if (PlayerProfile.rewardMultiplier == 1 && SkillsTracker.xpSkill.isActive()) {
            gain *= 2f;
        }

        return gain;
    }

    public static void setXpMultiplier(float multi) {
        xpMultiplier = multi;
    }

    public static void setCashMultiplier(float multi) {
        pointMultiplier = multi;
    }

    public static void reset() {
        // Both timers get 5.0; comboTimer fires in update() once tickFrame reports it done after
        // the last counted kill restarted it.
        comboTimer = new Timer(5.0f);
        extraXpTimer = new Timer(5.0f);
        pendingXp = 0;
        lastComboXp = 0;
        comboLevel = 1;
        comboHits = 0;
        totalXp = 0f;
        comboScore = 0;

        // The run's best level starts at 1, matching the fresh comboLevel.
        maxComboLevel = comboLevel;
    }


    public static void onEnemyKilled(GameObject enemy) {
        if (!Constants.isGameView(GameManager.currentView.screenType)) return;

        if (!enemy.visible) return;
        // Kills of enemies that have a parent are not counted; InvalidEntity (typeId -1) is no parent.
        if (enemy.enemy.parent != null && enemy.enemy.parent.typeId != -1) return;


        // Restarting the timer on each counted kill extends the combo window.
        comboTimer.start();

        comboHits++;
        // Example: xpValue 10, xpScale 1 and pointMultiplier 1 at level 2 add 20. comboScore is an
        // int, so the compound assignment drops the fraction of each sum, turning 15.5 into 15.
        pendingXp += enemy.xpValue * comboLevel * enemy.xpScale * pointMultiplier;
        comboScore += enemy.xpValue * comboLevel * enemy.xpScale * pointMultiplier;

        // update() uses this copy for totalXp and the wallet.
        lastComboXp = pendingXp;

        // Hits 5, 10, 15 and 20 raise the level to 2, 3, 4 and 5; later multiples of 5 keep it at
        // 5.
        if (comboHits % 5 == 0) {
            comboLevel++;
            if (comboLevel > 5) {
                comboLevel = 5;
            }

            if (comboLevel > maxComboLevel) {
                maxComboLevel = comboLevel;
            }
        }
    }

    public static void render(PolygonSpriteBatch g) {
    }

    public static void update() {
        try {
            if (comboTimer.tickFrame()) {
                // xpGained keeps the combo's XP until extraXpTimer fires and sets it to zero.
                xpGained = pendingXp;
                Debug.print("Got XP " + xpGained);
                PlayerProfile.addXp(xpGained);
                totalXp += computeXp(lastComboXp);


                //Instantly add to wallet
                PlayerWallet.addCurrency(computeXp(lastComboXp), 1);

                // Stopping the timer keeps it from firing again before the next kill restarts it.
                comboTimer.stop();
                comboLevel = 1;
                comboHits = 0;
                pendingXp = 0;
                lastComboXp = 0;
                extraXpTimer.start();
            }

            if (extraXpTimer.tickFrame()) {
                extraXpTimer.stop();
                xpGained = 0;
            }

        } catch (Exception e) {
            Debug.print("Extra update after deallocation...");
        }
    }

    public static void clear() {
        comboTimer = null;
        extraXpTimer = null;
        pendingXp = 0;
        lastComboXp = 0;
        // clear() sets the level to 0, unlike reset(), so reset() must run before the next combo.
        comboLevel = 0;
        comboHits = 0;
        totalXp = 0f;
        maxComboLevel = 0;
        comboScore = 0;
    }

    /** Breaks the running combo: the level and hit count start over. */
    public static void endCombo() {
        comboLevel = 1;
        comboHits = 0;
    }

    public static float getTotalXp() {
        return totalXp;
    }

    public static void onResume() {

    }
}
