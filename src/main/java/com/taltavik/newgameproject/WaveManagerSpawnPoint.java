/*
 * Holds only an on/off flag on top of its map entry: WaveManager.linkGameObjects adds it to the
 * spawnPoints of its manager, and the waves choose among those points when placing entities. Every
 * behaviour hook is empty, it never collides and isOnScreen always returns true.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;

/**
 * A SPAWNPOINT map entry: a place where the waves of its WaveManager (named by the "parent"
 * attribute) put their entities. Entities choose points by name through their "spawnlocations"
 * attribute (Wave.findSpawnPoint). A point is used only while enabled ("enabled" attribute,
 * default true, or the "enabled" switch event).
 */
public class WaveManagerSpawnPoint extends GameObject {

    /**
     * Changed only by the constructor and the switch event below.
     */
    public boolean enabled;

    public WaveManagerSpawnPoint(EntityMapInfo mapInfo) {
        super(-1, mapInfo);
        // Any attribute text other than true, ignoring case, gives false, as Boolean.parseBoolean
        // reads it.
        enabled = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("enabled", "true"));
    }

    /**
     * The per-frame hook PolygonMap.updateScene calls before the entities update (there as
     * reset(), a name an instance method of Entity already has); spawn points keep no per-frame
     * state.
     */
    public static void resetAll() {
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 source, String event, float value) {
        // The event name matches ignoring case; any nonzero value enables the point and 0 disables
        // it, while other events are ignored.
        if (event.equalsIgnoreCase("enabled"))
            enabled = value != 0;
    }

    @Override
    public void updateMovement() {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public void handleIntEvent(int eventID) {
    }

    @Override
    public void handleAnimationEventData(int eventID, float frameID, String data) {
    }

    @Override
    public boolean isOnScreen(Rect cam) {
        return true;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cam) {
    }
}
