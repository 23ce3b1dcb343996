package com.taltavik.newgameproject.player.guns;

/**
 * Shotgun variant that takes reload, equip and update from ShotGun and has its own release guard
 * flag.
 */
public class ShotGun3 extends  ShotGun {
    public boolean releasingShotGun3 = false;

    @Override
    public void release() {
        if (releasingShotGun3) {
            return;
        }
        releasingShotGun3 = true;
        releasingShotGun3 = false;
    }
}
