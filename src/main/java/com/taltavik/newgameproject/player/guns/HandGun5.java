package com.taltavik.newgameproject.player.guns;

/**
 * Pistol variant that takes reload, equip and update from Pistol and has its own release guard
 * flag.
 */
public class HandGun5 extends Pistol {

   public boolean releasingHandGun5 = false;
   @Override
    public void release() {
       if(releasingHandGun5){
           return;
       }
       releasingHandGun5 = true;
       releasingHandGun5 = false;
    }
}
