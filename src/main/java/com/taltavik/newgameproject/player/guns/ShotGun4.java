package com.taltavik.newgameproject.player.guns;

/**
 * Shotgun variant that takes reload, equip and update from ShotGun and has its own release guard
 * flag.
 */
public class ShotGun4 extends ShotGun {

   public boolean releasingShotGun4 = false;

    @Override
    public void release() {
        if (releasingShotGun4) {
            return;
        }
        releasingShotGun4 = true;
        releasingShotGun4 = false;
    }

}
