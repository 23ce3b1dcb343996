/*
 * Every frame asks StaminaRecharger whether a recharge is running and shows its remaining-time
 * text, or clears the text.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.StaminaRecharger;

/**
 * Map text with data "staminaBarCompletionTime": the time left until the next stamina point;
 * empty while stamina is not recharging.
 */
public class DecorationTextStaminaCompletionTime extends DecorationText {

    public DecorationTextStaminaCompletionTime(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        // Clearing the text when no recharge runs keeps an old countdown from staying on screen.
        setText(StaminaRecharger.isRechargeActive() ? StaminaRecharger.getRemainingTimeText() : "");
    }
}
