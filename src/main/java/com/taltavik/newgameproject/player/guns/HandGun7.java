package com.taltavik.newgameproject.player.guns;

/**
 * This release override never calls super.release, so bullet stays set.
 */
public class HandGun7 extends Pistol {
    public boolean releasing15 = false;

    @Override
    public void release() {
        if (releasing15) {
            return;
        }
        releasing15 = true;
        releasing15 = false;
    }
}
