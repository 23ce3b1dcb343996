package com.taltavik.newgameproject.player.guns;

/**
 * Pistol variant that takes reload, equip and update from Pistol and has its own release guard
 * flag.
 */
public class HandGun6 extends Pistol {
   public boolean releasingHandGun6  =false;
    @Override
    public void release() {
        if(releasingHandGun6){
            return;
        }
        releasingHandGun6 = true;
        releasingHandGun6 = false;
    }

}
