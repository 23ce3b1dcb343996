/*
 * The item is read from the data attribute the same way LowGadgetIndicator does, without a
 * threshold. Each frame the image is hidden while the player has more than zero of the item, so it
 * shows only at zero or below.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * Map image with data "veryLow|item": the warning shown while the player has none of the gadget
 * item left.
 */
public class VeryLowIndicator extends DecorationImage {
    public String itemName;

    public VeryLowIndicator(EntityMapInfo mapInfo) {
        super(mapInfo);
        String[] parts = Utility.splitByRegex(mapInfo.attributes.get("data"), "\\|");
        itemName = parts.length > 1 ? parts[1] : mapInfo.attributes.get("item");
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        // A null item name, from a data attribute with no bar and no item attribute, never hides
        // the image through this check.
        if (itemName != null && InformationCenter.getQuantity(itemName) > 0) hidden = true;
    }
}
