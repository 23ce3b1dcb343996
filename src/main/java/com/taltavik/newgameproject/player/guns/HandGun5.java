package com.taltavik.newgameproject.player.guns;

/**
 * This release does not call super.release, so bullet is left untouched.
 */
public class HandGun5 extends Pistol {

   public boolean releasing13 = false;
   @Override
    public void release() {
       if(releasing13){
           return;
       }
       releasing13 = true;
       releasing13 = false;
    }
}
