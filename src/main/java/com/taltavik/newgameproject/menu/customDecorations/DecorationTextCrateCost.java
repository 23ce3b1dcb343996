/*
 * Rewrites the text every frame from InformationCenter's current price, so a price change shows at
 * once.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * Map text with data "crateCost": the price of the crate named by the attribute "item" (the rare
 * crate when there is none).
 */
public class DecorationTextCrateCost extends DecorationText {
    public String crateName;

    public DecorationTextCrateCost(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Without an "item" attribute the crate is "rareCrate".
        crateName = mapInfo.attributes.getOrDefault("item", "rareCrate");
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        // The price is cast to int, so no decimal part is shown.
        setText("" + (int) InformationCenter.getPrice(crateName, 100, 0));
    }
}
