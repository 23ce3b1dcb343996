/*
 * Gun that refills ammo to maxAmmo on reload and reloads on each update while loaded is false. Its
 * release sets its own guard flag and then runs Gun.release for the shared bullet cleanup.
 */
package com.taltavik.newgameproject.player.guns;

public class SuperWideGun extends Gun {

 public boolean releasingSuperWideGun =false;
    @Override
    public void release() {
        if(releasingSuperWideGun){
            return;
        }
        releasingSuperWideGun= true;
        super.release();

        releasingSuperWideGun = false;
    }

    @Override
    public void reload() {
        ammo = maxAmmo;
    }

    @Override
    public void onEquip(Gun previousGun) {

    }

    @Override
    public void onUnequip(Gun nextGun) {

    }

    @Override
    public void update() {
        if (!loaded) {
            reload();
        }
    }

}
