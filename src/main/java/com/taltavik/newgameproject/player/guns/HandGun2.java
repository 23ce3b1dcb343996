package com.taltavik.newgameproject.player.guns;

/**
 * Pistol variant that takes reload, equip and update from Pistol and has its own release guard
 * flag.
 */
public class HandGun2 extends Pistol {

   public boolean releasingHandGun2 = false;

    @Override
    public void release() {
        if (releasingHandGun2) {
            return;
        }
        releasingHandGun2 = true;

        releasingHandGun2 = false;
    }
}
