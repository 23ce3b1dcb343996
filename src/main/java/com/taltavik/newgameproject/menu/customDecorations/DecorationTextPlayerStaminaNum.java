/*
 * Shows the stamina count against the maximum, rewritten every frame; 3 of 5 reads "3/5".
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * Map text with data "noOfStaminaText": the player's stamina as "stamina/max".
 */
public class DecorationTextPlayerStaminaNum extends DecorationText {

    public DecorationTextPlayerStaminaNum(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        // Both values are read each frame, so a recharge or a raised maximum shows at once.
        setText(PlayerProfile.stamina + "/" + PlayerProfile.maxStamina);
    }
}
