package com.taltavik.newgameproject.player.guns;

/**
 * This release override never calls super.release, so bullet stays set.
 */
public class ShotGun3 extends  ShotGun {
    public boolean releasing29 = false;

    @Override
    public void release() {
        if (releasing29) {
            return;
        }
        releasing29 = true;
        releasing29 = false;
    }
}
