/*
 * A trigger area that records a respawn point the first time the player touches it. Its collision
 * shape collides only with the player layer. On first contact it stores a new CheckpointInfo,
 * built from its own switch list and position, into ViewGameplay.checkpointInfo together with the
 * music node playing at that moment. The switch list and position are read when tutorial entities
 * load.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class Checkpoint extends GameObject{
    /**
     * Set on first contact, after which later contacts do nothing.
     */
    public boolean activated;
    public CheckpointInfo checkpointInfo;

    public Checkpoint(EntityMapInfo mapInfo) {
        super(358, mapInfo);
        collision = new CollisionBlender(this, mapInfo.bounds);
        collision.setLayer("onlyWithPlayer");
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
    public void onCreated() {
        // Bounds are taken from the collision shape's extents rather than the map-info box.
        boundLeft = collision.getMinX();
        boundRight = collision.getMaxX();
        boundTop = collision.getMinY();
        boundBottom = collision.getMaxY();
    }

    @Override
    public boolean isCollidingWith(GameObject obj) {
        if(!activated) {
            ViewGameplay.checkpointInfo = new CheckpointInfo(checkpointInfo);
            ViewGameplay.checkpointInfo.setMusicPath(MusicNode.getCurrentNodeName());
            activated = true;
        }
        // Returns false on every call, including the first one that records the checkpoint.
        return false;
    }

    @Override
    public void handleIntEvent(int event) {

    }

    @Override
    public void handleAnimationEventData(int eventId, float eventInt, String eventString) {
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 sw, String msg, float num) {

    }

    /**
     * The attribute holds comma-separated switch names, e.g. "doorA,doorB" gives two names, and
     * its absence gives an empty list. The current position is stored, so this must run after the
     * position is set.
     */
    public final void readCheckpointInfo(DictionaryKeyValue<String, String> attr){
        String attribute = attr.get("checkpointSwitchToActivate");

        if(attribute != null){
            String[] switchNames = attribute.split(",");
            checkpointInfo  = new CheckpointInfo(switchNames, position.x, position.y);
        }else{
            checkpointInfo  = new CheckpointInfo(new String[0], position.x, position.y);
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        readCheckpointInfo(mapInfo.attributes);
    }

    @Override
    public boolean isOnScreen(Rect bounds) {
        return super.isOnScreen(bounds);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {
        collision.draw(g, cameraPosition);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPosition)
    {
        drawAtPoint(g, "checkpoint: " + activated, 0, cameraPosition);
    }

    @Override
    public void reset() {
        super.reset();
    }

    //region MEMORY MANAGEMENT
    @Override
    public void disposeFields()
    {
        // The guard flag keeps re-entrant disposeFields calls from running twice.
        if(disposingCheckpoint) return;
        disposingCheckpoint = true;

        super.disposeFields();

        disposingCheckpoint = false;
    }

    @Override
    public void deallocate() {

    }

    public boolean disposingCheckpoint = false;
    //endregion
}
