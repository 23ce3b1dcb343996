/*
 * Each frame the fill is computed from the selected item's level in InformationCenter, and only
 * the left part of the image, its width times the fill, is drawn. The bar therefore grows from its
 * left edge.
 */
package com.taltavik.newgameproject.menu.guiDatabar;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

/**
 * A bar of a GUI map that shows how far the selected item is upgraded: its map image filled to
 * level / maxLevel (attribute "maxLevel", 10 when absent). PolygonMap.dataBars keeps them.
 */
public class GUIDataBarUpgradable extends DecorationImage {
    public int maxLevel;

    public GUIDataBarUpgradable(EntityMapInfo mapInfo) {
        super(mapInfo);
        maxLevel = Integer.parseInt(mapInfo.attributes.getOrDefault("maxLevel", "10"));
    }

    public float getFill() {
        String item = GUIData.getSelectedItem();
        if (item == null) return 0;
        // Clamped to the range 0 to 1: level 4 of maxLevel 10 gives 0.4, and level 12 gives 1.
        return Math.max(0, Math.min(1, InformationCenter.getLevel(item) / (float) maxLevel));
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        if (!isVisible() || hidden) return;
        float fill = getFill();
        // Nothing is drawn at zero fill, which includes the case where no item is selected.
        if (fill <= 0) return;
        // The first coordinates place the image's top-left corner relative to the camera. Only the
        // drawn width is scaled by the fill, so with a width of 200 and a fill of 0.4 a strip 80
        // wide is drawn.
        Bitmap.drawBitmap(g, image, position.x - width / 2 - cameraPoint.x, position.y - height / 2 - cameraPoint.y, 0, 0, width * fill, height, 255, 255, 255, 255, 0, 0, 0, getScaleX(), getScaleY());
    }
}
