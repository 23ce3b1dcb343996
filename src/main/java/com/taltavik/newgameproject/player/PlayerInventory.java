/*
 * Keeps per-player gun slots and gadget counts in static tables, with a shared default inventory
 * used whenever the player argument is null. Gadget counts pass from addGadget to addGadgetCount
 * and then saveGadgetCount, which writes them to Storage. loadGadgets reads them back, and
 * useGadget spends one or opens the shop when none are left. Guns are placed by addGun into one of
 * three slot maps, cycled by selectNextGun, and switched through swapActiveGun, which runs the
 * equip and unequip hooks. initialize must run before any inventory lookup, and deallocate
 * releases what loadPowerUpAssets loaded.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedDictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class PlayerInventory {

    /**
     * Disposed and set to null by deallocate; a null value is skipped there.
     */
    public static Bitmap gadgetBitmap;
    public static Inventory defaultInventory;
    /**
     * Keyed by Player.playerIndex; getInventory reads it for every non-null player.
     */
    public static DictionaryKeyValue<Integer, Inventory> inventories;
    public static EmptyGun emptyGun;

    /**
     * Both maps are keyed by the power-up id passed to loadPowerUpAssets and emptied by
     * deallocate.
     */
    public static DictionaryKeyValue<Integer, PowerUpAnimation> powerUpAnimations = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<Integer, Bitmap> powerUpBitmaps = new DictionaryKeyValue<>();

    /**
     * Replaces all three shared objects, so any inventories built before are dropped.
     */
    public static void initialize() {
        inventories = new DictionaryKeyValue<>();
        defaultInventory = new Inventory();
        emptyGun = new EmptyGun();
    }

    /**
     * Empties the default inventory's slot maps and counts, then refills its counts from Storage
     * through loadGadgets(null).
     */
    public static void resetGadgets() {
        defaultInventory.clearSlots();
        loadGadgets(null);
    }

    public static void clearGadgets() {
        onPlayerSwitched(null);
    }

    public static void clearGadgetCounts(Player player) {
        getInventory(player).gadgetCounts.clear();
    }

    /**
     * Each wrapper passes a fixed gadget name, and its string id from PlatformService becomes the
     * count key.
     */
    public static void addAdrenaline(int count, boolean isStore, Player player) {
        addGadget("adrenaline", count, isStore, player);
    }

    public static void addAirstrike(int count, boolean isStore, Player player) {
        addGadget("airstrike", count, isStore, player);
    }

    public static void addMachineGunDrone(int count, boolean isStore, Player player) {
        addGadget("machineGunDrone", count, isStore, player);
    }

    public static void addChaserDrone(int count, boolean isStore, Player player) {
        addGadget("chaserDrones", count, isStore, player);
    }

    public static void addHeavyDrone(int count, boolean isStore, Player player) {
        addGadget("heavyDrone", count, isStore, player);
    }

    public static void addGadget(String gadget, int count, boolean isStore, Player player) {
        addGadgetCount(PlatformService.getStringId(gadget), count, isStore, player);
    }

    /**
     * Adds to the stored count rather than setting it, and persists the total right away: a stored
     * 2 plus count 3 gives 5, saved as "5". A negative count lowers the total and is not clamped.
     */
    public static void addGadgetCount(int gadgetType, int count, boolean isStore, Player player) {
        Inventory inventory = getInventory(player);
        int gadgetCount;

        if (inventory.gadgetCounts.containsKey(gadgetType)){
            gadgetCount = inventory.gadgetCounts.get(gadgetType);
        }else
            gadgetCount = 0;

        gadgetCount += count;

        inventory.gadgetCounts.put(gadgetType, gadgetCount);

        saveGadgetCount(gadgetType, gadgetCount);
    }

    /**
     * Picks the Storage key for the gadget id; in a non-boss mode other than 1001, an AirStrike
     * count in mode 7 is saved under "current_airstrike_7".
     */
    public static void saveGadgetCount(int gadgetId, int gadgetCount) {
        String countStr = "" + gadgetCount;
        String key = null;
        if (gadgetId == StoreConstants.Gadgets.Adrenaline.id) {
            key = "current_adrenaline";
        } else if (gadgetId == StoreConstants.Gadgets.AirStrike.id) {
            key = "current_airstrike";
        } else if (gadgetId == StoreConstants.Gadgets.MachineGunDrone.id) {
            key = "current_MachineGunDrone";
        } else if (gadgetId == StoreConstants.Gadgets.ChaserDrone.id) {
            key = "current_ChaserDrone";
        } else if (gadgetId == StoreConstants.Gadgets.HeavyDrone.id) {
            key = "current_HeavyDrone";
        }
        // Modes other than 1001 and boss modes keep their counts under a mode-specific key
        boolean isSpecialMode = (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId != 1001 && !LevelInfo.currentGameMode.bossMode);
        if (isSpecialMode) {
            key = key + "_" + LevelInfo.currentGameMode.modeId;
        }
        // The count is stored as decimal text, which loadGadgets parses back with
        // Integer.parseInt.
        Storage.save(key, countStr);

    }

    public static int getGadgetCountByName(String gadgetName, Player player) {
        return getGadgetCount(PlatformService.getStringId(gadgetName), player);
    }

    /**
     * A gadget with no entry reads as 0.
     */
    public static int getGadgetCount(int gadgetId, Player player) {
        if (getInventory(player).gadgetCounts.containsKey(gadgetId)) {
            return getInventory(player).gadgetCounts.get(gadgetId);
        }
        return 0;
    }

    /**
     * With a count above 0, each branch takes one only when the gadget's effect actually happens.
     * With none left, it opens the shop instead.
     */
    public static void useGadget(int gadgetId, Player player) {
        Inventory inventory = getInventory(player);
        int gadgetCount = 0;
        if (inventory.gadgetCounts.containsKey(gadgetId)) {
            gadgetCount = inventory.gadgetCounts.get(gadgetId);
        }

        if (gadgetCount > 0) {
            // This counter rises and is saved on every press that has stock, before the branch
            // below decides whether the gadget fires.
            PlayerProfile.totalGadgetsPurchased++;
            Storage.save("total_gadgets_purchased", "" + PlayerProfile.totalGadgetsPurchased);
            // The equality test fires the event once, at the moment the counter reaches exactly
            // 12.
            if (PlayerProfile.totalGadgetsPurchased == 12) {
                SidePacksManager.triggerEvent("EVENT_UTILITY_PACK");
            }
            if (gadgetId == StoreConstants.Gadgets.Adrenaline.id) {
                boolean gotUsed = player.tryRevive();
                if (gotUsed)
                    gadgetCount--;
            } else if (gadgetId == StoreConstants.Gadgets.AirStrike.id) {
                long curTime = PlatformService.getCurrentTime();
                // Fires in a game view when more than 1300 time units have passed since the last
                // press, or on the first press ever (time 0). With the last press at 1000, a press
                // at 2000 fails (1000 is not above 1300) while one at 3400 fires.
                if ((Constants.isGameView(GameManager.currentView.screenType) && (curTime - inventory.lastAirstrikeTime) > 1300) || inventory.lastAirstrikeTime == 0) {
                    // The plane is built for the current player from playerQuery, not for the
                    // player argument.
                    EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), new AirStrikePlane(ViewGameplay.playerQuery.getCurrentPlayer()), null);
                    gadgetCount--;
                }
                // The time is updated even when nothing fired, so pressing again within the window
                // keeps pushing the next allowed strike back.
                inventory.lastAirstrikeTime = curTime;
            } else if (gadgetId == StoreConstants.Gadgets.ChaserDrone.id) {
                boolean gotUsed = ChaserDrone.toggleSpawn(ViewGameplay.playerQuery.getCurrentPlayer());
                if (gotUsed)
                    gadgetCount--;
            } else if (gadgetId == StoreConstants.Gadgets.MachineGunDrone.id) {
                MachineGunDrone machineGunDrone = MachineGunDrone.toggleDrone(ViewGameplay.playerQuery.getCurrentPlayer());
                if (machineGunDrone != null)
                    gadgetCount--;
            } else if (gadgetId == StoreConstants.Gadgets.HeavyDrone.id) {
                boolean gotUsed = HeavyDrone.toggleDrone(ViewGameplay.playerQuery.getCurrentPlayer());
                if (gotUsed)
                    gadgetCount--;
            }

            // Written back and saved even when unchanged.
            inventory.gadgetCounts.put(gadgetId, gadgetCount);
            saveGadgetCount(gadgetId, gadgetCount);
        } else {
            // In mode 1001, on the level whose index equals Level.stage, an empty gadget does
            // nothing instead of opening the shop.
            if (LevelInfo.currentGameMode.modeId == 1001 && LevelInfo.getCurrentLevel().getLevelIndex() == Level.stage) {
                return;
            }
            String gadgetName = PlatformService.getStringFromId(gadgetId);
            // These three names get a suffix that selects the shop entry, so "airstrike" opens
            // "airstrikeInGame".
            if(gadgetName.equals(StoreConstants.Gadgets.firstGadgetName) || gadgetName.equals("adrenaline") || gadgetName.equals("airstrike")){
                gadgetName+="InGame";
            }
            ShopManagerV2.openShop(gadgetName, 100, 0);
        }
    }

    public static LinkedDictionaryKeyValue<Integer, Gun> getPrimaryGuns(Player player) {
        return getInventory(player).primaryGunSlots;
    }

    public static void addGun(Gun g, Player player) {
        getInventory(player).addGun(g, player);
    }

    public static void selectNextGun(Player player) {
        getInventory(player).selectNextGun(player);
    }

    /**
     * Disposes the current gun, reloads secondaryGun and makes it active; secondaryGun must be
     * set, since it is dereferenced without a check.
     */
    public static void reloadActiveGun(Player player) {
        if (getInventory(player).activeGun != null)
            getInventory(player).activeGun.dispose();

        Gun g = getInventory(player).secondaryGun;
        g.reload();
        swapActiveGun(g, player);
    }

    public static void swapActiveGun(Gun g, Player player) {
        getInventory(player).swapActiveGun(g, player);
    }

    /**
     * Returns the one shared EmptyGun for any player.
     */
    public static Gun getEmptyGun(Player player) {
        return emptyGun;
    }

    /**
     * A null player maps to defaultInventory; otherwise the lookup uses playerIndex.
     */
    public static Inventory getInventory(Player player) {
        return player == null ? defaultInventory : inventories.get(player.playerIndex);
    }

    /** The shop key of the gun held by the player with this index (Player.getId), or null. */
    public static String getEquippedItem(int playerIndex) {
        Inventory inventory = inventories.get(playerIndex);
        return inventory == null || inventory.activeGun == null ? null : inventory.activeGun.weaponKey;
    }

    public static String getInventoryKey(Player player) {
        return getInventory(player).inventoryKey;
    }

    /** Reloads the stored gadget counts into the inventory of the player with this index (Player.getId). */
    public static void refreshItems(int playerIndex) {
        // Loads into the gameplay player's own inventory only when its id matches the index; any
        // other index reloads the default inventory.
        Player player = ViewGameplay.instance.getPlayer();
        loadGadgets(player != null && player.getId() == playerIndex ? player : null);
    }

    public static void onPlayerSwitched(Player p) {
    }

    public static void onPlayerRespawn(Player p) {

    }

    /**
     * Empties each map by removing keys through its iterator: animations get refresh called per
     * entry, and bitmaps are disposed before removal.
     */
    public static void deallocate() {
        if (powerUpAnimations != null) {
            Iterator<Integer> it = powerUpAnimations.keys();
            while (it.hasNext()) {
                it.next();
                powerUpAnimations.refresh();
                it.remove();
            }
            powerUpAnimations.clear();
        }

        if (powerUpBitmaps != null) {
            Iterator<Integer> it = powerUpBitmaps.keys();
            while (it.hasNext()) {
                powerUpBitmaps.get(it.next()).dispose();
                it.remove();
            }
            powerUpBitmaps.clear();
        }

        if (gadgetBitmap != null){
            gadgetBitmap.dispose();
        }
        gadgetBitmap = null;
    }

    public static Gun getFirstGunFrom(DictionaryKeyValue<Integer, Gun> gunSlots, Player player) {
        return getInventory(player).getFirstGun(gunSlots);
    }

    /**
     * Either name may be null to skip that asset. Animations load with a 0.13 scale and bitmaps
     * from the Player images folder.
     */
    public static void loadPowerUpAssets(int powerUp, String powerUpAnimation, String powerUpBitmap) {
        if (powerUpAnimation != null) {
            PowerUpAnimation p = new PowerUpAnimation(new SkeletonResources(powerUpAnimation, 0.13f));
            powerUpAnimations.put(powerUp, p);
        }
        if (powerUpBitmap != null) {
            Bitmap b = new Bitmap("Images/GameObjects/Player/" + powerUpBitmap);
            powerUpBitmaps.put(powerUp, b);
        }
    }

    /**
     * Clears counts first so the adds below set values instead of adding to old ones. Each gadget
     * defaults to 1 when nothing is stored, and each add also writes its count back. It reads the
     * keys without the mode suffix, and non-numeric stored text makes parseInt throw
     * NumberFormatException.
     */
    public static void loadGadgets(Player player) {
        clearGadgetCounts(player);

        String adrenaline = "current_adrenaline";
        String airstrike = "current_airstrike";
        String machinegunDrone = "current_MachineGunDrone";
        String chaseDrone = "current_ChaserDrone";
        String heavyDrone = "current_HeavyDrone";

        int adrenlineCount = 1;
        adrenlineCount = Integer.parseInt(Storage.get(adrenaline, "" + adrenlineCount));
        addAdrenaline(adrenlineCount, true, player);

        int chaseDroneCount = 1;
        chaseDroneCount = Integer.parseInt(Storage.get(chaseDrone, "" + chaseDroneCount));
        addChaserDrone(chaseDroneCount, true, player);

        int heavyDroneCount = 1;
        heavyDroneCount = Integer.parseInt(Storage.get(heavyDrone, "" + heavyDroneCount));
        addHeavyDrone(heavyDroneCount, false, player);

        int machineDroneCount = 1;
        machineDroneCount = Integer.parseInt(Storage.get(machinegunDrone, "" + machineDroneCount));
        addMachineGunDrone(machineDroneCount, true, player);

        int airstrikeCount = 1;
        airstrikeCount = Integer.parseInt(Storage.get(airstrike, "" + airstrikeCount));
        addAirstrike(airstrikeCount, true, player);
    }

    /**
     * A Gun whose update, reload and equip hooks all do nothing, returned by getEmptyGun.
     */
    private static class EmptyGun extends Gun {

        public EmptyGun() {
        }

        @Override
        public void update() {
        }

        @Override
        public void reload() {
        }

        @Override
        public void onEquip(Gun g) {

        }

        @Override
        public void onUnequip(Gun g) {

        }


    }

    /**
     * Per-player state: three gun slot maps, the active and secondary gun, gadget counts and the
     * last airstrike time.
     */
    static class Inventory {
        /**
         * Zero means no airstrike yet, which lets the first one skip the delay check in useGadget.
         */
        public long lastAirstrikeTime;
        public String inventoryKey;
        public Gun activeGun = null;
        public Gun secondaryGun = null;
        public LinkedDictionaryKeyValue<Integer, Gun> primaryGunSlots = new LinkedDictionaryKeyValue<>();
        public LinkedDictionaryKeyValue<Integer, Gun> secondaryGunSlots = new LinkedDictionaryKeyValue<>();
        public LinkedDictionaryKeyValue<Integer, Gun> tertiaryGunSlots = new LinkedDictionaryKeyValue<>();
        public ArrayList<String> gunNames = new ArrayList<>();
        public ArrayList<Gun> gunList = new ArrayList<>();
        public LinkedDictionaryKeyValue<Integer, Integer> gadgetCounts = new LinkedDictionaryKeyValue<>();

        public Inventory() {
        }

        /**
         * Installs new empty maps; activeGun, secondaryGun, gunNames and gunList are kept.
         */
        public void clearSlots(){
            primaryGunSlots = new LinkedDictionaryKeyValue<>();
            secondaryGunSlots = new LinkedDictionaryKeyValue<>();
            tertiaryGunSlots = new LinkedDictionaryKeyValue<>();

            gadgetCounts = new LinkedDictionaryKeyValue<>();
        }

        /**
         * The old gun is unequipped with the new gun as its argument, then the new gun's onEquip
         * receives the old one. activeGun must already be non-null.
         */
        public void swapActiveGun(Gun g, Player player) {
            activeGun.stopSound();
            activeGun.reloading = false;
            activeGun.onUnequip(g);
            g.onEquip(activeGun);
            activeGun = null;
            activeGun = g;
            activeGun.reloading = true;
            if (!player.suppressEquipSound) {
                SoundManager.playSound(155, false);
            }
            player.onGunEquipped(activeGun);

        }

        /**
         * Returns the gun under the first key the iterator yields; the hasNext result is not used.
         */
        public Gun getFirstGun(DictionaryKeyValue<Integer, Gun> gunSlots) {
            Iterator<Integer> it = gunSlots.keys();
            it.hasNext();
            return gunSlots.get(it.next());
        }

        /**
         * Cycles primary, then secondary, then tertiary, then back to primary. With primary A,
         * secondary S and tertiary T, the active gun moves A to S, S to T, and T to A.
         */
        public void selectNextGun(Player player) {

            // The primary values are copied in reverse: values [A, B] become gunArray [B, A].
            Object[] tempArray = primaryGunSlots.values();
            Gun[] gunArray = new Gun[tempArray.length];
            for (int i = tempArray.length - 1; i >= 0; i--) {
                gunArray[i] = (Gun) tempArray[tempArray.length - i - 1];
            }
            Gun tempGun = null;
            // From the first primary gun, the next is the second primary when there are two;
            // otherwise it is the first secondary, then the first tertiary.
            if (gunArray.length > 0 && gunArray[0] != null && gunArray[0].equals(activeGun)) {

                if (gunArray.length == 2)
                    tempGun = gunArray[1];

                if (tempGun == null)
                    tempGun = getFirstGun(secondaryGunSlots);

                if (tempGun == null)
                    tempGun = getFirstGun(tertiaryGunSlots);

            } else if (gunArray.length > 0 && gunArray[0] == null) {

                tempGun = getFirstGun(secondaryGunSlots);

                if (tempGun == null)
                    tempGun = getFirstGun(tertiaryGunSlots);
            }

            // These later checks override the choice above: from the second primary go to
            // secondary, or tertiary if there is none; from the first secondary go to tertiary.
            if (gunArray.length == 2 && gunArray[1] != null && gunArray[1].equals(activeGun)) {

                tempGun = getFirstGun(secondaryGunSlots);

                if (tempGun == null)
                    tempGun = getFirstGun(tertiaryGunSlots);

            } else {

                if (getFirstGun(secondaryGunSlots) != null && getFirstGun(secondaryGunSlots).equals(activeGun))
                    tempGun = getFirstGun(tertiaryGunSlots);

            }

            // From the tertiary gun, wrap to gunArray[0], or to secondary when primary is empty.
            if (getFirstGun(tertiaryGunSlots) != null && getFirstGun(tertiaryGunSlots).equals(activeGun)) {
                if (gunArray.length > 0)
                    tempGun = gunArray[0];
                else
                    tempGun = getFirstGun(secondaryGunSlots);
            }

            // When no rule matched, fall back to the first primary gun.
            if (tempGun == null)
                tempGun = getFirstGun(primaryGunSlots);

            // tempGun must be non-null here, since swapActiveGun dereferences it.
            swapActiveGun(tempGun, player);

        }

        /**
         * A gun whose slot key is already in any map is not stored again. Otherwise it fills
         * secondary first, then tertiary, then replaces the map that holds the active gun's slot.
         * In every case it becomes the active gun.
         */
        public void addGun(Gun g, Player player) {
            g.update();


            if (player != null)
                player.onGunEquipped(g);
            if (primaryGunSlots.containsKey(g.slot)) {
            } else if (secondaryGunSlots.containsKey(g.slot)) {
            } else if (tertiaryGunSlots.containsKey(g.slot)) {
            } else {
                if (secondaryGunSlots.size() == 0) {
                    secondaryGunSlots.put(g.slot, g);
                } else if (tertiaryGunSlots.size() == 0) {
                    tertiaryGunSlots.put(g.slot, g);
                } else if (primaryGunSlots.containsKey(activeGun.slot) || primaryGunSlots.containsKey(secondaryGun.slot)) {
                    primaryGunSlots.clear();
                    primaryGunSlots.put(g.slot, g);
                } else if (secondaryGunSlots.containsKey(activeGun.slot)) {
                    secondaryGunSlots.clear();
                    secondaryGunSlots.put(g.slot, g);
                } else if (tertiaryGunSlots.containsKey(activeGun.slot)) {
                    tertiaryGunSlots.clear();
                    tertiaryGunSlots.put(g.slot, g);
                }
            }

            // The outgoing gun is unequipped with the incoming gun as its argument and has its
            // sound and reload flag reset.
            if (activeGun != null) {
                activeGun.onUnequip(g);
                activeGun.stopSound();
                activeGun.reloading = false;
                activeGun = null;
            }
            activeGun = g;
            // Stats are reloaded from weaponKey on every add, and reloading is turned on for the
            // new gun.
            activeGun.loadStats(activeGun.weaponKey);
            activeGun.reloading = true;
        }
    }
}
