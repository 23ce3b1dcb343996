/*
 * Fire-stream gun that keeps the stream animation handed to it through setStream and is fetched
 * through PlayerSupplies.getGun with 13. A static current gun is shared by all instances:
 * clearCache releases it before dropping it, while resetStatics drops it without releasing.
 * Release, reload and update follow the shared pattern: guard flag, chain to Gun.release, refill
 * ammo to maxAmmo.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.player.Player;

public class FireGun extends Gun {
    public boolean releasingFireGun = false;
    public PlayerFireStreamBulletAnimation stream;

    public static Gun current;

    public static Gun fromSupplies(Player player) {

        return PlayerSupplies.getGun(player, 13);
    }

    @Override
    public void release() {
        if (releasingFireGun) {
            return;
        }
        releasingFireGun = true;

        super.release();

        releasingFireGun = false;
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
        if (!loaded)
            reload();
    }

    public void setStream(PlayerFireStreamBulletAnimation stream) {
        this.stream = stream;
    }

    /**
     * Releasing first lets the held gun free its bullet data before the static reference is lost.
     */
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
