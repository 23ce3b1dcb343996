/*
 * A placeholder entity used as a shared singleton: type id -1, name "Invalid", positioned at
 * Float.MAX_VALUE on both axes. Its update, render and child methods are overridden to do nothing,
 * and setInvalidParent makes it its own parent. resetStatics disposes it and clears the static
 * field so that getInstance builds a new one.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.platform.DictionaryKeyValue;

public class InvalidEntity extends Entity {

    public static Entity instance;
    public boolean disposingInvalidEntity = false;

    public InvalidEntity() {
        typeId = -1;
        name = "Invalid";
        // The constructor assigns the static field itself, so any new InvalidEntity replaces the
        // shared instance.
        instance = this;
        position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
    }

    public static Entity getInstance() {
        if (instance == null) {
            instance = new InvalidEntity();
        }

        return instance;
    }

    public static void resetStatics() {
        if (instance != null) {
            instance.disposeFields();
        }
        instance = null;
    }

    @Override
    public void updateMovement() {

    }

    @Override
    public void setInvalidParent() {
        // This entity becomes its own parent.
        parent = this;
    }

    @Override
    public void updatePhysics() {

    }

    @Override
    public void moveChildrenByDelta() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void handleIntEvent(int id) {


    }

    @Override
    public void handleAnimationEventData(int id, float frameNo, String data) {


    }

    @Override
    public void savePreviousPosition() {

    }

    @Override
    public void addChild(Entity entity) {

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {

    }

    @Override
    public void loadParentName(DictionaryKeyValue<String, String> inf) {
        // Renames whatever parent is set, which is this object itself after setInvalidParent has
        // run.
        parent.name = "InvalidParent";
        parentName = parent.name;

    }

    @Override
    public void removeFromParent() {


    }

    @Override
    public void removeChild(Entity entity) {

    }

    @Override
    public void breakAllChildren() {

    }

    @Override
    public void disposeFields() {
        // The flag blocks re-entry while the base disposal is running.
        if (disposingInvalidEntity) {
            return;
        }
        disposingInvalidEntity = true;
        super.disposeFields();
        disposingInvalidEntity = false;
    }

}
