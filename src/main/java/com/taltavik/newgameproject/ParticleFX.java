/*
 * ParticleFX wraps a TimelineFX effect loaded from a per-name folder and optionally pinned to a
 * spine bone. create builds an instance, copies the owner's volume, and runs initialize, which
 * places it at the bone or the given point, sorts it one step above its owner, and starts the
 * effect. If loading fails, the problem is logged, and a null animation makes the next movement
 * update mark the object for removal. Each movement update follows the bone, applies offset.x,
 * moves the effect, and subtracts the active SimpleObject's scroll offset. updatePhysics then
 * zeroes offset, and reset hands the object back to the static pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;

public class ParticleFX extends GameObject {
    public static ObjectPool pool;
    public Entity owner;
    public Bone target;
    public String effectName;
    public float radius = 1f;
    public CollisionAABB bounds;
    public boolean paused3 = false;
    public boolean initialized3;
    public boolean followsTarget;
    public boolean isRecycling = false;

    public ParticleFX() {
        super(354);
        reset2();
    }

    public static ParticleFX create(String particleEffectName, float x, float y, boolean followsTarget, int sortKeyType, float zPosition, float scale, boolean flipX, float probableBoundsMinX, float probableBoundsMinY, float probableBoundsMaxX, float probableBoundsMaxY, Bone target, Entity owner, boolean useCollisionsForBounds, boolean applyFlip, boolean isAddToEntityAllocator) {
        ParticleFX e = new ParticleFX();
        // With no owner the volume defaults to 1.
        e.currentVolume = owner == null ? 1 : owner.currentVolume;
        e.initialize(particleEffectName, x, y, followsTarget, sortKeyType, zPosition, scale, flipX, probableBoundsMinX, probableBoundsMinY, probableBoundsMaxX, probableBoundsMaxY, target, owner, useCollisionsForBounds, applyFlip);
        e.gameObject = null;

        if (isAddToEntityAllocator) {
            // The effect is only added to the map when asked; otherwise the caller must add or
            // update it.
            PolygonMap.getInstance().addEntity(e);
        }

        return e;
    }

    @Override
    public void updateMovement() {
        // This reads target unguarded, so followsTarget must only be true when a bone was given.
        if (followsTarget) {
            position.x = target.getWorldX();
            position.y = target.getWorldY();
        }
        // Only the x part of offset moves the effect here, and updatePhysics clears offset after
        // each use.
        position.x += offset.x * animationSpeed;

            if (animation != null) {
                animation.timelineFx.moveEffect(position.x, position.y);
                animation.update();
            }
            else setRemove(true);


        if (SimpleObject.getActiveInstance() != null) {
            position.x -= (SimpleObject.getActiveInstance().offset.x * animationSpeed);
            position.y -= (SimpleObject.getActiveInstance().offset.y * animationSpeed);
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onCreated() {
        if(bounds != null && !bounds.isUnset()){
            boundLeft = bounds.getMinX();
            boundRight = bounds.getMaxX();
            boundTop = bounds.getMinY();
            boundBottom = bounds.getMaxY();
            // A collider box wider or taller than 800 is replaced on that axis by an 800-wide box
            // centred on the position; for example, a width of 1000 at x 50 gives bounds -350 to
            // 450.
            if(boundRight - boundLeft > 8 * 100){
                boundLeft = position.x - (4 * 100);
                boundRight = position.x + (4 * 100);
            }
            if(boundBottom - boundTop > 8 * 100){
                boundTop = position.y - (4 * 100);
                boundBottom = position.y + (4 * 100);
            }
        }
        else {
            // Without a usable collider the bounds are a square of radius × 10 each way, so radius
            // 1 gives x ± 10 and y ± 10.
            boundLeft = position.x - (radius * 10);
            boundRight = position.x + (radius * 10);
            boundTop = position.y - (radius * 10);
            boundBottom = position.y + (radius * 10);
        }
    }

    @Override
    public void updatePhysics() {
        offset.set(0, 0);
    }

    public void reset2() {
    }

    public void markInitialized() {
        initialized3 = true;
    }

    public void stopTimeline() {
        if (animation != null && animation.timelineFx != null)
            animation.timelineFx.stop();
    }

    public void stopEmitting() { stopTimeline(); }

    public void refresh() { markInitialized(); }

    @Override
    public void setRemove(boolean b) {
        super.setRemove(b);
    }

    @Override
    public void reset() {
        // This returns the object to the shared pool rather than clearing fields itself.
        pool.recycle(this);
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public void handleAnimationEventData(int boneIndex, float time, String stringData) {
    }

    @Override
    public void handleIntEvent(int id) {
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point point) {
        // Nothing is drawn, not even the bounds, while the owner has animations disabled.
        if(owner != null && !owner.animationsEnabled)return;
        if(animation != null && animation.timelineFx != null)
        animation.timelineFx.renderEffect(g, point);
        //render effect bounds
        if (bounds != null) bounds.draw(g, point);
    }

    @Override
    public void deallocate() {
        owner = null;
    }

    public void advanceTimeline(float time) {
        if (animation != null && animation.timelineFx != null)
            animation.timelineFx.updateEffect(time);
    }

    @Override
    public void disposeFields() {
        // A nested call made during the owner's disposal returns at once, so each outer call runs
        // the cleanup once.
        if (isRecycling)
            return;

        isRecycling = true;

        if (owner != null) {
            owner.disposeFields();
        }
        owner = null;
        target = null;
        super.disposeFields();

        isRecycling = false;
    }

    @Override
    public String toString() {
        return "[" + ParticleFX.class.getSimpleName() + " :: " + this.name + ": " + effectName + "]";
    }

    public void setTarget(Bone bone) {
        target = bone;
    }


    public final void initialize(String effectName, float x, float y, boolean followsTarget, int sortKeyType, float zPosition, float scale, boolean flipX, float probableBoundsMinX, float probableBoundsMinY, float probableBoundsMaxX, float probableBoundsMaxY, Bone target, Entity owner, boolean useCollisionsForBounds, boolean applyFlip) {
        // A bone, when given, overrides the x and y arguments for the starting position.
        if (target != null) {
            position.x = target.getWorldX();
            position.y = target.getWorldY();
        }
        else {
            position.x = x;
            position.y = y;
        }
        offset.set(0, 0);

        this.followsTarget = followsTarget;
        this.target = target;


        setScale(scale);

        this.positionZ = zPosition;

        this.owner = owner;
        if (owner != null)
            this.sortKey = owner.sortKey + 1f;
        this.effectName = effectName;

        String folderPath = "Images/GameObjects/particleEffects/" + effectName + "/";

        // If building or starting the effect throws, the failure is logged at level 4 and setup
        // carries on. bounds may then stay null, and onCreated falls back to the radius box.
        try {
            animation = new TimelineFXAnimation(folderPath, effectName, this);
            animation.timelineFx.playEffect();
            bounds = new CollisionAABB(null);
            animation.timelineFx.setCollider(bounds);
        } catch (RuntimeException e) {
            try {
                Debug.log("ParticleFX Effect Missing: " + effectName + " From  " + owner, (short) 4);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        colorTint.set(probableBoundsMinX, probableBoundsMinY, probableBoundsMaxX, probableBoundsMaxY);

        // onCreated runs after position and bounds are set, because it derives the culling bounds
        // from both.
        onCreated();

        checkCameraVolume();

        setRemove(false);

        // The effect counts as GUI unless the current view is a game view or has screen type 524.
        isGUI = !(Constants.isGameView(GameManager.currentView.screenType) || GameManager.currentView.screenType == 524);
    }


}
