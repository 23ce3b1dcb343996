/*
 * Wraps a DecorationAnimation that follows the button's position and is drawn in place of a
 * bitmap. Clicks, actions and the overlay still come from GUIButtonAbstract.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A GUI button drawn by a Spine skeleton (its map "animation" attribute loops) instead of bitmaps.
 * activate() does what a click does, for code that picks the button itself (a skin bought in a
 * dialog, command 2010).
 */
public class GUIButtonAnimated extends GUIButtonAbstract {
    public DecorationAnimation entity;

    public GUIButtonAnimated(SkeletonResources resources, EntityMapInfo mapInfo, int flag, int buttonType) {
        // The base constructor runs first, so init and updateBounds see a null entity. With no
        // textures the box has zero size, and only a collider makes the button touchable.
        super(mapInfo, flag, buttonType);
        entity = new DecorationAnimation(resources, mapInfo);
    }

    public void activate() {
        onClick((int) position.x, (int) position.y, 0);
    }

    @Override
    public void updateMovement() {
        // Copies the position before the animation steps, so it is drawn where the button is this
        // frame.
        super.updateMovement();
        entity.position.x = position.x;
        entity.position.y = position.y;
        entity.updateMovement();
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point cameraDelta) {
        // Neither bitmap nor drawScale is used here.
        entity.renderSelf(g, cameraDelta);
        overlay.render(g, cameraDelta);
    }

    @Override
    public void dispose() {
        // Disposes and drops the animation before the base clears the rest.
        if (entity != null) entity.dispose();
        entity = null;
        super.dispose();
    }
}
