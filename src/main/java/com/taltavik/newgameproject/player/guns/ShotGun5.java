/*
 * Shotgun fetched through PlayerSupplies.getGun with 27, with its own release guard flag. Reload,
 * equip and update come from ShotGun.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class ShotGun5 extends ShotGun {

  public boolean releasingShotGun5 = false;
    public static Gun fromSupplies(Player player){
        return PlayerSupplies.getGun(player, 27);
    }

    @Override
    public void release() {
        if(releasingShotGun5){
            return;
        }
        releasingShotGun5 = true;
        releasingShotGun5 = false;
    }

    /**
     * Empty, because there is no static state to clear.
     */
    public static void clearCache() {

    }

    public static void resetStatics() {
    }
}
