/*
 * Gun fetched through PlayerSupplies.getGun with 10. Release guards with its own flag and chains
 * to Gun.release, reload refills ammo to maxAmmo, and update reloads while loaded is false.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class WideGun extends Gun {

    public boolean releasingWideGun = false;

    public static Gun fromSupplies(Player player) {

        return PlayerSupplies.getGun(player, 10);
    }

    @Override
    public void release() {

        if (releasingWideGun) {
            return;
        }
        // The flag is set before chaining, so a nested release call returns without repeating the
        // cleanup.
        releasingWideGun = true;
        super.release();

        releasingWideGun = false;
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

    }

    public static void resetStatics() {

    }

}
