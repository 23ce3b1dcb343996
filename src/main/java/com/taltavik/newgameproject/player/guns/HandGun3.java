package com.taltavik.newgameproject.player.guns;

/**
 * Pistol variant that takes reload, equip and update from Pistol and has its own release guard
 * flag.
 */
public class HandGun3 extends Pistol {

  public boolean releasingHandGun3 =false;
    @Override
    public void release() {
        if(releasingHandGun3){
            return;
        }
        releasingHandGun3 = true;
        releasingHandGun3 = false;
    }
}
