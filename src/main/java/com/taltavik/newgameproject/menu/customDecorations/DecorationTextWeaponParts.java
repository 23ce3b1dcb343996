/*
 * Each frame the item selected in GUIData is read and its quantity is looked up in
 * InformationCenter, so the number follows both a new selection and a change of stock without any
 * notification.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * Map text with data "weaponPartOfSelectedItem": how many parts of the selected item the player
 * has; empty while nothing is selected.
 */
public class DecorationTextWeaponParts extends DecorationText {

    public DecorationTextWeaponParts(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        String item = GUIData.getSelectedItem();
        // Joining with the empty string turns the quantity into text, whatever numeric type
        // getQuantity returns.
        setText(item == null ? "" : "" + InformationCenter.getQuantity(item));
    }
}
