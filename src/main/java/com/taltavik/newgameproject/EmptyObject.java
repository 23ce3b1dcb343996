/*
 * Provides an invisible, non-colliding anchor object. Each update it moves along an optional path
 * at speed startX, adds angularVelocity to positionZ, and, when followsCamera is set, eases toward
 * the camera centre on each axis that is not locked. Its bounds come from map info as offsets from
 * its position. A stub animation reports the size of those bounds. Switch float events change
 * speed and angular velocity at runtime, and renderForeground draws the path and the bounds
 * rectangle.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;

public class EmptyObject extends GameObject {
    /**
     * Added to positionZ each update, scaled by animationSpeed; set from map attributes or the
     * "angularVelocity" switch.
     */
    public float angularVelocity;
    public boolean lockHorizontal;
    public boolean lockVertical;
    /**
     * Fraction of the gap to the camera centre covered on each update.
     */
    public float followFactor;
    /** Whether the object follows the camera centre, by followFactor on each axis that is not locked. */
    public boolean followsCamera;

    public boolean disposingEmptyObject = false;

    /**
     * When set, each child gets onFollowUpdate instead of being moved by the parent's delta.
     */
    public boolean childrenOnly = false;

    public Timer timer = new Timer(3.0f);

    public EmptyObject(float x, float y) {
        super(8999);
        this.position = new Point(x, y);
    }

    @Override
    public void updateMovement() {

        /**
         * If path != null
         *      Move along a path as per given offset & velocity
         *
         * Apply angularVelocity to positionZ
         */
        if (this.path != null) {
            moveAlongPath();
        }
        // The rotation accumulates without wrapping.
        positionZ = positionZ + (angularVelocity * animationSpeed);

        // An object with no children sets itself not deactivated, so the map keeps updating it.
        if(this.children == null || (this.children != null && this.children.size() == 0)){
            this.setNotDeactivated(true);
        }

        // follow the camera centre on each axis that is not locked
        if(this.followsCamera){
            // Example: followFactor 0.1, camera x 500 and position x 400 give difX 10, so x
            // becomes 410; a locked axis gets 0.
            float difX = (CameraController.getCenterX() - position.x);
            difX = difX * (lockHorizontal ? 0 : followFactor );
            float difY = CameraController.getCenterY() - position.y;
            difY =  difY * (lockVertical ? 0 : followFactor );

            position.x += difX;
            position.y += difY;
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void moveChildrenByDelta(){
        if(!childrenOnly){
            super.moveChildrenByDelta();
        } else {
            // With childrenOnly set, children must be non-null.
            for (int i = 0; i < children.size(); i++) {
                children.get(i).onFollowUpdate();
            }
        }
    }


    @Override
    public void onCreated() {
        // Recomputes the bounds from map info against the current position.
        setBounds(mapInfo);
    }

    @Override
    public void onUpdate() {

    }

    public void moveAlongPath() {
        // computeVelocity returns the direction for this path type, which is scaled here by startX
        // and animationSpeed.
        this.offset = path.computeVelocity(position, this.offset, this.startX, this.pathType);
        position.x += (this.offset.x * this.startX) * animationSpeed;
        position.y += (this.offset.y * this.startX) * animationSpeed;
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public void handleAnimationEventData( int event, float time, String strData) {
    }

    @Override
    public void handleIntEvent(int event) {
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 s, String name, float value) {
        // Names match ignoring case; speed replaces startX, which moveAlongPath uses.
        if (name.equalsIgnoreCase("speed")) {
            startX = value;
        }
        if (name.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = value;
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
    }

    @Override
    public boolean isOnScreen(Rect cameraRect) {
        return super.isOnScreen(cameraRect);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPos) {
        if(path != null)
        path.drawPath(g, cameraPos);

        // Four lines of width 3 trace the bounds rectangle in screen space, each shifted by the
        // camera position.
        Bitmap.drawLine(g, boundLeft - cameraPos.x, boundTop - cameraPos.y, boundLeft - cameraPos.x, boundBottom - cameraPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(g, boundLeft - cameraPos.x , boundTop - cameraPos.y, boundRight  - cameraPos.x , boundTop - cameraPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(g, boundLeft- cameraPos.x, boundBottom - cameraPos.y, boundRight - cameraPos.x , boundBottom - cameraPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(g, boundRight- cameraPos.x, boundBottom - cameraPos.y, boundRight - cameraPos.x ,boundTop - cameraPos.y, 3, 255, 0, 255, 255);

    }

    public final void setBounds(EntityMapInfo mapInfo){
        // Indices 0 and 2 are x offsets, 1 and 3 are y offsets: position (100, 200) with bounds
        // {-10, -20, 30, 40} gives left 90, top 180, right 130, bottom 240, so the stub animation
        // is 40 wide and 60 high.
        boundLeft = position.x + mapInfo.bounds[0];
        boundRight = position.x + mapInfo.bounds[2];
        boundTop = position.y + mapInfo.bounds[1];
        boundBottom = position.y + mapInfo.bounds[3];
    }

    @Override
    public void clearTimeLines(){
        // Timelines are cleared only while the object is visible.
        if(!hidden) {
            super.clearTimeLines();
        }
    }

    @Override
    public void disposeFields() {
        if(disposingEmptyObject)
            return;
        disposingEmptyObject = true;
        // The timer is pulsed before release, and the flag blocks re-entry during
        // super.disposeFields.
        if(timer != null)
            timer.pulse();
        timer = null;
        super.disposeFields();
        disposingEmptyObject = false;
    }

    public EmptyObject(EntityMapInfo mapInfo) {
        super(8999, mapInfo);
        // Speed defaults to 2 and angular velocity to 0 when absent; malformed values throw
        // NumberFormatException.
        startX = Float.parseFloat(mapInfo.attributes.getOrDefault("speed", "2"));
        angularVelocity = mapInfo.attributes.containsKey("angularVelocity") ? Float.parseFloat(mapInfo.attributes.get("angularVelocity")) : 0;
        // Bounds are set before the stub animation is built, since its size methods read them.
        setBounds(mapInfo);

        // A stub animation with no visuals; its height and width are those of the bounds.
        this.animation = new Animation() {
            @Override
            public void setState(int id) {

            }

            @Override
            public void play(int id, boolean loop, int noOfLoops) {

            }

            @Override
            public void update() {

            }

            @Override
            public int getAnimationHeight() {
                return (int) (boundBottom - boundTop);
            }

            @Override
            public int getAnimationWidth() {
                return (int) (boundRight - boundLeft);
            }

            @Override
            public void deallocate() {

            }
        };
    }
}
