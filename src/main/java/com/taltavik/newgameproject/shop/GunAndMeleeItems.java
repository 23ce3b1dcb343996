/*
 * Shop entry for guns and melee weapons, plus static helpers. The helpers build a Gun from its
 * name, create the bullet pools a gun needs, and reset gun class statics. Type 8 uses a three-stat
 * table and other types a five-stat table, and those positions drive the stat caps, the shown
 * stats and the weight. The weight is recomputed after reading JSON and after each info update.
 * Buying copies the bought level into the applied level before the base purchase logic, and
 * restoring marks the item available and buys it again.
 */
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
import com.taltavik.newgameproject.player.guns.HandGun1;
import com.taltavik.newgameproject.player.guns.HandGun2;
import com.taltavik.newgameproject.player.guns.HandGun3;
import com.taltavik.newgameproject.player.guns.HandGun4;
import com.taltavik.newgameproject.player.guns.HandGun5;
import com.taltavik.newgameproject.player.guns.HandGun6;
import com.taltavik.newgameproject.player.guns.HandGun7;
import com.taltavik.newgameproject.player.guns.HandGun8;
import com.taltavik.newgameproject.player.guns.ShotGun1;
import com.taltavik.newgameproject.player.guns.ShotGun2;
import com.taltavik.newgameproject.player.guns.ShotGun3;
import com.taltavik.newgameproject.player.guns.ShotGun4;
import com.taltavik.newgameproject.player.guns.RocketLauncher2;
import com.taltavik.newgameproject.player.guns.RocketLauncher3;
import com.taltavik.newgameproject.player.guns.RocketLauncher4;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.BouncyGun;
import com.taltavik.newgameproject.player.guns.SuperWideGun;
import com.taltavik.newgameproject.player.guns.AlienGun;
import com.taltavik.platform.ArrayList;

public class GunAndMeleeItems extends Information {

    /**
     * Read from the inventory JSON's fireRate in readJson, defaulting to 1, and multiplied into
     * the weight.
     */
    public float fireRate;

    public GunAndMeleeItems(String itemId, int itemType) {
        super(itemId, itemType);
    }

    /**
     * Names are matched case-insensitively. Unknown names give null.
     */
    public static Gun createGun(String gunName) {
        // Names are matched in order and the first match wins. Thirteen names come from
        // fromSupplies with no player, and the other nineteen are built new through newGun. A null
        // name throws NullPointerException.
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
        // Guns the supplies do not keep are made new, known by their item name.
        if (gunName.equalsIgnoreCase("handGun1"))
        {
            // Example: "HANDGUN1" matches here, but the gun is keyed "handGun1", because the
            // literal is stored, not the argument.
            return newGun(new HandGun1(), "handGun1");
        }
        if (gunName.equalsIgnoreCase("handGun2"))
        {
            return newGun(new HandGun2(), "handGun2");
        }
        if (gunName.equalsIgnoreCase("handGun3"))
        {
            return newGun(new HandGun3(), "handGun3");
        }
        if (gunName.equalsIgnoreCase("handGun4"))
        {
            return newGun(new HandGun4(), "handGun4");
        }
        if (gunName.equalsIgnoreCase("handGun5"))
        {
            return newGun(new HandGun5(), "handGun5");
        }
        if (gunName.equalsIgnoreCase("handGun6"))
        {
            return newGun(new HandGun6(), "handGun6");
        }
        if (gunName.equalsIgnoreCase("handGun7"))
        {
            return newGun(new HandGun7(), "handGun7");
        }
        if (gunName.equalsIgnoreCase("handGun8"))
        {
            return newGun(new HandGun8(), "handGun8");
        }
        if (gunName.equalsIgnoreCase("shotGun1"))
        {
            return newGun(new ShotGun1(), "shotGun1");
        }
        if (gunName.equalsIgnoreCase("shotGun2"))
        {
            return newGun(new ShotGun2(), "shotGun2");
        }
        if (gunName.equalsIgnoreCase("shotGun3"))
        {
            return newGun(new ShotGun3(), "shotGun3");
        }
        if (gunName.equalsIgnoreCase("shotGun4"))
        {
            return newGun(new ShotGun4(), "shotGun4");
        }
        if (gunName.equalsIgnoreCase("rocketLauncher2"))
        {
            return newGun(new RocketLauncher2(), "rocketLauncher2");
        }
        if (gunName.equalsIgnoreCase("rocketLauncher3"))
        {
            return newGun(new RocketLauncher3(), "rocketLauncher3");
        }
        if (gunName.equalsIgnoreCase("rocketLauncher4"))
        {
            return newGun(new RocketLauncher4(), "rocketLauncher4");
        }
        if (gunName.equalsIgnoreCase("grenadeLauncher"))
        {
            // Built new here, while loadBulletsFor still creates a grenade pool for it and
            // initAllGuns resets GrenadeLauncher statics.
            return newGun(new GrenadeLauncher(), "grenadeLauncher");
        }
        if (gunName.equalsIgnoreCase("bouncyGun"))
        {
            return newGun(new BouncyGun(), "bouncyGun");
        }
        if (gunName.equalsIgnoreCase("superWideGun"))
        {
            return newGun(new SuperWideGun(), "superWideGun");
        }
        if (gunName.equalsIgnoreCase("alienGun"))
        {
            return newGun(new AlienGun(), "alienGun");
        }
        return null;
    }

