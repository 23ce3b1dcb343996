/*
 * Machine gun fetched through PlayerSupplies.getGun with 22. Its release sets its own guard, then
 * runs the MachineGun and Gun releases in turn.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class MachineGun5 extends MachineGun {
    public boolean releasingMachineGun5 = false;
    public static Gun fromSupplies(Player player){
        return PlayerSupplies.getGun(player, 22);
    }

    @Override
    public void release() {
        if(releasingMachineGun5){
            return;
        }
        releasingMachineGun5 = true;

        super.release();

        releasingMachineGun5 = false;
    }

    /**
     * Empty, because there is no static state to clear.
     */
    public static void clearCache() {
    }

    public static void resetStatics() {

    }
}
