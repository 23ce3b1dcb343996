/*
 * init runs after the catalogue loads. It turns each InformationCenter group into an itemLists
 * entry holding that group's ids as an array, then reads each gadget's price from the catalogue.
 * Until init runs, itemLists is empty and every gadget price is 0. The nested classes hold fixed
 * id strings, and Java initialises each one's int id from PlatformService.hashString when that
 * class is first used.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

/**
 * Shop names shared by the catalogue, the inventory and the HUD. Gadget ids are the catalogue's
 * item ids and the names PlayerInventory counts them under; init fills each shop list and each
 * gadget's price from the loaded catalogue.
 */
public class StoreConstants {

    /** Shop list name (a group of jsonFiles/storeItems.json) to the item ids it shows. */
    public static DictionaryKeyValue<String, String[]> itemLists = new DictionaryKeyValue<>();

    public static void init() {
        // A new table each call, so groups that leave the catalogue do not remain between calls.
        itemLists = new DictionaryKeyValue<>();
        Iterator<String> names = InformationCenter.groups.keys();
        while (names.hasNext()) {
            String name = names.next();
            ArrayList<String> ids = InformationCenter.groups.get(name);
            // The ids are copied into a new array in group order.
            String[] list = new String[ids.size()];
            for (int i = 0; i < list.length; i++) {
                list[i] = ids.get(i);
            }
            itemLists.put(name, list);
        }
        // Each price is read once here; a gadget missing from the catalogue gets -999.
        Gadgets.Adrenaline.price = Gadgets.priceOf(Gadgets.Adrenaline.ID);
        Gadgets.AirStrike.price = Gadgets.priceOf(Gadgets.AirStrike.ID);
        Gadgets.MachineGunDrone.price = Gadgets.priceOf(Gadgets.MachineGunDrone.ID);
        Gadgets.ChaserDrone.price = Gadgets.priceOf(Gadgets.ChaserDrone.ID);
        Gadgets.HeavyDrone.price = Gadgets.priceOf(Gadgets.HeavyDrone.ID);
    }

    public static class Gadgets {
        public static final String LIFE = "life";
        public static final String RELOAD_GUN = "bullets";
        public static final String GHOST_MODE = "ghostMode";
        /** The two items sold in the pause and quick shops besides the gadgets. */
        public static final String PRIMARY = LIFE;
        /**
         * SECONDARY and the aliases below hold the same strings as LIFE and RELOAD_GUN, so any of
         * them names the same inventory entry.
         */
        public static final String SECONDARY = RELOAD_GUN;
        public static final String PRIMARY_GADGET = PRIMARY;
        public static final String SECONDARY_GADGET = SECONDARY;
        public static final String firstGadgetName = PRIMARY_GADGET;
        public static final String lifeKey = LIFE;
        public static final String bulletsKey = RELOAD_GUN;
        public static final String gun_bleeding = "gunBleeding";
        public static final String gun_fire = "gunFire";

        /** The gadget's price in cash, or -999 when the catalogue has no such gadget. */
        public static int priceOf(String gadgetId) {
            // The cast to int truncates any fraction toward zero.
            return InformationCenter.containsItem(gadgetId) ? (int) InformationCenter.getPrice(gadgetId, 100, 1) : -999;
        }

        public static class Adrenaline {
            public static final String ID = "adrenaline";
            /**
             * Computed once, when the class is first used, from the ID string above.
             */
            public static final int id = PlatformService.hashString(ID);
            public static int price;
        }

        public static class AirStrike {
            public static final String ID = "airstrike";
            public static final int id = PlatformService.hashString(ID);
            public static int price;
        }

        public static class MachineGunDrone {
            public static final String ID = "machineGunDrone";
            public static final int id = PlatformService.hashString(ID);
            public static int price;
        }

        public static class ChaserDrone {
            public static final String ID = "chaserDrones";
            public static final int id = PlatformService.hashString(ID);
            public static int price;
        }

        public static class HeavyDrone {
            public static final String ID = "heavyDrone";
            public static final int id = PlatformService.hashString(ID);
            public static int price;
        }
    }

    /** Rewards named to Game.showRewardedAd, given when the ad returns. */
    public static class RewardsOnAdReturn {
        public static final String STAMINA = "stamina";
    }
}
