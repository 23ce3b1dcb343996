/*
 * Marks a map location that Respawner can use as a respawn point. It is activated in one of three
 * ways: when the player touches it, when it first appears inside the paint rect, or as a respawn
 * area that hands its own bounds to Respawner as the search rect. The first two ways record it as
 * Respawner.safePoint. With followCamera on, it keeps a fixed offset from the camera centre,
 * scaled by how much the camera size has changed since the first capture. updateMovement and
 * updateFollowCamera share the captured sizes and offsets, and updateFollowCamera does nothing
 * until captureCameraScale has run.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;

public class SafePoint extends GameObject implements CameraEventListerner {
    /**
     * Read by Respawner, where true marks a spawn at this point as safe whatever the parent type.
     */
    public boolean bossSceneVfx;
    public String activation;
    public final String touchActivation = "touch";
    public final String enterScreenActivation = "enterScreen";
    public final String respawnAreaActivation = "respawnArea";

    public boolean deallocating = false;
    /**
     * Makes the on-screen activation in updateMovement fire once per instance, since it is never
     * set back to true.
     */
    public boolean canActivate = true;
    public boolean followCamera;
    public float initialCameraWidth;
    public float cameraOffsetX;
    public float initialCameraHeight;
    public float cameraOffsetY;

    public SafePoint(EntityMapInfo entityMapInfo){
        super(-1, entityMapInfo);
        readMapInfo(entityMapInfo);
        this.collision = new CollisionBlender(this, entityMapInfo.bounds);
        collision.setLayer("layerPowerUp");
        this.gameObject = this;
    }

    @Override
    public void updateMovement() {
        // Worked example: initialCameraWidth 800, current width 1600 and cameraOffsetX 100 give an
        // offset of 200, so x becomes centerX minus 200.
        if(followCamera && !CameraController.isTracking()){
            captureCameraScale();
            float safePointXRelativeToCam = CameraController.getWidth()/initialCameraWidth;
            safePointXRelativeToCam *= cameraOffsetX;
            position.x = CameraController.getCenterX() - safePointXRelativeToCam;
            float safePointYRelativeToCam = CameraController.getViewHeight()/initialCameraHeight;
            safePointYRelativeToCam *= cameraOffsetY;
            position.y = CameraController.getCenterY() - safePointYRelativeToCam;
        }
        collision.updateFromSprite();

        if(Utility.isEntityInRect(this, PolygonMap.paintRect)){
            // Touch activation is handled in isCollidingWith instead, so only the two screen-based
            // modes are checked here.
            if((isActivatedBy(enterScreenActivation) || isActivatedBy(respawnAreaActivation)) && canActivate){
                canActivate = false;
                if(activation.equals(respawnAreaActivation)){
                    collision.updateFromSprite();
                    // The rect is centred on position with the collider's size. setCameraRect also
                    // makes Respawner skip copying the camera view and rebuild its spawn point
                    // list on each call.
                    Respawner.setCameraRect(new Rect((position.x - collision.getWidth()/2f), (position.y - collision.getHeight()/2f), collision.getWidth(), collision.getHeight()));
                } else{
                    Respawner.safePoint = this;
                }
            }
        }
    }

    @Override
    public void onCreated() {
        super.onCreated();
    }

    /**
     * A zero size means nothing has been captured yet, so the first call records the view size and
     * the centre-to-position offset, and later calls keep them.
     */
    public final void captureCameraScale() {
        if(initialCameraHeight == 0) {
            initialCameraHeight = CameraController.getViewHeight();
            cameraOffsetY = CameraController.getCenterY() - position.y;
        }
        if(initialCameraWidth == 0) {
            initialCameraWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getCenterX() - position.x;
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        // Collision is reported, and the point recorded, only for the player and only when touch
        // activation matches.
        if (gameObject.typeId == Player.ID && isActivatedBy(touchActivation)) {
            Respawner.safePoint = this;
            return true;
        } else
            return false;
    }

    @Override
    public void onSwitchMessageString(Switch_v2 src, String key, String data){
        // Only the followCamera key is acted on, and only the exact text "true" turns it on.
        switch (key){
            case "followCamera":
                followCamera = data.equals("true");
                break;
        }
    }


    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        collision.draw(g, cameraOffset);
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onEnterPlay() {

    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraOffset) {
        // Points are compared by entity id, so the label appears on the current last-known safe
        // point alone.
        if(Respawner.safePoint != null && getEntityId() == Respawner.safePoint.getEntityId()) {
            Bitmap.drawTextAtPoint(g, "LastKnownSafePoint", this.position, cameraOffset);
        }
    }

    public final void readMapInfo(EntityMapInfo emi){
        // A respawnArea attribute overrides any activation value whatever it holds, and touch is
        // the default when neither is given.
        activation = emi.attributes.containsKey("activation") ? emi.attributes.get("activation") : touchActivation;
        if(emi.attributes.containsKey(respawnAreaActivation)){
            activation = respawnAreaActivation;
        }
        bossSceneVfx = emi.attributes.containsKey("isBossSceneWithVFX") ? Boolean.parseBoolean((emi.attributes.get("isBossSceneWithVFX"))) : false;
        followCamera = Boolean.parseBoolean(emi.attributes.getOrDefault("followCamera", "false"));
        // The camera listener is added only here, from the map attribute, while the switch message
        // only changes the flag.
        if(followCamera){
            CameraController.addListener(this);
        }
    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void handleAnimationEventData(int id, float time, String animationName) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public void updateFollowCamera() {
        if(followCamera && initialCameraWidth != 0 && initialCameraHeight != 0) {
            // Can run before captureCameraScale, so it waits until the initial sizes are captured.
            float safePointXRelativeToCam = CameraController.getWidth() / initialCameraWidth;
            safePointXRelativeToCam *= cameraOffsetX;
            if (position == null) {
                position = new Point();
            }
            position.x = CameraController.getCenterX() - safePointXRelativeToCam;
            float safePointYRelativeToCam = CameraController.getViewHeight() / initialCameraHeight;
            safePointYRelativeToCam *= cameraOffsetY;
            position.y = CameraController.getCenterY() - safePointYRelativeToCam;

            // The bounds form a fixed 100 by 100 box around the new position, not the collider
            // size.
            boundTop = position.y - 50f;
            boundBottom = position.y + 50f;
            boundRight = position.x + 50f;
            boundLeft = position.x - 50f;
        }
    }

    @Override
    public void disposeFields() {
        // Guards against re-entry while super.disposeFields is running.
        if(deallocating){
         return;
        }
        deallocating = true;
        super.disposeFields();
        deallocating = false;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return super.isVisibleIn(rect);
    }

    /**
     * Checks whether the given mode name contains this point's activation string, not the other
     * way round.
     */
    public final boolean isActivatedBy(String activation) {
        return activation.contains(this.activation);
    }

    @Override
    public void updatePositionRelativeToParent(float px, float py, float angle, float sin, float cos) {
        savePreviousPosition();
        position.x += px; position.y += py;
        // Rotates the shifted position about the parent using the given sin and cos.
        float newX =  Utility.combineX(parent.position.x, parent.position.y, position.x ,position.y, sin, cos);
        float newY = Utility.combineY(parent.position.x, parent.position.y, position.x ,position.y, sin, cos);
        float oldX = position.x;
        float oldY = position.y;
        // These two steps end up setting position to newX and newY.
        position.x = oldX + (newX - oldX);
        position.y = oldY + (newY - oldY);
        // The grid is updated so that lookups by cell find the point at its new place.
        if(PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateEntity(this);
        }
        moveChildrenByDelta();
    }
}
