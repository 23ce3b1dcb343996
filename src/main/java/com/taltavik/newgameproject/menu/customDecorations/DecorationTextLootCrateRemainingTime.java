/*
 * Chooses the crate once in the constructor and every frame shows its builder's remaining-time
 * text.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;

/**
 * Map text with data "lootCrateRemainingTime": the time until the free crate is ready again, the
 * rare crate's when the attribute "crate" is "rare", else the common crate's.
 */
public class DecorationTextLootCrateRemainingTime extends DecorationText {
    public boolean rare;

    public DecorationTextLootCrateRemainingTime(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Only the exact, case-sensitive value "rare" picks the rare crate; a missing attribute
        // defaults to "common".
        rare = mapInfo.attributes.getOrDefault("crate", "common").equals("rare");
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        // The rare crate's text comes from getRemainingTimeText and the common crate's from
        // getRechargeTimeText.
        setText(rare ? RareLootCrateBuilder.getRemainingTimeText() : CommonLootCrateBuilder.getRechargeTimeText());
    }
}
