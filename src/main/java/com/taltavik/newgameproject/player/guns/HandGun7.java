package com.taltavik.newgameproject.player.guns;

/**
 * Pistol variant that takes reload, equip and update from Pistol and has its own release guard
 * flag.
 */
public class HandGun7 extends Pistol {
    public boolean releasingHandGun7 = false;

    @Override
    public void release() {
        if (releasingHandGun7) {
            return;
        }
        releasingHandGun7 = true;
        releasingHandGun7 = false;
    }
}
