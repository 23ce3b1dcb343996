/*
 * Each frame, after the base text update, the text is set again from the shared PlayerProfile
 * stamina values, so it follows stamina without any listener. A stamina above maxStamina also
 * reads FULL, because the test is greater-or-equal.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * Map text with data "staminaStatusText": FULL while the player's stamina is full, RECHARGING
 * while it refills.
 */
public class DecorationTextStaminaStatus extends DecorationText {

    public DecorationTextStaminaStatus(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        setText(PlayerProfile.stamina >= PlayerProfile.maxStamina ? "FULL" : "RECHARGING");
    }
}
