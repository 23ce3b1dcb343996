package com.taltavik.newgameproject.player.guns;

/**
 * This release does not call super.release, so bullet is left untouched.
 */
public class HandGun6 extends Pistol {
   public boolean releasing14  =false;
    @Override
    public void release() {
        if(releasing14){
            return;
        }
        releasing14 = true;
        releasing14 = false;
    }

}
