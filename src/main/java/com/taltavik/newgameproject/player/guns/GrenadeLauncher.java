/*
 * Grenade launcher that owns an aim target Point and shares a static current gun that clearCache
 * releases and then clears. On release it disposes the target, nulls it, and then runs
 * Gun.release.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Point;

public class GrenadeLauncher extends Gun {

    public boolean releasingGrenadeLauncher =  false;
    public Point target;

    public static Gun current;

    @Override
    public void release() {
        if(releasingGrenadeLauncher){
            return;
        }
        releasingGrenadeLauncher = true;
        // The null check lets release run when no target was set. The field is cleared either way,
        // so a later release does not dispose the same Point again.
        if(target != null){
            target.dispose();
        }
        target = null;
        super.release();

        releasingGrenadeLauncher = false;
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

    public static void clearCache() {
        if (current != null) {
            current.release();
        }
        current = null;
    }

    public static void resetStatics() {

        current = null;
    }
}
