/*
 * The item name and the threshold are read once at construction. Each frame the image is hidden
 * unless the player's quantity of that item lies between 1 and lowCount inclusive.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * Map image with data "low|item": the warning shown while the player has a few (1 to the attribute
 * "lowCount", 2 when absent) of the gadget item left.
 */
public class LowGadgetIndicator extends DecorationImage {
    public String itemName;
    public int lowCount;

    public LowGadgetIndicator(EntityMapInfo mapInfo) {
        super(mapInfo);
        String[] parts = Utility.splitByRegex(mapInfo.attributes.get("data"), "\\|");
        // Data "low|x" gives item x; data without a bar splits into a single part, so the item
        // attribute is used instead.
        itemName = parts.length > 1 ? parts[1] : mapInfo.attributes.get("item");
        lowCount = Integer.parseInt(mapInfo.attributes.getOrDefault("lowCount", "2"));
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        if (itemName == null) return;
        int quantity = (int) InformationCenter.getQuantity(itemName);
        // The cast truncates, so 2.5 counts as 2. With lowCount 2: quantity 0 hides the image
        // (VeryLowIndicator covers that case), 1 and 2 show it, and 3 hides it.
        if (quantity <= 0 || quantity > lowCount) hidden = true;
    }
}
