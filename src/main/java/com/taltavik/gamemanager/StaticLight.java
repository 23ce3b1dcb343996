/*
 * Overrides every per-frame and animation hook with an empty body, so this entity keeps only what
 * Entity's constructor takes from its map info, and a reset to defaults changes nothing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A light placed on the map (type STATICLIGHT). It neither moves nor draws; the map keeps it by
 * name with its position and tint.
 */
public class StaticLight extends Entity {

    public StaticLight(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    @Override
    public void updateMovement() {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
    }

    @Override
    public void onAnimationStateComplete(int stateId) {
    }

    @Override
    public void onAnimationEvent(int id, float eventTime, String eventName) {
    }

    @Override
    public void onResetToDefaults() {
    }
}
