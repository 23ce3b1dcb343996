package com.taltavik.newgameproject.player.guns;

/**
 * This release override never calls super.release, so bullet stays set.
 */
public class ShotGun4 extends ShotGun {

   public boolean releasing30 = false;

    @Override
    public void release() {
        if (releasing30) {
            return;
        }
        releasing30 = true;
        releasing30 = false;
    }

}
