/*
 * A map object that either moves by its own speed or holds a fixed offset from the camera centre,
 * scaled as the camera view changes size. The latest one built is held in a static instance.
 * Switch float events set its speed and push speedX to every player as platform speed. In camera
 * mode updateMovement captures the offset once, then both updateMovement and onCameraUpdated
 * recompute the position from it; onCameraUpdated does nothing until that capture.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

public class SimpleObject extends GameObject implements CameraEventListerner{
    /**
     * Set by each constructor, so only the latest object is reachable; destroyInstance disposes
     * it, while clearInstance only forgets it.
     */
    public static SimpleObject instance = null;
    public boolean followCamera;
    public Point initialSpeed;
    public boolean isDestroying = false;
    public float baseCameraHeight, offsetY;
    public float baseCameraWidth, cameraOffsetX;

    public SimpleObject(EntityMapInfo mapInfo) {
        super(9999, mapInfo);

        offset = new Point(0, 0);
        initialSpeed = new Point(0,0);

        startX = 0;

        instance = this;

        // Without the attribute the object moves by its own speed.
        followCamera = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCamera", "false"));

        collision = new CollisionBlender(this, mapInfo.bounds);
        savePreviousPosition(); // the player rides its motion from its map position (PlayerStatePlaneFly.applyMovement)

        // Only camera-following objects receive onCameraUpdated calls.
        if(followCamera) CameraController.addListener(this);

    }

    public static void clearInstance() {
        instance = null;
    }
    public static SimpleObject getInstance() {
        return instance;
    }
    /**
     * All three return the same static instance.
     */
    public static SimpleObject getActiveInstance() { return getInstance(); }
    public static SimpleObject getActive() { return getInstance(); }
    public static SimpleObject getActiveObject() { return getInstance(); }

    @Override
    public void deallocate() {
    }

    public static void destroyInstance() {
        if(instance != null) {
            instance.disposeFields();
        }

        instance = null;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onCreated() {

    }

    @Override
    public void onUpdate() {

    }

    // Follows the camera, or moves by its own speed.
    @Override
    public void updateMovement() {

        if(followCamera){
            // If camera is tracking an entity, then we don't move
            if (!CameraController.isTracking()) {
                captureCameraOffsets();

                float w,h;

                w = CameraController.getWidth();
                h = CameraController.getViewHeight();

                // The offset scales with the camera size: a base width of 1000, cameraOffsetX of 200
                // and a current width of 1500 give moveX = 300, so x = centerX - 300.
                float moveX = (w / baseCameraWidth) * cameraOffsetX;
                this.position.x = CameraController.getCenterX() -  moveX;

                moveX = (h / baseCameraHeight) * offsetY;
                this.position.y = CameraController.getCenterY() - moveX;

            }
        }
        else{
            // offset holds the speed set by switch events, scaled by animationSpeed each frame; a
            // zero offset keeps the object still.
            position.x += offset.x * animationSpeed ;
            position.y += offset.y * animationSpeed ;
        }



        // Collision follows the sprite in both modes, including frames where tracking holds the
        // position.
        collision.updateFromSprite();

    }

    public final void captureCameraOffsets(){
        // A base of 0 means not yet captured, so each axis records the camera size and its
        // distance from the centre only on the first untracked frame.
        if(baseCameraHeight == 0){
            baseCameraHeight = CameraController.getViewHeight();
            offsetY = CameraController.getCenterY() - position.y;

        }
        if(baseCameraWidth == 0){
            baseCameraWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getCenterX() - position.x;
        }

    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 sourceSwitch, String key, float value){

        if(key.equals("speedX")) {
            offset.x = value;

            // initialSpeed keeps the first non-zero value for each axis until removeSpeed clears
            // it.
            if(initialSpeed.x == 0) {
                initialSpeed.x = value;
            }

            Iterator<Player> itrPlayer = ViewGameplay.playerManager.getPlayers().iterator();
            while(itrPlayer.hasNext()) {
                Player player = itrPlayer.next();

                // Players get only the horizontal speed; speedY changes this object alone.
                player.setPlatformSpeed(offset.x, false);
            }
        }

        if(key.equals("speedY")){
            offset.y = value;

            if(initialSpeed.y == 0) {
                initialSpeed.y = value;
            }
        }

        // Keys are tested separately; removeSpeed zeroes both the speed and the initial speed,
        // stopping self-driven motion.
        if (key.equals("removeSpeed")) {
            offset.clear();
            initialSpeed.clear();
        }
    }
    @Override
    public void handleIntEvent(int intValue) {

    }

    @Override
    public void handleAnimationEventData(int trackNumber, float intValue, String stringValue) {

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        collision.render(g, cameraOffset);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraOffset) {
        renderDebugBounds(g, cameraOffset);

        // The debug label reads "moving" for any non-zero offset.
        String state = (offset.isZero() ? "stopped" : "moving");

        drawAtPoint(g, "simpleObj:"+state, 0, cameraOffset);
    }

    /**
     * Always reported both on screen and visible, whatever the rect.
     */
    @Override
    public boolean isOnScreen(Rect gameWorldRect) {
        return true;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public void onCameraUpdated() {
        if(followCamera){
            // Until captureCameraOffsets has run in updateMovement, camera updates leave the
            // object where it is.
            if(baseCameraWidth == 0 || baseCameraHeight == 0) return;
            float w,h;

            w = CameraController.getWidth();
            h = CameraController.getViewHeight();

            float moveX;

            moveX = (w / baseCameraWidth) * cameraOffsetX;
            if(position == null) position = new Point();
            position.x = CameraController.getCenterX()  - (moveX);

            moveX = (h / baseCameraHeight) * offsetY;
            position.y = CameraController.getCenterY() - moveX;

            // Bounds become a 100-by-100 box around the new position, independent of the collision
            // size.
            boundTop = position.y - 50;
            boundBottom = position.y + 50;

            boundLeft = position.x - 50;
            boundRight = position.x + 50;
        }
    }

    @Override
    public void disposeFields() {
        // isDestroying stops re-entry if super.disposeFields calls back here. It is cleared afterwards,
        // so a later call runs again.
        if (isDestroying) {
            return;
        }
        isDestroying = true;
        if (initialSpeed != null) {
            initialSpeed.dispose();
        }
        initialSpeed = null;
        super.disposeFields();
        isDestroying = false;
    }

    @Override
    public void reset() {

    }
}
