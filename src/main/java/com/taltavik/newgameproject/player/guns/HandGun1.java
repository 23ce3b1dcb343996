package com.taltavik.newgameproject.player.guns;

/**
 * This release does not call super.release, so bullet is left untouched.
 */
public class HandGun1 extends Pistol {

   public boolean releasing9 =false;
    @Override
    public void release() {
        if(releasing9){
            return;
        }
        releasing9 = true;

        releasing9 = false;
    }
}
