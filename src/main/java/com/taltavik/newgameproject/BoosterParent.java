package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

/**
 * Base class for the boosters created by {@link Boosters}. All callbacks
 * are no-ops here.
 */
public class BoosterParent extends GameObject {

    /**
     * The depth and map info are passed straight to GameObject; subclasses choose the depth.
     */
    public BoosterParent(int depth, EntityMapInfo mapInfo) {
        super(depth, mapInfo);
    }

    /** No-op. */
    @Override
    public  void updateMovement(){

    }

    /** No-op. */
    @Override
    public void updateLogic(){

    }

    /** Boosters never report a collision. */
    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        // Returning false keeps boosters out of collision handling.
        return false;
    }

    /** No-op. */
    @Override
    public void handleIntEvent(int eventId) {
    }

    /** No-op. */
    @Override
    public void handleAnimationEventData(int eventId, float floatValue, String stringValue) {

    }

    /** No-op. */
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {

    }

    /** No-op here; called by {@link Boosters#deactivateCurrent()}. */
    public void deactivate() {

    }

    /** No-op. */
    @Override
    public void onUpdate() {

    }

}
