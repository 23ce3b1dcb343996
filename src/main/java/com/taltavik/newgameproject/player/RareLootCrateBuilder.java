/*
 * Keeps a static countdown deadline for the rare loot crate, persisted in Storage as a millisecond
 * timestamp string where "-1" means no recharge is pending. loadRechargeState restores it, and
 * getRemainingTimeText formats the time left against the current clock.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class RareLootCrateBuilder {
    public static long destTime = 0;
    public static boolean rechargeActive = false;
    public boolean opened = false;

    public static void initialize(){

    }

    public static void reset() {
        destTime = 0;
        rechargeActive = false;
    }

    public static long getDestTime(){
        return destTime;
    }

    public static String getRemainingTimeText() {
        return Time.formatMillis((getDestTime() - PlatformService.getCurrentTime()));
    }

    public static void loadRechargeState(){
        // With no saved value the default is now plus 1000*60*60*24 ms, that is 86,400,000 ms or
        // 24 hours.
        String savedTime = Storage.getString("rarelootCrateRechargeDestTime", PlatformService.getTimeMillis() +1000*60*60*24+"");
        if (savedTime.equals("-1")) rechargeActive = false;
        else {
            rechargeActive = true;
            destTime = Long.parseLong(savedTime);
        }


        // With no crates left, the loaded deadline is written back, so a defaulted deadline
        // persists.
        if (PlayerProfile.getRareLootCrates() < 1) {
            Storage.putString("rarelootCrateRechargeDestTime",destTime+"");
            rechargeActive = true;
        }

    }


}
