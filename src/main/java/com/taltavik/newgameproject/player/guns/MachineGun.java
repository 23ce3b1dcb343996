/*
 * Abstract base for machine guns. Release uses its own guard and chains to Gun.release, reload
 * sets ammo to maxAmmo, and update reloads whenever loaded is false.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class MachineGun extends Gun {

    public boolean releasingMachineGun = false;
    @Override
    public void release() {

        if(releasingMachineGun){
            return;
        }
        releasingMachineGun = true;

        super.release();

        releasingMachineGun = false;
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

    @Override
    public void reload() {
        ammo = maxAmmo;
    }

}
