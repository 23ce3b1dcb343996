package com.taltavik.newgameproject.player.guns;

/**
 * This release does not call super.release, so bullet is left untouched.
 */
public class ShotGun1 extends ShotGun {
   public boolean releasing27 =false;
    @Override
    public void release() {
        if(releasing27){
            return;
        }
        releasing27 = true;
        releasing27 = false;
    }

}
