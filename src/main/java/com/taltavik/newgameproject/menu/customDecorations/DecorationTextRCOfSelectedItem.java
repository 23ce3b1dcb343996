/*
 * Every frame shows the selected item's price in the "RC" currency as a whole number.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * Map text with data "itemRC": the price of the selected item in RC (cash); empty while nothing
 * is selected.
 */
public class DecorationTextRCOfSelectedItem extends DecorationText {

    public DecorationTextRCOfSelectedItem(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        String item = GUIData.getSelectedItem();
        // The currency type is looked up from "RC" on each call, and the cast to int drops any
        // fraction. No selection gives empty text.
        setText(item == null ? "" : "" + (int) InformationCenter.getPrice(item, 100, PlayerWallet.currencyTypeOf("RC")));
    }
}
