package com.taltavik.newgameproject.player.guns;

/**
 * Shotgun variant that takes reload, equip and update from ShotGun and has its own release guard
 * flag.
 */
public class ShotGun1 extends ShotGun {
   public boolean releasingShotGun1 =false;
    @Override
    public void release() {
        if(releasingShotGun1){
            return;
        }
        releasingShotGun1 = true;
        releasingShotGun1 = false;
    }

}
