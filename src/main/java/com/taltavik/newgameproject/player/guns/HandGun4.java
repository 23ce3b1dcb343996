package com.taltavik.newgameproject.player.guns;

/**
 * This release does not call super.release, so bullet is left untouched.
 */
public class HandGun4 extends  Pistol {

   public boolean releasing12 =false;
    @Override
    public void release() {
        if(releasing12){
            return;
        }
        releasing12 = true;

        releasing12 = false;
    }

}
