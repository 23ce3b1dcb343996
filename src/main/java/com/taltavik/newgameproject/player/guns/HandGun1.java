package com.taltavik.newgameproject.player.guns;

/**
 * Pistol variant that takes reload, equip and update from Pistol and has its own release guard
 * flag.
 */
public class HandGun1 extends Pistol {

   public boolean releasingHandGun1 =false;
    @Override
    public void release() {
        if(releasingHandGun1){
            return;
        }
        releasingHandGun1 = true;

        releasingHandGun1 = false;
    }
}
