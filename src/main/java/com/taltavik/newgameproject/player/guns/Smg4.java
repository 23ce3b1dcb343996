/*
 * Submachine gun fetched through PlayerSupplies.getGun with 31. Its release sets its own guard,
 * then runs the Smg and Gun releases in turn.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class Smg4 extends Smg {
    public boolean releasingSmg4 = false;
    public static Gun fromSupplies(Player player){
        return PlayerSupplies.getGun(player, 31);
    }

    @Override
    public void release() {
        if(releasingSmg4){
            return;
        }
        releasingSmg4 = true;
        super.release();
        releasingSmg4 = false;
    }

    /**
     * Empty, because there is no static state to clear.
     */
    public static void clearCache() {

    }

    public static void resetStatics() {
    }
}
