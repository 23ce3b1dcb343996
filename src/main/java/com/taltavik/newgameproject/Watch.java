package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.SpineSkeleton;

/**
 * An invisible trigger object that tells its listener through event 615, then removes itself.
 */
public class Watch extends GameObject {
    public boolean activated = false;
    public Entity listener;
    public boolean removing;

    protected Watch() {
        super(0);
    }

    /**
     * A map entry, drawn with its own skeleton: it plays the skeleton's first animation once, and
     * the end of it triggers the watch.
     */
    public Watch(SkeletonResources skeleton, EntityMapInfo mapInfo) {
        super(0, mapInfo);
        animation = new SkeletonAnimation(this, skeleton);
        animation.skeleton.setAnimationByName(animation.skeleton.skeleton.getData().getAnimations().first().getName(), 1);
    }

    @Override
    public void deallocate() { }
    @Override
    public boolean isCollidingWith(GameObject target) { return false; }
    @Override
    public boolean isVisibleIn(Rect rect) { return true; }
    @Override
    public boolean isOnScreen(Rect rect) { return true; }
    @Override
    public void onCreated() { }
    @Override
    public void updateMovement() { animation.update(); }
    @Override
    public void updateLogic() { }
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point wyp) {
        // The skeleton is drawn only while not hidden.
        if (!hidden) {
            SpineSkeleton.draw(g, animation.skeleton.skeleton, wyp);
        }
    }
    @Override
    public void renderForeground(PolygonSpriteBatch g, Point wyp) { }
    @Override
    public void onUpdate() {}
    @Override
    public void postUpdate() {}
    @Override
    public void onSwitchFloatEvent(Switch_v2 sw, String str, float f) {}
    // Marks the watch as triggered, notifies the listener and removes itself
    @Override
    public void handleIntEvent(int frameNumber) {
        activated = true;
        if(listener!=null){
        listener.onChildEvent(615,this);}
        setRemove(true);
    }
    @Override
    public void handleAnimationEventData(int frameNumber, float trackTime, String eventName) { }

    @Override
    public void disposeFields()
    {
        // The removing flag blocks re-entry if the listener's disposeFields leads back here.
        if (removing == true) {
            return;
        } else {
            removing = true;
        }
        Entity l = this.listener;
        if (l != null)
        {
            l.disposeFields();
        }
        // The listener is cleared before super.disposeFields so that it is not disposed twice.
        this.listener = null;
        super.disposeFields();
        removing = false;
    }
}
