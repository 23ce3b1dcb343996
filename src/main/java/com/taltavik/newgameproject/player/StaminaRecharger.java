/*
 * Tracks a stamina recharge deadline in static state, persisted under storageKey as a millisecond
 * timestamp string, with "-1" meaning no recharge is pending. loadRechargeState restores it,
 * defaulting to 300000 ms (five minutes) from now. updateRecharge starts a fresh deadline while
 * stamina is below maxStamina, and otherwise stores "-1" and clears rechargeActive.
 * getRemainingTimeText converts the milliseconds left to seconds for display.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class StaminaRecharger {
    public static String storageKey = "staminaRechargeDestTime";
    public boolean enabled = false;
    public static long destTime = 0;
    public static boolean rechargeActive = false;

    public static void initialize(){

    }

    public static void reset() {
        destTime = 0;
        rechargeActive = false;
        storageKey = "staminaRechargeDestTime";
    }

    public static long getDestTime(){
        return destTime;
    }

    public static String getRemainingTimeText() {
        return Time.formatSeconds((int) Time.millisToSeconds((getDestTime() - PlatformService.getCurrentTime())));
    }


    public static boolean isRechargeActive(){
        return rechargeActive;
    }

    public static void loadRechargeState(){
        String savedTime = Storage.getString(storageKey, PlatformService.getTimeMillis() + 300000L + "");
        if (savedTime.equals("-1")) rechargeActive = false;
        else {
            rechargeActive = true;
            destTime = Long.parseLong(savedTime);
        }
        // While stamina is short, the loaded deadline is written back, so a defaulted one persists
        // for the next load.
        if (PlayerProfile.stamina < PlayerProfile.maxStamina) {
            Storage.putString(storageKey,destTime+"");
            rechargeActive = true;
        }

    }

    public static void updateRecharge() {
        if (PlayerProfile.stamina < PlayerProfile.maxStamina) {
            // Each call while stamina is below max restarts the full 300000 ms window from now
            // instead of keeping the earlier deadline.
            startRecharge();
        }
        else {
            Storage.putString(storageKey,"-1");
            rechargeActive = false;
        }
    }

    public static void startRecharge() {
        if (PlayerProfile.stamina < PlayerProfile.maxStamina) {
            destTime = PlatformService.getTimeMillis() + 300000L;
            Storage.putString(storageKey,destTime+"");
            rechargeActive = true;
        }
    }
}
