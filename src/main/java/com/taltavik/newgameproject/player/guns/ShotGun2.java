package com.taltavik.newgameproject.player.guns;

/**
 * This release override never calls super.release, so bullet stays set.
 */
public class ShotGun2 extends ShotGun {
    public boolean releasing28 = false;

    @Override
    public void release() {
        if (releasing28) {
            return;
        }
        releasing28 = true;
        releasing28 = false;
    }
}
