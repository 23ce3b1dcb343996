package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerSupplies {

   /**
    * Guns keyed first by player index, then by gun id.
    */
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
        // The check uses gunsByPlayer, so defaultGuns is cleared only when gunsByPlayer is also
        // non-null.
        if (gunsByPlayer != null){
            defaultGuns.clear();
        }
    }

    public static DictionaryKeyValue<Integer, Gun> createGunMap(){
        return new DictionaryKeyValue();
    }


    public static Gun getGun(Player player, int gunId) {
        if(player == null){
            // A null player falls back to the default guns.
            return defaultGuns.get(gunId);
        }

       // Throws if the player was never registered, since the inner map is then missing.
       return gunsByPlayer.get(player.playerIndex).get(gunId);
    }
    
    public static void assignGuns(Player player) {
        // The first registered player shares the defaultGuns map itself, so its changes appear for
        // null-player lookups; later players get empty maps.
        if (gunsByPlayer.size() == 0) {
            gunsByPlayer.put(player.playerIndex, defaultGuns);
        }
        else {
            DictionaryKeyValue<Integer, Gun> guns = createGunMap();
            gunsByPlayer.put(player.playerIndex, guns);
        }
    }
}
