package com.taltavik.newgameproject.player.guns;

/**
 * Shotgun variant that takes reload, equip and update from ShotGun and has its own release guard
 * flag.
 */
public class ShotGun2 extends ShotGun {
    public boolean releasingShotGun2 = false;

    @Override
    public void release() {
        if (releasingShotGun2) {
            return;
        }
        releasingShotGun2 = true;
        releasingShotGun2 = false;
    }
}
