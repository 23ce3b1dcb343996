/*
 * selectCrate checks the profile count stored under "item_" plus the crate type. It then sets
 * ViewOpenCrate.crateType before switching to view 525, because that view opens its crate in its
 * constructor and reads the type at that moment.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The warehouse screen of ViewCrateSelect, built from its map. Choosing a crate the player holds
 * opens it in screen 525.
 */
public class CrateSelectScreen extends GuiScreens {

    public CrateSelectScreen(int screenId, DictionaryKeyValue<String, String> settings, GUIGameView gameView) {
        super(screenId, settings, gameView);
    }

    /** Crate types: "commonCrate", "rareCrate", "legendaryCrate". False when none is held. */
    public boolean selectCrate(String crateType) {
        // A count of zero and a missing count both refuse, so view 525 is never opened for a crate
        // the player does not hold.
        if (PlayerProfile.getInt("item_" + crateType, 0) <= 0) {
            return false;
        }
        ViewOpenCrate.crateType = crateType;
        Game.transitionToView(525);
        return true;
    }
}
