/*
 * Provides a single inert entity, created lazily by getInstance, which the chest's side confetti
 * passes to SpriteVFX.spawnSimple. Its update, render and child-management overrides do nothing,
 * and it is placed at Float.MAX_VALUE on both axes.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

public class AboveGUIEntitiy extends Entity {
    public boolean updating = false;
    public static Entity aboveGuiEntity;

    /**
     * The constructor stores itself as the shared instance, so constructing one directly replaces
     * what getInstance returns.
     */
    public AboveGUIEntitiy(){
        typeId = 369;
        name = "AboveGUI";
        aboveGuiEntity = this;
        this.position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
        sortKey = 25;
    }

    public static Entity getInstance(){
        if (aboveGuiEntity == null){
            aboveGuiEntity = new AboveGUIEntitiy();
        }
        return aboveGuiEntity;
    }

    @Override
    public void loadParentName(DictionaryKeyValue<String, String> pobj) {
        // Renames whatever parent is set to InvalidParent and copies that name into parentName.
        parent.name = "InvalidParent";
        parentName = parent.name;
    }


    @Override
    public void disposeFields() {
        // The updating flag blocks re-entry, in case super.disposeFields calls back into this method
        // through the parent that points to this object itself.
        if (updating) return;
        updating = true;
        super.disposeFields();
        updating = false;
    }

    @Override
    public void setInvalidParent() {
        // Making the entity its own parent gives it a non-null parent without attaching it to any
        // other entity.
        this.parent = this;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch graphics, Point cameraPoint) {
    }

    @Override
    public void updatePhysics() {
    }

    @Override
    public void updateLogic() {
    }
    @Override
    public void updateMovement() {
    }

    @Override
    public void moveChildrenByDelta() {
    }

    @Override
    public void savePreviousPosition() {
    }

    @Override
    public void handleAnimationEventData(int pEventId, float pEventTime, String pData) {

    }

    @Override
    public void removeFromParent() {

    }

    @Override
    public void breakAllChildren() {

    }

    @Override
    public void addChild(Entity pchild) {

    }

    @Override
    public void removeChild(Entity child) {

    }

    @Override
    public void handleIntEvent(int attachmentName) {

    }

}
