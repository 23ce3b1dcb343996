package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun5;
import com.taltavik.newgameproject.player.guns.Smg4;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.platform.ArrayList;

public class GunAndMeleeItems extends Information {

    public float fireRate;

    public GunAndMeleeItems(String itemId, int itemType) {
        super(itemId, itemType);
    }

    /**
     * Names are matched case-insensitively. Unknown names give null, and so does
     * "grenadeLauncher", which has a bullet pool but no branch here.
     */
    public static Gun createGun(String gunName) {
        if (gunName.equalsIgnoreCase("fireGun"))
        {
            return FireGun.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("hammerGun"))
        {
            return HammerGun.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("homingGun"))
        {
            return HomingGun.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("laserGun"))
        {
            return LaserGun.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("thunderGun"))
        {
            return ThunderGun.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("machineGun5"))
        {
            return MachineGun5.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("rocketLauncher1"))
        {
            return RocketLauncher1.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("shotGun5"))
        {
            return ShotGun5.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("smg4"))
        {
            return Smg4.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("weaponX"))
        {
            return WeaponX.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("wideGun"))
        {
            return WideGun.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("plasmaGun"))
        {
            return PlasmaGun.fromSupplies((Player) null);
        }
        if (gunName.equalsIgnoreCase("nuclearBlaster"))
        {
            return NuclearBlaster.fromSupplies((Player) null);
        }
        return null;
    }

    public static void loadBulletsFor(String gunName) {
        if (gunName.equalsIgnoreCase("fireGun"))
        {
            Bullet.createFireStreamPool();
        }
        else if (gunName.equalsIgnoreCase("grenadeLauncher"))
        {
            Bullet.createGrenadePool();
        }
        else if (gunName.equalsIgnoreCase("hammerGun"))
        {
            Bullet.createHammerBulletPool();
        }
        else if (gunName.equalsIgnoreCase("homingGun"))
        {
            Bullet.createHomingBulletPool();
        }
        else if (gunName.equalsIgnoreCase("machineGun5"))
        {
            Bullet.createMachineGunPool();
        }
        else if (gunName.equalsIgnoreCase("rocketLauncher1"))
        {
            Bullet.createRocketPool();
        }
        else if(gunName.equalsIgnoreCase("shotGun5"))
        {
            Bullet.createShotGunPool();
        }
        else if(gunName.equalsIgnoreCase("smg4"))
        {
            // Smg4 shares the machine-gun pool, and thunderGun shares the laser pool.
            Bullet.createMachineGunPool();
        }
        else if(gunName.equalsIgnoreCase("weaponX"))
        {
            Bullet.createWeaponXPool();
        }
        else if(gunName.equalsIgnoreCase("wideGun"))
        {
            Bullet.createWideGunPool();
        }
        else if(gunName.equalsIgnoreCase("plasmaGun"))
        {
            Bullet.createPlasmaGunPool();
        }
        else if(gunName.equalsIgnoreCase("laserGun"))
        {
            Bullet.createLaserPool();
        }
        else if(gunName.equalsIgnoreCase("thunderGun"))
        {
            Bullet.createLaserPool();
        }
        else if(gunName.equalsIgnoreCase("nuclearBlaster"))
        {
            Bullet.createNuclearBlasterPool();
        }

    }

    /**
     * The shared Gun statics are reset after FireGun and GrenadeLauncher, before the remaining
     * subclasses.
     */
    public static void initAllGuns() {
        FireGun.resetStatics();
        GrenadeLauncher.resetStatics();
        Gun.resetStatics();
        HammerGun.resetStatics();
        HomingGun.resetStatics();
        LaserGun.resetStatics();
        ThunderGun.resetStatics();
        MachineGun5.resetStatics();
        PlasmaGun.resetStatics();
        NuclearBlaster.resetStatics();
        RocketLauncher1.resetStatics();
        ShotGun5.resetStatics();
        Smg4.resetStatics();
        WeaponX.resetStatics();
        WideGun.resetStatics();

    }

    @Override
    public void equip() {
        isEquipped = true;
    }

    @Override
    public ArrayList<String> getItemIdList() {
        return InformationCenter.cachedItemNames;
    }

    @Override
    public float getMaxStatValue(int typeOfPass) {
        // Type 8 has only the stat indices 0 to 2. Other types have 0 to 4. Unknown indices give
        // 0.
        if (itemType==8) {
            if (typeOfPass == 0) {
                return 20;
            } else if (typeOfPass == 1) {
                return 50;
            } else if (typeOfPass == 2) {
                return 300;
            }
        } else {
            if (typeOfPass == 0) {
                return 20;
            } else if (typeOfPass == 1) {
                return 400;
            } else if (typeOfPass == 2) {
                return 1;
            } else if (typeOfPass == 3) {
                return 50;
            } else if (typeOfPass == 4) {
                return 300;
            }
        }
        return 0;
    }

    @Override
    public void unequip() {
        isEquipped = false;
    }

    @Override
    public boolean isStatShown(int activeArea) {
        // Type 8 shows only stat 0, while others show stats 0 and 1.
        if (itemType==8) {
            if (activeArea == 0) {
                return true;
            } else if (activeArea == 1) {
                return false;
            } else if (activeArea == 2) {
                return false;
            }
        } else
        {
            if (activeArea == 0) {
                return true;
            } else if (activeArea == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBought() {

        // The bought level is applied before the base purchase handling runs.
        appliedLevel = boughtLevel;

        super.onBought();
    }

    @Override
    public void onRestore() {
        markAvailable();
        onBought();
    }

    @Override
    public void readJson(JsonValue json, int itemType, JsonValue inventoryJson) {
        super.readJson(json, itemType, inventoryJson);
        // In promo builds, restocks cost only currency 1. It takes index 0's price, or failing
        // that index 2's, and the other two are zeroed.
        if(Game.isPromoBuild) {
            if (restockCost.values[1] == 0)
                restockCost.values[1] = restockCost.values[0];
            if (restockCost.values[1] == 0)
                restockCost.values[1] = restockCost.values[2];
            restockCost.values[0] = 0;
            restockCost.values[2] = 0;
        }
        // A missing fireRate defaults to 1 so the weight stays nonzero.
        if(inventoryJson.has("fireRate")){
            fireRate = Float.parseFloat(inventoryJson.getString("fireRate"));
        }else
            fireRate = 1f;

        computeWeight();
    }

    @Override
    public int getPurchaseState(int c, int d, int p) {
        // The caller's third argument is replaced with this item's own type.
        return super.getPurchaseState(c,d,itemType);
    }

    @Override
    public void updateInfo(int currencyType, String currencyName) {
        super.updateInfo(currencyType, currencyName);
        computeWeight();
    }

    @Override
    public int getStatMultiplier(int currencyTypes) {
        if(itemType==8){
            return currencyTypes==0?100:1;
        } else {
            return currencyTypes==0?100:1;
        }
    }

    @Override
    public int computeWeight() {
        if(itemType==8){
            // Weight = stat2 (or stat4 for non-type-8) × stat0 × 10 × fireRate. For example, 5 ×
            // 20 × 10 × 1.5 = 1500.
            weight = Float.parseFloat(getStatValue(2))*Float.parseFloat(getStatValue(0))*10*fireRate;
        } else {
            weight = Float.parseFloat(getStatValue(4))*Float.parseFloat(getStatValue(0))*10*fireRate;
        }
        return (int) weight;
    }

    @Override
    public void onLoad() {

    }
}
