/*
 * Laser gun fetched through PlayerSupplies.getGun with 12's neighbour value 5, holding the beam it
 * fires. Unequipping ends that beam when one is set. Release chains to Gun.release behind its own
 * guard, and reload refills ammo to maxAmmo.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.player.Player;

public class LaserGun extends Gun {
    public Laser laser;
    public boolean releasingLaserGun = false;

    public static Gun fromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 5);
    }

    @Override
    public void release() {
        if (releasingLaserGun) {
            return;
        }
        releasingLaserGun = true;
        super.release();

        releasingLaserGun = false;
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
        // laser stays null until something assigns it, and switching away then leaves no beam to
        // end.
        if (laser != null)
            laser.endBeam();
    }

    @Override
    public void update() {
        if (!loaded) {
            reload();
        }
    }

    public static void clearCache() {
    }

    public static void resetStatics() {

    }
}
