/*
 * The area number is taken once from the digits of the level name, and each frame the panel is
 * hidden when that area is locked in AreaInfo.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.AreaInfo;

/**
 * A panel image of the level select map (name with "panel", attribute "levelName"): the panel of
 * one area, whose number is the digits of levelName; it shows while that area is unlocked.
 */
public class LevelSelectAreaImage extends DecorationImage {
    public int areaNumber = -1;

    public LevelSelectAreaImage(EntityMapInfo mapInfo) {
        super(mapInfo);
        // All digits are joined, so a name like "a1b3" gives 13. A name with no digits leaves
        // areaNumber at -1, and this check then never hides the panel.
        String digits = mapInfo.attributes.get("levelName").replaceAll("[^0-9]", "");
        if (!digits.equals("")) areaNumber = Integer.parseInt(digits);
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        // This check only ever sets hidden; it never shows the panel again.
        if (areaNumber != -1 && !AreaInfo.isUnlocked(areaNumber)) hidden = true;
    }
}
