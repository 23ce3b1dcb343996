/*
 * Shop entry for a character. It enables a preview for every id except "max", equips through the
 * player profile, and lists its ids from InformationCenter.itemNames. For non-credit types it
 * replaces the base purchase state once four or more names are listed.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;

public class CharacterItems extends Information{

    public CharacterItems(String itemId, int itemType) {
        super(itemId, itemType);

        if(!itemId.equals("max"))
            hasPreview = true;
    }

    @Override
    public int getPurchaseState(int currencyType, int cost, int itemType) {


        // Past this check the cost is ignored. A purchased item with option 101 gives 10, a
        // repurchasable one with option 100 gives 5, and every other case gives 13.
        if (
                (!InformationCenter.isCreditType(itemType)) && (  //If item is a purchasable item and not a credit
                        ((InformationCenter.itemNames.size()) >= (4))
                )
        ) {
            if(isPurchased)
                if(currencyType == 101)
                    return 10;
            if(allowsRepurchase)
                if(currencyType == 100)
                    return 5;
            return 13;
        }
        return super.getPurchaseState(currencyType, cost, itemType);
    }

    @Override
    public void equip() {
        isEquipped = true;
        PlayerProfile.equipCharacter(itemId);
    }

    @Override
    public ArrayList<String> getItemIdList() {
        return InformationCenter.itemNames;
    }

    @Override
    public void unequip() {

    }

    /**
     * Restoring marks the item available and then runs the normal purchase path.
     */
    @Override
    public void onRestore() {
        markAvailable();
        onBought();
    }
}
