/*
 * Lets a key press open the warehouse from the menu once the free common crate is ready. The
 * opening flag blocks repeated presses until deallocate clears it.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.platform.PlatformService;

/**
 * The menu's loot crate button on keys and controllers: the confirm key (118) opens the
 * warehouse (screen 526) once the free common crate has recharged.
 */
public class MenuLootCrateButtonManager {

    public static final int CONFIRM_KEY = 118;
    public static boolean opening;

    public static boolean isCrateReady() {
        // Ready when no recharge is running or when its end time has already passed.
        return !CommonLootCrateBuilder.rechargeActive || CommonLootCrateBuilder.getRechargeEndTime() <= PlatformService.getTimeMillis();
    }

    public static void onKeyDown(int keyCode, int x, int y) {
        // opening stops a second press from starting another transition before deallocate resets
        // the flag.
        if (keyCode == CONFIRM_KEY && !opening && isCrateReady()) {
            opening = true;
            Game.transitionToView(526);
        }
    }

    public static void deallocate() {
        opening = false;
    }
}
