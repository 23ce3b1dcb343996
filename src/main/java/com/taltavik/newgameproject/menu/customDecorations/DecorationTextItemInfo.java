/*
 * Splits its data once to pick a field, then every frame writes that field of GUIData's selected
 * item through InformationCenter.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * Map text with data "itemInfo|field": a value of the selected item, field being name, level,
 * quantity or description; empty while nothing is selected.
 */
public class DecorationTextItemInfo extends DecorationText {
    public String field;

    public DecorationTextItemInfo(EntityMapInfo mapInfo) {
        super(mapInfo);
        // The bar is escaped because splitByRegex takes a regular expression. "itemInfo|level"
        // gives the field "level", and data without a bar gives "name".
        String[] parts = Utility.splitByRegex(mapInfo.attributes.getOrDefault("data", ""), "\\|");
        field = parts.length > 1 ? parts[1] : "name";
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        String item = GUIData.getSelectedItem();
        // "description" shows the subtitle. Any field other than level, quantity or description,
        // "name" included, shows the display name.
        if (item == null) setText("");
        else if (field.equals("level")) setText("" + InformationCenter.getLevel(item));
        else if (field.equals("quantity")) setText("" + InformationCenter.getQuantity(item));
        else if (field.equals("description")) setText(InformationCenter.getSubtitle(item));
        else setText(InformationCenter.getDisplayName(item));
    }
}
