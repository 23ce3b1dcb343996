/*
 * PlayerSupplies keeps static gun maps: one map per player index plus a map of default guns.
 * initialize must run before registering players or calling getGun, because it creates both maps.
 * addPlayer and registerPlayer both lead to assignGuns, which gives the first registered player
 * the default map itself and every later player a freshly built one. As a result, getGun with a
 * null player and getGun for that first player return the same gun objects.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.player.guns.ShotGun5;
import com.taltavik.newgameproject.player.guns.Smg4;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerSupplies {

   public static DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Gun>> gunsByPlayer;
   public static DictionaryKeyValue<Integer, Gun> defaultGuns;


   public static void registerPlayer(Player player){
       assignGuns(player);
   }

   public static void initialize(){
      gunsByPlayer = new DictionaryKeyValue();
      defaultGuns = createGunMap();
   }

   public static void addPlayer(Player player){
       registerPlayer(player);
   }

    public static void deallocate(){
        if (gunsByPlayer != null){
            gunsByPlayer.clear();
        }
        if (gunsByPlayer != null){
            // Both maps are emptied but kept, so initialize must run again to rebuild a populated
            // default map before the next use.
            defaultGuns.clear();
        }
    }

    /**
     * One of each gun the supplies keep, under the id its fromSupplies asks for, known by its
     * item name.
     */
    public static DictionaryKeyValue<Integer, Gun> createGunMap(){
        // The ids run from 4 to 48 with gaps, so getGun only finds guns under these thirteen keys.
        DictionaryKeyValue<Integer, Gun> guns = new DictionaryKeyValue();
        guns.put(4, GunAndMeleeItems.newGun(new HammerGun(), "hammerGun"));
        guns.put(5, GunAndMeleeItems.newGun(new LaserGun(), "laserGun"));
        guns.put(6, GunAndMeleeItems.newGun(new ThunderGun(), "thunderGun"));
        guns.put(7, GunAndMeleeItems.newGun(new WeaponX(), "weaponX"));
        guns.put(8, GunAndMeleeItems.newGun(new RocketLauncher1(), "rocketLauncher1"));
        guns.put(10, GunAndMeleeItems.newGun(new WideGun(), "wideGun"));
        guns.put(12, GunAndMeleeItems.newGun(new HomingGun(), "homingGun"));
        guns.put(13, GunAndMeleeItems.newGun(new FireGun(), "fireGun"));
        guns.put(17, GunAndMeleeItems.newGun(new PlasmaGun(), "plasmaGun"));
        guns.put(22, GunAndMeleeItems.newGun(new MachineGun5(), "machineGun5"));
        guns.put(27, GunAndMeleeItems.newGun(new ShotGun5(), "shotGun5"));
        guns.put(31, GunAndMeleeItems.newGun(new Smg4(), "smg4"));
        guns.put(48, GunAndMeleeItems.newGun(new NuclearBlaster(), "nuclearBlaster"));
        return guns;
    }


    public static Gun getGun(Player player, int gunId) {
        if(player == null){
            return defaultGuns.get(gunId);
        }

       // This assumes the player's index was registered through assignGuns.
       return gunsByPlayer.get(player.playerIndex).get(gunId);
    }
    
    public static void assignGuns(Player player) {
        // While no player is registered, the default map is shared by reference rather than
        // copied, so changes to that player's guns also show through getGun(null, id).
        if (gunsByPlayer.size() == 0) {
            gunsByPlayer.put(player.playerIndex, defaultGuns);
        }
        else {
            // Each later player gets new gun instances, so their guns are separate from the
            // defaults and from each other.
            DictionaryKeyValue<Integer, Gun> guns = createGunMap();
            gunsByPlayer.put(player.playerIndex, guns);
        }
    }
}
