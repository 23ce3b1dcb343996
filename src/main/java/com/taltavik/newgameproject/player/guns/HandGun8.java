package com.taltavik.newgameproject.player.guns;

/**
 * This release does not call super.release, so bullet is left untouched.
 */
public class HandGun8 extends Pistol {

   public boolean releasing16 = false;
    @Override
    public void release() {
        if(releasing16){
            return;
        }
        releasing16 = true;
        releasing16 = false;
    }
}
