/*
 * Keeps the player's loadout in three static lists: primary guns, pistols and a single melee key.
 * It also keeps the shop's selection state in InformationCenter in step with them. loadGunSlots
 * must run before any equip call, because it creates the lists with one null placeholder per slot,
 * and equipGun and placeGun replace those placeholders by index. Equipping builds a Gun from its
 * key, swaps it into the slot, deselects the gun it displaced and selects the new one; when save
 * is set, the key is also written into a comma-separated Storage entry. loadLevelArmoury fills the
 * slots from a per-mode JSON armoury, and getGunStockLevel rates an item's quantity against the
 * level the current mode requires.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class GunSlotAndEquip {

    /**
     * Each slot list holds a Gun or null; a slot is a fixed index, so entries are replaced in
     * place rather than appended.
     */
    public static ArrayList<Gun> primaryGuns;
    public static ArrayList<Gun> pistolGuns;
    /**
     * Holds melee weapon keys, not Gun objects; equipMelee keeps exactly one entry here.
     */
    public static ArrayList<String> meleeGuns;

    /**
     * Undoes the selection that selectGun made for this key.
     */
    public static void releaseGun(String weaponKey) {
        InformationCenter.deselectItem(weaponKey);
    }
    public static void doNothing(){};

    public static void initLists() {
        primaryGuns = new ArrayList<Gun>();
        pistolGuns = new ArrayList<Gun>();
        meleeGuns = new ArrayList<String>();
    }

    public static void equipPrimaryGun(String weaponKey, int slotNo, boolean save) {
        equipGun(weaponKey, slotNo, primaryGuns, save);
    }

    /**
     * Returns null instead of failing when the slot is past the list's end; with the single slot
     * loadGunSlots creates, slot 1 always yields null.
     */
    public static Gun getPrimaryGun(int slot) {
        if (primaryGuns.size() <= slot) {
            return null;
        }
        return getGunAt(primaryGuns, slot);
    }

    /**
     * Reads entry 0 with no size check, so this relies on loadGunSlots or equipMelee having added
     * a key.
     */
    public static String getMeleeGunName() {
        return meleeGuns.get(0);
    }

    public static void loadGunSlots() {

        // Deselects every weapon still held before the lists are replaced, so the shop no longer
        // marks them as selected.
        releaseGunResources();
        initLists();
        //เคลียร์ช่อง เผื่อเปลี่ยนอาวุธ
        for (int i=0; i<1; i++) {
            // One null placeholder per slot is needed because equipGun and placeGun read and
            // replace entries by index, so the slot must already exist.
            primaryGuns.add(null);
        }

        for (int i=0; i<1; i++) {
            pistolGuns.add(null);
        }

        // The melee key comes from Storage and falls back to "knife" when nothing was saved.
        meleeGuns.add(Storage.get("savedMeleeGunList1", "knife"));
    }
    // always uses the first pistol slot
    public static void equipPistolGun(String weaponKey, int slotNo, boolean save) {
        // The slot argument is ignored here; the gun always goes into pistol slot 0 and is
        // written to Storage only when save is true.
        equipGun(weaponKey, 0 , pistolGuns, save);
    }
    public static Gun getPistolGun(int slot) {
        if (pistolGuns.size() <= slot) {
            return null;
        }
        return getGunAt(pistolGuns, slot);
    }

    /**
     * Returns an empty string both for a missing slot and for an empty one, so callers can display
     * the result directly.
     */
    public static String getPistolName(int slot) {
        if (pistolGuns.size() <= slot) {
            return "";
        }
        Gun gun = getGunAt(pistolGuns, slot);
        if (gun != null)
            return InformationCenter.getName(gun.weaponKey);
        else
            return "";
    }

    public static Bitmap getPistolIcon(int slot) {
        if (pistolGuns.size() <= slot) {
            return null;
        }
        Gun gun = getGunAt(pistolGuns, slot);
        if (gun != null)
            return GUIData.getIcon(gun.weaponKey);
        else
            return null;
    }

    /**
     * Falls back to the label "Primary Gun" when the slot is missing or empty, unlike
     * getPistolName, which returns "".
     */
    public static String getPrimaryGunName(int slot) {
        if (primaryGuns.size() <= slot) {
            return "Primary Gun";
        }
        Gun gun = getGunAt(primaryGuns, slot);
        if (gun != null)
            return InformationCenter.getName(gun.weaponKey);
        else
            return "Primary Gun";
    }

    public static Bitmap getPrimaryIcon(int slot) {
        if (primaryGuns.size() <= slot) {
            return null;
        }
        Gun gun = getGunAt(primaryGuns, slot);
        if (gun != null)
            return GUIData.getIcon(gun.weaponKey);
        else
            return null;
    }

    /**
     * Returns early when targetList.contains reports the new gun already present, so re-equipping
     * the same weapon changes nothing. Otherwise the gun in the slot is cleared and its key
     * deselected, then placeGun stores the new gun and selectGun marks it selected.
     */
    public static void equipGun(String weaponKey, int slot, ArrayList<Gun> targetList, boolean save) {
        Gun gun = GunAndMeleeItems.createGun(weaponKey);
        if (targetList.contains(gun)) return;
        if (targetList.get(slot) != null) {
            //change item of slot
            Gun lastAccessedGun = targetList.get(slot);
            removeGunAt(targetList, slot);
            releaseGun(lastAccessedGun.weaponKey);
        }
        // Clears the slot even when it was already empty; placeGun clears it once more before
        // inserting.
        removeGunAt(targetList, slot);
        placeGun(slot, targetList, gun, save);
        selectGun(weaponKey);
    }

    /**
     * Level 1001 and boss modes reset the player data instead of reading an armoury. Other levels
     * read the JSON entry named by getGameModeName. Levels 1004, 1008 and 1009 skip the gun slots
     * and reset gadgets, but they still load the melee weapon, price multipliers and lives.
     */
    public static void loadLevelArmoury(int level) {

        if (level == 1001 || LevelInfo.getGameModeById(level).bossMode) {
            LevelInfo.resetPlayerData();
        } else {
            JsonReader parser = new JsonReader();
            JsonValue jsonFile = parser.parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json"));
            JsonValue modeArmoury = jsonFile.get(LevelInfo.getGameModeName(level));

            if (level != 1004 && level != 1008 && level != 1009) {
                JsonValue primaryGunsJV = modeArmoury.get("primaryGun");

                JsonValue pistolGunsJV = modeArmoury.get("pistolGun");

                // Recreates the slots before equipping, so guns from the previous level do not
                // remain.
                GunSlotAndEquip.loadGunSlots();

                //equip primary guns
                for (int i = 0; i < primaryGunsJV.size; i++) {
                    // Each gun is named by the JSON child's name, not its value. Its index is
                    // passed on as the slot, and false means nothing is written to Storage.
                    String gunName = primaryGunsJV.get(i).name;
                    equipGunByType(gunName, i, false);
                }

                //equip pistol guns
                for (int i = 0; i < pistolGunsJV.size; i++) {
                    String gunName = pistolGunsJV.get(i).name;
                    equipGunByType(gunName, i, false);
                }
            } else {
                LevelInfo.resetGadgets();
            }

            // Only the first melee entry is read; any others in the array are ignored.
            JsonValue meleeGunJV = modeArmoury.get("melee");

            //assume one melee
            String meleeItemName = meleeGunJV.get(0).name;
            equipMelee(meleeItemName, false);

            // Runs after every equip call, so the player's inventory is refreshed against the
            // final loadout.
            PlayerInventory.refreshItems(ViewGameplay.instance.getPlayer().getId());

            //price modifier
            InformationCenter.setPriceMultiplier("airstrike", Float.parseFloat(modeArmoury.get("priceMultipliers").getString("airstrike")));
            InformationCenter.setPriceMultiplier("adrenaline", Float.parseFloat(modeArmoury.get("priceMultipliers").getString("adrenaline")));
            InformationCenter.setPriceMultiplier(StoreConstants.Gadgets.PRIMARY_GADGET, Float.parseFloat(modeArmoury.get("priceMultipliers").getString(StoreConstants.Gadgets.PRIMARY_GADGET)));
            InformationCenter.setPriceMultiplier(StoreConstants.Gadgets.SECONDARY_GADGET, Float.parseFloat(modeArmoury.get("priceMultipliers").getString(StoreConstants.Gadgets.SECONDARY_GADGET)));
            InformationCenter.setPriceMultiplier("machineGunDrone", Float.parseFloat(modeArmoury.get("priceMultipliers").getString("machineGunDrone")));
            InformationCenter.setPriceMultiplier("chaserDrones", Float.parseFloat(modeArmoury.get("priceMultipliers").getString("chaserDrone")));
            InformationCenter.setPriceMultiplier("heavyDrone", Float.parseFloat(modeArmoury.get("priceMultipliers").getString("heavyDrone")));

            //player default lives
            PlayerProfile.setLives(Integer.parseInt(modeArmoury.getString("defaultLives")));
            LevelInfo.currentGameMode.lives = PlayerProfile.getLives();
        }
    }

    /**
     * Any item type other than 1 or 7 is treated as melee: the player's equipped item and the
     * current melee key are deselected before equipMelee replaces it. isStartScene is passed on as
     * the save flag.
     */
    public static void equipGunByType(String name, int id, boolean isStartScene) {
        // item type 1: primary gun, 7: pistol
        int gunType = InformationCenter.getItemType(name);
        if (gunType == 1) {
            equipPrimaryGun(name, id, isStartScene);
        } else if (gunType == 7) {
            equipPistolGun(name, id, isStartScene);
        } else {
            InformationCenter.deselectItem(PlayerInventory.getEquippedItem(ViewGameplay.instance.getPlayer().getId()));
            if(meleeGuns != null && meleeGuns.get(0) != null)InformationCenter.deselectItem(meleeGuns.get(0));
            equipMelee(name, isStartScene);
        }
    }

    /**
     * For types other than 1 and 7, only the player's equipped item is deselected; meleeGuns keeps
     * its entry.
     */
    public static void removeGun(String weaponKey) {
        int gunType = InformationCenter.getItemType(weaponKey);
        if (gunType == 1) {
            removeGunFromList(primaryGuns, weaponKey);
        } else if (gunType == 7) {
            removeGunFromList(pistolGuns, weaponKey);
        } else {
            InformationCenter.deselectItem(PlayerInventory.getEquippedItem(ViewGameplay.instance.getPlayer().getId()));
        }
    }

    public static void removeGunFromList(ArrayList<Gun> list, String weaponKey) {
        // The slot is found with indexOf using a freshly created Gun for the key, then cleared to
        // null so the slot count stays the same.
        Gun gun = GunAndMeleeItems.createGun(weaponKey);
        if (gun != null) {
            removeGunAt(list, list.indexOf(gun));
            InformationCenter.deselectItem(weaponKey);
        }
    }

    /**
     * The Storage key is chosen by item type: type 1 goes to the primary entry and every other
     * type to the pistol entry. The placeholder at the slot is removed and the gun is inserted at
     * the same index, so the list length does not change.
     */
    public static void placeGun(int slot, ArrayList<Gun> targetList, Gun gun, boolean save) {
        String key = null;
        if (InformationCenter.getItemType(gun.weaponKey) == 1) {
            key = "savedPrimaryGunList1";
        } else {
            key = "savedPistolGun1";
        }
        removeGunAt(targetList, slot);
        targetList.remove(slot);
        targetList.insert(slot, gun);
        if (!save) return;
        // The saved value holds one key per slot, separated by commas; only the field at this slot
        // is replaced and the fields are joined again. For example, with slot 1 and key "smg",
        // "rifleA,rifleB" becomes "rifleA,smg".
        String p = Storage.get(key, " , ");
        String[] items = Utility.split(p, ",");
        items[slot] = gun.weaponKey;

        p = "";
        for (int i = 0; i < items.length; i ++) {
            p += items[i];
            if (i != items.length -1) {
                p += ",";
            }
        }
        Storage.save(key, p);
    }

    /**
     * Replaces the entry instead of removing it, so later slot indexes do not shift.
     */
    public static void removeGunAt(ArrayList<Gun> targetList, int slot) {
        targetList.remove(slot);
        targetList.insert(slot, null);
    }

    public static void selectGun(String weaponKey) {
        InformationCenter.selectItem(weaponKey);
    }

    /**
     * The previous key is not deselected here; equipGunByType and loadGunSlots do that before a
     * new melee weapon is set.
     */
    public static void equipMelee(String weaponKey, boolean save) {
        meleeGuns.clear();
        meleeGuns.add(weaponKey);
        InformationCenter.selectItem(weaponKey);
        if (!save) return;
        Storage.save("savedMeleeGunList1", weaponKey);
    }

    public static void releaseGunResources() {
        // Does nothing before the first initLists, while the lists are still null.
        if (primaryGuns == null) return;
        for (int i = 0; i < primaryGuns.size(); i ++) {
            if (primaryGuns.get(i) != null) {
                releaseGun(primaryGuns.get(i).weaponKey);
            }
        }
        for (int i = 0; i < pistolGuns.size(); i ++) {
            if (pistolGuns.get(i) != null) {
                releaseGun(pistolGuns.get(i).weaponKey);
            }
        }

        for (int i = 0; i < meleeGuns.size(); i ++) {
            if (meleeGuns.get(i) != null) {
                releaseGun(meleeGuns.get(i));
            }
        }
    }

    /**
     * Bounds-checked read used by the getters; only indexes past the end are caught.
     */
    public static Gun getGunAt(ArrayList<Gun> targetList, int slot) {
        if (targetList.size() <= slot) {
            return null;
        }
        return targetList.get(slot);
    }

    /**
     * Checks primary slot 0, primary slot 1, pistol slot 0 and then the melee key, in that order.
     * Returns the first whose stock level is "veryLow", or null when none is.
     */
    public static String getWeakestGunName() {
        if (GunSlotAndEquip.getPrimaryGun(0) != null && GunSlotAndEquip.getGunStockLevel(GunSlotAndEquip.getPrimaryGun(0).weaponKey).equals("veryLow")) return GunSlotAndEquip.getPrimaryGun(0).weaponKey;
        else if (GunSlotAndEquip.getPrimaryGun(1) != null && GunSlotAndEquip.getGunStockLevel(GunSlotAndEquip.getPrimaryGun(1).weaponKey).equals("veryLow")) return GunSlotAndEquip.getPrimaryGun(1).weaponKey;
        else if (GunSlotAndEquip.getPistolGun(0) != null && GunSlotAndEquip.getGunStockLevel(GunSlotAndEquip.getPistolGun(0).weaponKey).equals("veryLow")) return GunSlotAndEquip.getPistolGun(0).weaponKey;
        else if (GunSlotAndEquip.getMeleeGunName() != null && GunSlotAndEquip.getGunStockLevel(GunSlotAndEquip.getMeleeGunName()).equals("veryLow")) return GunSlotAndEquip.getMeleeGunName();
        else return null;
    }

    /**
     * Picks the required amount by item type: from the current level when the mode id is 1001,
     * from the selected mission's power in boss modes, and from the game mode's level otherwise.
     */
    public static String getGunStockLevel(String weaponKey) {
        float requireAmount, amount;
        amount = InformationCenter.getQuantity(weaponKey);
        if (InformationCenter.getItemType(weaponKey) == 7) {
            requireAmount = (1001 == LevelInfo.currentGameMode.modeId) ? LevelInfo.getCurrentLevel().secondaryGunLevel : (LevelInfo.currentGameMode.bossMode) ? AreaInfo.levelSelectArea.currentMission.pistolPower : LevelInfo.currentGameMode.pistolLevel;
        } else if (InformationCenter.getItemType(weaponKey) == 1) {
            requireAmount = (1001 == LevelInfo.currentGameMode.modeId) ? LevelInfo.getCurrentLevel().primaryGunLevel : (LevelInfo.currentGameMode.bossMode) ? AreaInfo.levelSelectArea.currentMission.riflePower : LevelInfo.currentGameMode.primaryGunLevel;
        } else {
            requireAmount = (1001 == LevelInfo.currentGameMode.modeId) ? LevelInfo.getCurrentLevel().specialGunLevel : (LevelInfo.currentGameMode.bossMode) ? AreaInfo.levelSelectArea.currentMission.meleePower : LevelInfo.currentGameMode.meleeLevel;
        }

        // For example, a required amount of 16 gives "veryLow" for a quantity up to 10 (16 / 1.6),
        // "low" up to about 14.5 (16 / 1.1), and "ok" above that.
        if (amount <= requireAmount / 1.6f) return "veryLow";
        else if (amount <= requireAmount / 1.1) return "low";
        else return "ok";
    }
}
