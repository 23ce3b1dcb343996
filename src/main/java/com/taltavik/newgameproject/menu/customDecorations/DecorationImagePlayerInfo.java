/*
 * Picks the icon anew on each draw and scales it to fill the entity's width and height; the map
 * image's own bitmap is not drawn.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;

/**
 * Map image with data "playerInfo" or "itemInfo": in place of its map image it draws the icon of
 * the player's rank (playerInfo) or of the selected item (itemInfo), at the same place and size.
 */
public class DecorationImagePlayerInfo extends DecorationImage {
    public boolean itemInfo;

    public DecorationImagePlayerInfo(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Any data containing "itemInfo" selects item mode. Every other value, "playerInfo"
        // included, draws the rank icon.
        itemInfo = mapInfo.attributes.getOrDefault("data", "").contains("itemInfo");
    }

    public Bitmap getIcon() {
        if (itemInfo) {
            return GUIData.getSelectedItem() == null ? null : GUIData.getIcon(GUIData.getSelectedItem());
        }
        // The rank number is appended to "rank", so rank 3 looks up the icon "rank3".
        return GUIData.getIcon("rank" + PlayerProfile.rank);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        if (!isVisible() || hidden) return;
        Bitmap icon = getIcon();
        // With no icon, for example nothing selected in item mode, nothing is drawn.
        if (icon == null) return;
        // The scale maps the icon onto the entity's size: a width of 100, a 50-wide icon and scale
        // 1 draw at scale 2.
        Bitmap.drawBitmapTransform(g, icon, position.x - icon.getWidth() / 2 - cameraPoint.x, position.y - icon.getHeight() / 2 - cameraPoint.y, icon.getWidth() / 2, icon.getHeight() / 2, positionZ, width / icon.getWidth() * getScaleX(), height / icon.getHeight() * getScaleY());
    }
}
