package com.taltavik.newgameproject.player.guns;

/**
 * Pistol variant that takes reload, equip and update from Pistol and has its own release guard
 * flag.
 */
public class HandGun4 extends  Pistol {

   public boolean releasingHandGun4 =false;
    @Override
    public void release() {
        if(releasingHandGun4){
            return;
        }
        releasingHandGun4 = true;

        releasingHandGun4 = false;
    }

}