    /** A gun made for its item: the shop tables know it by weaponKey (Gun.loadStats). */
    public static Gun newGun(Gun gun, String weaponKey) {
        // Sets both weaponKey and name to the key on the passed gun and returns that same object.
        gun.weaponKey = weaponKey;
        gun.name = weaponKey;
        return gun;
    }

    /**
     * Fourteen names create a pool, and any other name, such as a hand gun, does nothing. smg4
     * shares the machine gun pool with machineGun5, and thunderGun shares the laser pool with
     * laserGun.
     */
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
     * Resets the Gun base and fourteen subclasses. The hand guns, shotguns 1 to 4, rocket
     * launchers 2 to 4, and the bouncy, super wide and alien guns are not reset here.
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
        // Only sets the flag. Unlike CharacterItems, it does not notify the player profile.
        isEquipped = true;
    }

    @Override
    public ArrayList<String> getItemIdList() {
        // Uses InformationCenter's cached name list, not itemNames as CharacterItems does.
        return InformationCenter.cachedItemNames;
    }

    @Override
    public float getMaxStatValue(int typeOfPass) {
        // Type 8 caps stats 0 to 2 at 20, 50 and 300. Other types cap stats 0 to 4 at 20, 400, 1,
        // 50 and 300. Any other index gives 0.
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
        // Type 8 shows only stat 0, other types show stats 0 and 1, and every other index is
        // hidden.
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

        // Copied before the base purchase logic runs.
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
        // Promo builds move the restock price into slot 1, taking slot 0 first and then slot 2,
        // and zero the other two slots. Example: 0, 0, 7 becomes 0, 7, 0.
        if(Game.isPromoBuild) {
            if (restockCost.values[1] == 0)
                restockCost.values[1] = restockCost.values[0];
            if (restockCost.values[1] == 0)
                restockCost.values[1] = restockCost.values[2];
            restockCost.values[0] = 0;
            restockCost.values[2] = 0;
        }
        // A missing fireRate gives 1, which leaves the weight unscaled. A non-numeric value
        // throws.
        if(inventoryJson.has("fireRate")){
            fireRate = Float.parseFloat(inventoryJson.getString("fireRate"));
        }else
            fireRate = 1f;

        // Must follow the fireRate assignment, since the weight multiplies it in.
        computeWeight();
    }

    @Override
    public int getPurchaseState(int c, int d, int p) {
        // Ignores the caller's third argument and passes this item's own type instead.
        return super.getPurchaseState(c,d,itemType);
    }

    @Override
    public void updateInfo(int currencyType, String currencyName) {
        super.updateInfo(currencyType, currencyName);
        // The weight is recomputed after every update, because it is read from the stat values.
        computeWeight();
    }

    @Override
    public int getStatMultiplier(int currencyTypes) {
        if(itemType==8){
            // Either type gives 100 for index 0 and 1 for any other index.
            return currencyTypes==0?100:1;
        } else {
            return currencyTypes==0?100:1;
        }
    }

    @Override
    public int computeWeight() {
        // Weight is stat 2 (type 8) or stat 4 (other types), times stat 0, times 10, times
        // fireRate, truncated to int on return. Example: stat 0 = 3, stat 4 = 2 and fireRate 1.5
        // give 3 × 2 × 10 × 1.5 = 90. The stats must parse as floats.
        if(itemType==8){
            weight = Float.parseFloat(getStatValue(2))*Float.parseFloat(getStatValue(0))*10*fireRate;
        } else {
            weight = Float.parseFloat(getStatValue(4))*Float.parseFloat(getStatValue(0))*10*fireRate;
        }
        return (int) weight;
    }

    /**
     * The body is empty and does not call super, so the base onLoad never runs for these items.
     */
    @Override
    public void onLoad() {

    }
}
