/*
 * Invisible container that watches its child count. When its trigger condition holds, it activates
 * switchTrigger and removes itself. It copies a parent bone's transform if one is set, and follows
 * its parent's moves through updatePositionRelativeToParent. The child count it compares against
 * is recorded in loadTutorialEntities. Map info supplies the trigger mode, whether children are
 * released, and the bounds.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;

public class RewardBasket extends GameObject {
    /**
     * 1 for "zeroChildren", 2 for "reduceChildren". Any other string leaves 0, which never fires.
     */
    public int triggerMode;
    /**
     * Recorded in loadTutorialEntities. While it stays 0, mode 2 cannot fire, because size is
     * never below 0.
     */
    public int startingChildCount;
    public boolean removeChildrenOnDie;
    public Switch_v2 switchTrigger;
    public Point anchorPoint;
    public boolean isDeallocating = false;

    public RewardBasket(int typeId, EntityMapInfo entityMapInfo) {
        super(typeId, entityMapInfo);
        setupDefaults();
        readTriggerConditions(entityMapInfo);
        setBoundsFromInfo(entityMapInfo);
    }

    @Override
    public void updateMovement() {
        // Position, rotation (stored in positionZ) and scale follow the bone each frame.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            positionZ = parentBone.getRotation();
            setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
        }

        // Even without a switch, the basket reports an error with the player state and still
        // removes itself.
        if (isTriggerMet()) {
            if (switchTrigger == null) {
                ViewGameplay.instance.getPlayer().dumpState();
                GameError.reportError(name + ": Switch Missing", 1);
            } else {
                switchTrigger.activate();
            }
            setRemove(true);
        }
    }

    // Mode 1 fires when no children are left, mode 2 as soon as any child is gone
    public final boolean isTriggerMet() {
        if (triggerMode == 1
                && (children.size() == 0)
                || ((triggerMode == 2)
                && (children.size() < startingChildCount))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public void updateLogic() {

    }

    public void setupDefaults() {

    }

    @Override
    public void updatePositionRelativeToParent(float dX, float dY, float dZ, float dWrtParentX, float dWrtParentY) {
        // Nothing happens when all three deltas are zero.
        if (dZ != 0 || dY != 0 || dX != 0) {
            savePreviousPosition();
            position.x += dX;
            position.y += dY;

            float pX = parent.position.x, pY = parent.position.y;
            float pX2 = this.position.x, pY2 = this.position.y;
            float tempX = Utility.combineX(pX, pY, pX2, pY2, dWrtParentX, dWrtParentY);
            float tempY = Utility.combineY(pX, pY, pX2, pY2, dWrtParentX, dWrtParentY);
            // This reduces to assigning tempX and tempY, which combine the parent and own
            // positions with the parent-relative deltas.
            this.position.x = this.position.x + (tempX - this.position.x);
            this.position.y = this.position.y + (tempY - this.position.y);
            this.positionZ += dZ;
            // The spatial grid is updated before the children move by the same delta.
            if (PolygonMap.getInstance() != null && gameObject != null)
                PolygonMap.getInstance().grid.updateObject(this);
            moveChildrenByDelta();
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        startingChildCount = (children.size());
    }

    public final void setBoundsFromInfo(EntityMapInfo entityMapInfo) {
        // bounds[0] and bounds[2] are left and right offsets, and bounds[1] and bounds[3] are top
        // and bottom offsets, all relative to position.
        boundLeft = position.x + entityMapInfo.bounds[0];
        boundRight = position.x + entityMapInfo.bounds[2];
        boundTop = position.y + entityMapInfo.bounds[1];
        boundBottom = position.y + entityMapInfo.bounds[3];
    }

    public final void readTriggerConditions(EntityMapInfo entityMapInfo) {
        String condition = entityMapInfo.attributes.getOrDefault("triggerCondition", "zeroChildren");
        if (condition.equals("zeroChildren"))
            triggerMode = 1;
        else if (condition.equals("reduceChildren"))
            triggerMode = 2;
        // Defaults to true when the map gives no value.
        removeChildrenOnDie = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("removeChildrenOnDie", "true"));
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
    }

    @Override
    public void releaseChildren() {
        if (removeChildrenOnDie) {
            super.releaseChildren();
        }
    }

    @Override
    public void disposeFields() {
        // Guards re-entry. The switch and anchor are disposed and dropped before the base cleanup.
        if (isDeallocating) return;
        isDeallocating = true;
        if (switchTrigger != null)
            switchTrigger.disposeFields();
        switchTrigger = null;
        if (anchorPoint != null)
            anchorPoint.dispose();
        anchorPoint = null;
        super.disposeFields();
        isDeallocating = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void handleAnimationEventData(int i, float f, String s) {

    }

    @Override
    public void handleIntEvent(int i) {

    }


}
