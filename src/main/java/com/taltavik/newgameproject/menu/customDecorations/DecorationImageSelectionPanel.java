/*
 * Hides the panel in each frame's update whenever GUIData has no selected item.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;

/**
 * Map image with data "selectionPanel": the panel behind the details of the selected item, shown
 * only while an item is selected.
 */
public class DecorationImageSelectionPanel extends DecorationImage {

    public DecorationImageSelectionPanel(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        // The check follows super.updateMovement, so it has the last word on hidden for this
        // frame.
        if (GUIData.getSelectedItem() == null) hidden = true;
    }
}
