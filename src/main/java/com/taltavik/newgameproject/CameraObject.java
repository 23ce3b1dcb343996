/*
 * A map entity that, while manual control is on, eases the camera's view rectangle toward its own
 * bounds each frame and slides letterbox bars in. Once control ends it slides the bars out and
 * gives up its place as ViewGameplay.cameraObject. Bounds come from the map-info box scaled by the
 * object's scale, or from a screen-sized box around its position when it follows a skeleton bone.
 * Switch messages, cinematic actions or direct calls turn control on and off: enabling suspends
 * player handling and saves the current view, and disabling restores that view and resumes play.
 * updateMovement drives the easing in normal play and onCinematicUpdated drives it during
 * cinematics.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class CameraObject extends GameObject {
    /**
     * The view easing runs only while this and camera tracking are both on.
     */
    public boolean manualControlActive;
    /**
     * bounds is reused each frame as the eased view rectangle; currentViewRect receives the
     * camera's current view and savedRect the view from before manual control.
     */
    public Rect bounds, currentViewRect = new Rect(), savedRect = new Rect();
    public Rect viewRect;

    public float barAlpha;
    /**
     * Current bar sizes as fractions of screen width or height, eased toward the letterBox targets
     * or toward zero.
     */
    public float barTop, barBottom, barLeft, barRight;
    public float letterBoxLerpSpeed;
    /**
     * Target bar fractions read from map attributes; top and bottom default to 0.07, left and
     * right to 0.
     */
    public float letterBoxTop, letterBoxBottom,letterBoxLeft, letterBoxRight;

    /**
     * Fraction used for the view easing; "lerp" messages change it and the value "default"
     * restores defaultLerpSpeed.
     */
    public float lerpSpeed = 0.1f, defaultLerpSpeed = lerpSpeed;

    public CameraObject(EntityMapInfo ead) {
        super(9000, ead);

        viewRect = new Rect();
        barAlpha = 0;

        setScaleXY(1, 1);
        updateBounds(mapInfo);
        bounds = new Rect(boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop);

        letterBoxLeft = Float.parseFloat(mapInfo.attributes.getOrDefault("letterBoxLeft", "0.00"));
        letterBoxRight = Float.parseFloat(mapInfo.attributes.getOrDefault("letterBoxRight", "0.00"));
        letterBoxTop = Float.parseFloat(mapInfo.attributes.getOrDefault("letterBoxTop", "0.07"));
        letterBoxBottom = Float.parseFloat(mapInfo.attributes.getOrDefault("letterBoxBottom", "0.07"));
        letterBoxLerpSpeed = Float.parseFloat(mapInfo.attributes.getOrDefault("letterBoxLerpSpeed", "0.05"));

    }

    @Override
    public void updateMovement() {
        // During a cinematic, onCinematicUpdated does this work instead.
        if(cinematicActive) return;
        // When attached to a bone, position, scale and rotation follow the bone's world transform,
        // with positionZ holding the bone's rotation.
        if(parentBone != null){
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
            positionZ = parentBone.getRotation();
        }
        updateBounds(mapInfo);

        if (CameraController.isTracking() && manualControlActive) {
            // The camera turns opposite to positionZ, so a bone rotation of 10 rotates the view by
            // -10.
            GameManager.camera.setRotation(-positionZ);
            CameraController.copyViewRectTo(currentViewRect);

            // Each edge of the camera's current view eases toward the matching edge of this
            // object's bounds, and the eased edges are then turned back into x, y, width and
            // height.
            float newL = Utility.lerp(currentViewRect.left, boundLeft, lerpSpeed);
            float newR = Utility.lerp(currentViewRect.right, boundRight, lerpSpeed);
            float newU = Utility.lerp(currentViewRect.top, boundTop, lerpSpeed);
            float newD = Utility.lerp(currentViewRect.bottom, boundBottom, lerpSpeed);

            bounds.setX(newL);
            bounds.setY(newU);
            bounds.setWidth(newR - newL);
            bounds.setHeight(newD - newU);

            CameraController.setViewRect(bounds);
            viewRect.copyFrom(bounds);

            lerpBarsIn();

        } else {
            lerpBarsOut();
        }
    }

    @Override
    public void onCinematicUpdated(){
        // Runs the same view easing as updateMovement, without reading the parent bone.
        updateBounds(mapInfo);

        if (CameraController.isTracking() && manualControlActive) {
            GameManager.camera.setRotation(-positionZ);
            CameraController.copyViewRectTo(currentViewRect);

            float newL = Utility.lerp(currentViewRect.left, boundLeft, lerpSpeed);
            float newR = Utility.lerp(currentViewRect.right, boundRight, lerpSpeed);
            float newU = Utility.lerp(currentViewRect.top, boundTop, lerpSpeed);
            float newD = Utility.lerp(currentViewRect.bottom, boundBottom, lerpSpeed);

            bounds.setX(newL);
            bounds.setY(newU);
            bounds.setWidth(newR - newL);
            bounds.setHeight(newD - newU);

            CameraController.setViewRect(bounds);
            viewRect.copyFrom(bounds);

            lerpBarsIn();

        } else {
            lerpBarsOut();
        }
    }

    @Override
    public void onCreated() {
        updateBounds(mapInfo);
    }

    public final void lerpBarsOut() {
        barLeft = Utility.lerp(barLeft, 0, letterBoxLerpSpeed);
        barRight = Utility.lerp(barRight, 0, letterBoxLerpSpeed);
        barTop = Utility.lerp(barTop, 0, letterBoxLerpSpeed);
        barBottom = Utility.lerp(barBottom, 0, letterBoxLerpSpeed);

        barAlpha = Utility.lerp(barAlpha, 0, letterBoxLerpSpeed * 1.5f);

        // The object releases ViewGameplay.cameraObject only when all four bars are within 0.01 of
        // zero and it is still the registered object, so a camera object that has taken over is
        // left in place.
        if (barLeft <= 0.01f && barRight <= 0.01f && barTop <= 0.01f && barBottom <= 0.01f && ViewGameplay.cameraObject != null && ViewGameplay.cameraObject.getEntityId() == entityId) {
            ViewGameplay.cameraObject = null;
        }

    }

    public final void lerpBarsIn() {
        barLeft = Utility.lerp(barLeft, letterBoxLeft, letterBoxLerpSpeed);
        barRight = Utility.lerp(barRight, letterBoxRight, letterBoxLerpSpeed);
        barBottom = Utility.lerp(barBottom, letterBoxBottom, letterBoxLerpSpeed);
        barTop = Utility.lerp(barTop, letterBoxTop, letterBoxLerpSpeed);

        // Alpha eases 1.5 times as fast as the bar sizes.
        barAlpha = Utility.lerp(barAlpha, 255, letterBoxLerpSpeed * 1.5f);
    }

    public final void suspendGameplay(){
        ViewGameplay.playerQuery.suspend();
    }

    /**
     * ViewGameplay.cameraObject stays set after this call until lerpBarsOut has brought the bars
     * back near zero.
     */
    public final void disableManualControl(){
        manualControlActive = false;
        CameraController.setViewRect(savedRect);
        CameraController.setTracking(false);
        GameManager.clearSuspend();
        ViewGameplay.playerQuery.resume();
    }

    public final void enableManualControl(){
        suspendGameplay();
        // The view is saved before tracking starts so disableManualControl can return to it;
        // registering as ViewGameplay.cameraObject also keeps isOnScreen true.
        CameraController.copyViewRectTo(savedRect);
        CameraController.setTracking(true);
        ViewGameplay.cameraObject = this;
        manualControlActive = true;
    }

    @Override
    public void updatePositionRelativeToParent(float parentX, float parentY, float parentWidth, float parentHeight, float parentAngle) {
        // With a bone parent the position already comes from bone world coordinates, so the parent
        // offsets are zeroed before the base update.
        if(parentBone != null) {
            parentX = 0;
            parentY = 0;
        }
        super.updatePositionRelativeToParent(parentX, parentY, parentWidth, parentHeight, parentAngle);
    }

    @Override
    public void loadTutorialEntities() {
        setScaleXY(1, 1);
        updateBounds(mapInfo);
    }

    @Override
    public boolean isOnScreen(Rect bounds) {
        // Reported as on screen while it is the active camera object.
        if(ViewGameplay.cameraObject != null && ViewGameplay.cameraObject.entityId == entityId) return true;
        return super.isOnScreen(bounds);
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onCinematicPrepare() {

    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 sw, String msg, float num) {
        // Messages are matched by substring in this order, so a message containing both
        // "manualControlOn" and "lerp" only enables control; for "lerp", num becomes the new
        // easing fraction.
        if(msg.contains("manualControlOn")){
            enableManualControl();
        }else if(msg.contains("manualControlOff")){
            disableManualControl();
        }else if(msg.contains("lerp")){
            lerpSpeed = num;
        }
    }

    @Override
    public void handleIntEvent(int event) {

    }

    @Override
    public void handleAnimationEventData(int eventId, float eventInt, String eventString) {

    }

    @Override
    public boolean isCollidingWith(GameObject obj) {
        return false;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {

    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPosition) {
        // Outlines the map-derived bounds in yellow, 3 px wide and shifted into screen space by
        // the camera position, then draws the eased view rectangle in red.
        Bitmap.drawLine(g, boundLeft - cameraPosition.x, boundTop - cameraPosition.y, boundLeft - cameraPosition.x, boundBottom - cameraPosition.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(g, boundLeft - cameraPosition.x, boundTop - cameraPosition.y, boundRight - cameraPosition.x, boundTop - cameraPosition.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(g, boundLeft - cameraPosition.x, boundBottom - cameraPosition.y, boundRight - cameraPosition.x, boundBottom - cameraPosition.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(g, boundRight - cameraPosition.x, boundBottom - cameraPosition.y, boundRight - cameraPosition.x, boundTop - cameraPosition.y, 3, 255, 255, 0, 255);
        bounds.drawDebug(g, "CameraObject ", cameraPosition, 255, 0, 0, 255, 6.0f);
    }

    @Override
    public void onRenderDebug(PolygonSpriteBatch g){
        // Alpha is forced to 255, so the bars draw opaque whatever the eased value was. Bar sizes
        // are screen fractions: with barTop 0.07 and a 720-pixel screen, the top bar reaches 50.4
        // pixels down, and the extra 100 to 200 pixels push each bar past the screen edges.
        barAlpha = 255;
        Bitmap.fillRect(g, -100 , - 100, 100 + GameManager.screenWidth * barLeft, 100 + GameManager.screenHeight, 0 ,0, 0, (int) barAlpha);
        Bitmap.fillRect(g, GameManager.screenWidth - GameManager.screenWidth * barRight , - 100, 100 + GameManager.screenWidth * barRight, 200 + GameManager.screenHeight, 0 ,0, 0, (int) barAlpha);

        Bitmap.fillRect(g, -100 , - 100, 200 + GameManager.screenWidth, 100 + GameManager.screenHeight * barTop, 0 ,0, 0, (int) barAlpha);
        Bitmap.fillRect(g, -100 , GameManager.screenHeight - GameManager.screenHeight * barBottom, 200 + GameManager.screenWidth, 100 + GameManager.screenHeight * barBottom, 0 ,0, 0, (int) barAlpha);
        
        Bitmap.drawText(g, "SKIP (6)", GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.9f);
    }

    @Override
    public void onSwitchMessageString(Switch_v2 sw, String msg, String str) {
        if(msg.contains("manualControlOn")){
            enableManualControl();
        }else if(msg.contains("manualControlOff")){
            disableManualControl();
        }else if(msg.contains("lerp")){
            if(str.equalsIgnoreCase("default")){
                lerpSpeed = defaultLerpSpeed;
                return;
            }
            // Any value other than "default" must parse as a float, or NumberFormatException is
            // thrown.
            lerpSpeed = Float.parseFloat(str);
        }else if(msg.equals("setParentBone")){
            // Looks the bone up by name in the parent's skeleton, so this message needs a parent
            // with an animation.
            parentBone = parent.animation.skeleton.skeleton.findBone(str);
        }
    }

    @Override
    public void handleCinematicAction(String action, String[] params, Cinematic cutscene){
        if(action.contains("manualControlOn")){
            enableManualControl();
        }else if(action.contains("manualControlOff")){
            disableManualControl();
        }else if(action.contains("lerp")){
            // The value is taken from params[1]; "default" restores defaultLerpSpeed.
            if(params[1].equalsIgnoreCase("default")){
                lerpSpeed = defaultLerpSpeed;
                return;
            }
            lerpSpeed = Float.parseFloat(params[1]);
        }
    }

    @Override
    public void onCinematicAttach(Cinematic cutscene) {

    }

    public final void updateBounds(EntityMapInfo mapInfo){
        // With a bone parent the bounds are a screen-sized box centred on position and scaled,
        // e.g. a 1280×720 screen at scale 1 gives left = x - 640 and top = y - 360; otherwise
        // mapInfo.bounds supplies left, top, right and bottom offsets, scaled and added to
        // position.
        float xRatio = getScaleX(), yRatio = getScaleY();
        if(parentBone != null){
            boundLeft = position.x - GameManager.screenWidth/2*xRatio;
            boundRight = position.x + GameManager.screenWidth/2*xRatio;

            boundTop = position.y - GameManager.screenHeight/2*yRatio;
            boundBottom = position.y + GameManager.screenHeight/2*yRatio;
        }else{
            boundLeft = position.x + mapInfo.bounds[0] * xRatio;
            boundRight = position.x + mapInfo.bounds[2] * xRatio;

            boundTop = position.y + mapInfo.bounds[1] * yRatio;
            boundBottom = position.y + mapInfo.bounds[3] * yRatio;
        }
    }

    //region MEMORY MANAGEMENT
    @Override
    public void disposeFields()
    {
        // The guard flag stops re-entry if super.disposeFields leads back here.
        if(disposingCamera) return;
        disposingCamera = true;

        if(bounds != null) bounds.dispose();
        bounds = null;

        super.disposeFields();
        disposingCamera = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void removeFromParent() {
        super.removeFromParent();
        // Without a bone, updateBounds falls back to the map-info box.
        parentBone = null;
    }

    public boolean disposingCamera = false;



    @Override
    public boolean canBeRemoved() {
        return false;
    }
    //endregion
}
