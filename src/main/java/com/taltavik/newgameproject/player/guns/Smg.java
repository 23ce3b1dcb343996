package com.taltavik.newgameproject.player.guns;

/**
 * Abstract base for submachine guns. Release uses its own guard and chains to Gun.release, reload
 * sets ammo to maxAmmo, and update reloads whenever loaded is false.
 */
public abstract class Smg extends Gun {

    public boolean releasingSmg = false;
    @Override
    public void release() {
        if(releasingSmg){
            return;
        }
        releasingSmg = true;

        super.release();

        releasingSmg = false;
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
