/*
 * Shop entry for a bundle whose formatted value is a comma-separated list. Buying the bundle
 * equips each known item on the list and sends any pipe-separated pair to PlayerProfile.equipGun.
 * It then records the purchase with SidePacksManager and refreshes the packs. Restoring re-equips
 * only the listed items that are not yet maxed.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ComboPack extends Information {
    public String comboCategory;

    public ComboPack(String itemId, int itemType, JsonValue itemJson) {
        super(itemId, itemType);
        markAvailable();
        JsonValue itemInfo = itemJson.get("ItemInfo");
        // A missing comboPackCategory gives null here, and the next check turns it into "utility".
        comboCategory = itemInfo.getString("comboPackCategory", null);

        if (comboCategory == null) {                //Default the combo category to utility
            comboCategory = "utility";
        }

        // Types 13 and 14 are special packs, and the same two types skip the base onBought.
        if (itemType == 14 || (itemType == 13)) {
            isSpecialPack = true;
        }
    }

    @Override
    public void updateInfo(int option, String arg1) {

    }

    @Override
    public void onBought() {
        if (itemType == 13)             //Types 13 and 14 skip the default purchase behaviour
        {
        } else if (itemType == 14) {
        } else {
            super.onBought();
        }

        // Example: "itemA,gunB|x" equips itemA if InformationCenter knows it, and passes gunB and
        // x to equipGun. An unknown entry with no pipe is skipped.
        String[] construct = Utility.splitByRegex(InformationCenter.getFormattedValue(0, itemId), ",");
        for (int i = 0; i < construct.length; i++) {
            if (InformationCenter.containsItem(construct[i])) {            //If item is an item then equip this item
                InformationCenter.equipItem(construct[i]);
            } else {
                String[] equipmentInfo = Utility.splitByRegex(construct[i], "\\|");
                if (equipmentInfo.length >= 2) {
                    PlayerProfile.equipGun(equipmentInfo[0], equipmentInfo[1]);
                }
            }

        }
        SidePacksManager.onPackBought(itemId);
        // Only this id, compared ignoring case, also completes the champion event before the
        // refresh.
        if (itemId.equalsIgnoreCase("pack70PercentOff"))
            SidePacksManager.completeEvent("EVENT_CHAMPION");
        SidePacksManager.refreshPacks();

    }

    @Override
    public void onRestore() {

        // Unlike onBought, this skips gun pairs, side-pack bookkeeping and the base purchase
        // logic.
        String[] construct = Utility.splitByRegex(InformationCenter.getFormattedValue(0, itemId), ",");
        for (int i = 0; i < construct.length; i++) {
            if (InformationCenter.containsItem(construct[i])) {            //If item is an item then equip this item
                if(!InformationCenter.isMaxed(construct[i]))
                     InformationCenter.equipItem(construct[i]);
            }
        }
    }
}
