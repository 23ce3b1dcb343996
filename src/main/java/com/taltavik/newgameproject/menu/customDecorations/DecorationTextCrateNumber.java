/*
 * Reads the player's crate count every frame and shows it as text.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * Map text with data "crateNumber": how many crates of the kind named by the attribute "item"
 * (the rare crate when there is none) the player owns.
 */
public class DecorationTextCrateNumber extends DecorationText {
    public String crateName;

    public DecorationTextCrateNumber(EntityMapInfo mapInfo) {
        super(mapInfo);
        crateName = mapInfo.attributes.getOrDefault("item", "rareCrate");
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        // The profile key is "item_" plus the crate name, "item_rareCrate" by default; a missing
        // key shows 0.
        setText("" + PlayerProfile.getInt("item_" + crateName, 0));
    }
}
