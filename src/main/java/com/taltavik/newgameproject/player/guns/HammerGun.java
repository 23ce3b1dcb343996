/*
 * Hammer gun that tracks its fired hammer bullets in a list created on first equip. Reload refills
 * ammo, then deactivates the bullets and empties the list. Unequip only deactivates them and keeps
 * them listed. Dispose deactivates and clears. Release drops the list after the shared Gun
 * cleanup.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

public class HammerGun extends Gun {
    public ArrayList<HammerBullet> bullets;
    public boolean releasingHammerGun = false;

    public static Gun fromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 4);
    }

    @Override
    public void release() {
        if (releasingHammerGun) {
            return;
        }
        releasingHammerGun = true;
        super.release();
        // A later onEquip sees null here and creates a fresh list.
        bullets = null;
        releasingHammerGun = false;
    }

    @Override
    public void reload() {
        ammo = maxAmmo;
        if (bullets != null) {
            destroyBullets();
            bullets.clear();
        }

    }

    @Override
    public void onEquip(Gun previousGun) {
        // Only the first equip allocates, so bullets listed before a later equip stay in the list.
        if (bullets == null) {
            bullets = new ArrayList<HammerBullet>();
        }
    }

    @Override
    public void onUnequip(Gun nextGun) {
        destroyBullets();
    }

    @Override
    public void dispose(){
            if(bullets == null){
                return;
            }
            int size = bullets.size();

            for (int i = 0; i < size; i++) {
                if (bullets.size() > 0 && bullets.get(i) != null) {
                    bullets.get(i).setRemoved(true);
                    bullets.get(i).deactivate();
                }
            }
            bullets.clear();
    }

    /**
     * Marks each non-null bullet removed and deactivates it, but leaves it in the list, so the
     * size stays the same. reload clears the list right after calling this.
     */
    public final void destroyBullets() {
        if (bullets == null) {
            return;
        }

        for (int i = 0; i < bullets.size(); i++) {
            if (bullets.size() > 0 && bullets.get(i) != null) {
                bullets.get(i).setRemoved(true);
                bullets.get(i).deactivate();
            }
        }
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
