package com.taltavik.newgameproject.player.guns;

/**
 * This release override never calls super.release, so bullet stays set.
 */
public class HandGun2 extends Pistol {

   public boolean releasing10 = false;

    @Override
    public void release() {
        if (releasing10) {
            return;
        }
        releasing10 = true;

        releasing10 = false;
    }
}
