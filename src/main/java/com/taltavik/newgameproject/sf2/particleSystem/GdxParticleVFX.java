package com.taltavik.newgameproject.sf2.particleSystem;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.AnimationEventListener;

public class GdxParticleVFX extends GameObject implements AnimationEventListener {
    public boolean useSourceRotation = true;
    public int zOrder = -1;
    public GdxParticleEffect effect;
    public boolean followSource;
    public Bone source;
    public Entity sourceEntity;
    public boolean deferDraw;

    public GdxParticleVFX() {
        super(361);
    }

    @Override
    public void updateLogic(){

    }

    @Override
    public void updateMovement() {

        // When following, the position, and the world rotation (into positionZ) if useSourceRotation
        // is set, are copied from the source each frame before the effect is moved.
        if(source != null && followSource)
        {
            position.x = source.getWorldX();
            position.y = source.getWorldY();
            if(useSourceRotation)
                positionZ = source.getWorldRotationX();
        }
        effect.setPosition(position.x,position.y);
        // positionZ is passed as scale, so depth drives the emitter size adjustment.
        effect.setScale(positionZ);
        effect.advance();
        // A finished effect marks this object for removal through the event handler.
        if(effect.isComplete())
            handleIntEvent(-1);
    }

    @Override
    public void onUpdate() {

    }

    /**
     * Returns the GdxParticleEffect for the GdxParticleVFX. GdxParticleEffect is the one that draw the particle system.
     * @return GdxParticleEffect
     */
    public GdxParticleEffect getEffect(){
        return effect;
    }

    /**
     * Resets the particles
     */
    public void resetEffect(){
        effect.reset();
    }

    /**
     * Stops the particles
     */
    public void stopEffect(){
        effect.stop();
    }

    /**
     * Initializes the GdxParticleEffect and assigns all of its values
     * @param effect - GdxParticleEffect
     * @param x - Position x
     * @param y - Position y
     * @param followSource - follow source
     * @param zIndex - z-index, also used as the loop count
     * @param scale - scale
     * @param defaultScale - scale of the effect
     * @param repeat - repeat
     * @param rotation - unused
     * @param rotationSpeed - unused
     * @param flipZOrder - unused
     * @param forceZ - unused
     * @param source - Source
     * @param sourceEntity - Optional - used for knowing if the particle should be visible before or after source
     */
    public void init(GdxParticleEffect effect, float x, float y, boolean followSource, int zIndex, float scale, float defaultScale, boolean repeat, int rotation, int rotationSpeed, int flipZOrder, int forceZ, Bone source, Entity sourceEntity) {


        if (source != null) {
            this.position.x = source.getWorldX();
            this.position.y = source.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }

        offset.set(0, 0);

        this.followSource = followSource;
        this.source = source;

        setScale(defaultScale);

        positionZ = scale;
        this.effect = effect;
        effect.start(repeat,defaultScale);


        // The source entity and sort key are assigned only when a source entity is given.
        if(sourceEntity !=null){
            this.sourceEntity = sourceEntity;
            this.sortKey = sourceEntity.sortKey +1.0f;
        }

        onCreated();

        setRemove(false);
        hidden = false;

        // zIndex is used both as the draw order and, below, as the loop count, so -1 means both
        // default ordering and infinite looping.
        setZOrder(zIndex);
        resetEffect();

        // The loop count is set after resetEffect, because reset does not change loopCount.
        effect.setLoopCount(zIndex);

        // Deferred drawing applies only when the source entity has type id 369.
        this.deferDraw = sourceEntity !=null && sourceEntity.typeId == 369;
    }


    @Override
    public void handleIntEvent(int p1) {
        setRemove(true);
    }

    @Override
    public void reset(){
        // Resetting the object also gives its effect and this wrapper back to their pools.
        super.reset();
        GdxParticleVFXManager.release(this);
    }

    @Override
    public boolean isOnScreen(Rect pos) {
        return true;
    }

    @Override
    public boolean isVisibleIn(Rect r) {
        return true;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point c) {
        // In deferred mode, collidable is reused as a toggle. The first call queues this object
        // to be drawn on top, without drawing. The next call, from the on-top pass, draws it and
        // clears the flag, so the draws alternate.
        if (deferDraw) {
            if (!collidable) {

                PolygonMap.getInstance().queueDrawOnTop(this);
                collidable = true;

            } else {
                collidable = false;
                effect.draw(g, c);
            }
        } else {
            effect.draw(g, c);
        }

    }

    public void setZOrder(int value){
        zOrder = value;
        // -1 sends Integer.MAX_VALUE to the underlying effect.
        if(zOrder == -1)
            effect.effect.setDuration(Integer.MAX_VALUE);
    }

    @Override
    public boolean isCollidingWith(GameObject obj) {
        return false;
    }

    @Override
    public void onAnimationEvent(int id, float value, String data) {
    }

}
