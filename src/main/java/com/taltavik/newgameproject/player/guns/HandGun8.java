package com.taltavik.newgameproject.player.guns;

/**
 * Pistol variant that takes reload, equip and update from Pistol and has its own release guard
 * flag.
 */
public class HandGun8 extends Pistol {

   public boolean releasingHandGun8 = false;
    @Override
    public void release() {
        if(releasingHandGun8){
            return;
        }
        releasingHandGun8 = true;
        releasingHandGun8 = false;
    }
}
