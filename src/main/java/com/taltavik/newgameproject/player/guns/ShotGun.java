package com.taltavik.newgameproject.player.guns;

/**
 * Abstract shotgun base. Reload sets ammo to maxAmmo, update reloads while loaded is false, and
 * the equip hooks do nothing.
 */
public abstract class ShotGun extends Gun {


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
