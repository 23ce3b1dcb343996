package com.taltavik.newgameproject.player.guns;

/**
 * This release does not call super.release, so bullet is left untouched.
 */
public class HandGun3 extends Pistol {

  public boolean releasing11 =false;
    @Override
    public void release() {
        if(releasing11){
            return;
        }
        releasing11 = true;
        releasing11 = false;
    }
}
