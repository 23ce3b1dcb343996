package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGunTry;

public class ConsumableItems extends Information {

    public ConsumableItems(String itemId, int itemType) {
        super(itemId, itemType);
        markAvailable();
    }

    @Override
    public void updateInfo(int currencyType, String currencyName) {
        super.updateInfo(currencyType, currencyName);
    }

    @Override
    public void onBought() {

        // Each id grants exactly one crate or starts the trial. Any other id has no effect here.
        if(itemId.equals("enterGunTryMap")) {
            ViewGunTry.openGunTryView();
        } else if(itemId.equals("rareCrate")) {

            PlayerProfile.addRareCrates(1); //Add a rare crate to the player's inventory
        } else if(itemId.equals("legendaryCrate")) {

            PlayerProfile.addLegendaryCrates(1); //Add a legendary crate to the player's inventory
        } else if(itemId.equals("commonCrate")) {

            PlayerProfile.addCommonCrates(1); //Add a common crate to the player's inventory
        }
    }

    @Override
    public void onRestore() {

    }
}
