/*
 * Each frame, after the base update, compares the selected item with the current level's iconName
 * and hides the image when they differ.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;

/**
 * Map image with data "recommeded": the "recommended" badge, shown while the selected item is the
 * gun the current level recommends.
 */
public class DecorationImageRecommendedGun extends DecorationImage {

    public DecorationImageRecommendedGun(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        String item = GUIData.getSelectedItem();
        // Also hides when nothing is selected or no level is current. Both are checked before
        // equals, so neither null is dereferenced.
        if (item == null || LevelInfo.getCurrentLevel() == null || !item.equals(LevelInfo.getCurrentLevel().iconName)) hidden = true;
    }
}
