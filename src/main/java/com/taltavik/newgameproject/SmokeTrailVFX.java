/*
 * Plays a pooled Spine skeleton effect at a fixed point or on a bone and draws it each frame.
 * spawn takes a free instance from the shared pool, init resets its position, animation, tint,
 * sort order and GUI flag, and the instance is then added to PolygonMap. Each frame,
 * updateMovement follows the target bone when asked, applies the one-frame offset, advances the
 * skeleton and shifts the effect against SimpleObject's velocity. Any int event requests removal,
 * and reset hands the instance back to the pool.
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
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SmokeTrailVFX extends GameObject {
    /**
     * Both ids are resolved in the static block at the end of the class.
     */
    public final static int inAnimationId;
    public final static int trailAnimationId;
    /**
     * spawn uses this without a null check, so it must be assigned before the first spawn.
     */
    public static ObjectPool pool;
    public boolean active10 = false;
    public Bone target;
    public boolean followTarget;
    public boolean flipX;
    public boolean releasing = false;
    public Entity owner;

    public SmokeTrailVFX() {
        super(434);
        animation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
        initialize();
    }

    /**
     * Short form with defaults: origin 0,0 (replaced by the bone position when target is
     * non-null), no rotation, scale 1, no flips, and 1,1,1,1 for the four values that init uses as
     * the tint.
     */
    public static SmokeTrailVFX spawn(int animation, Bone target, boolean followTarget, int track, Entity owner) {
        return spawn(animation, 0.0f, 0.0f, followTarget, track, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, target, owner, true, false);
    }

    /**
     * combo2 is the animation id that init plays and stores as subTypeId. The four collision
     * arguments become the colour tint components, and the isGUI argument is not read by init,
     * which derives the flag from the current view.
     */
    public static SmokeTrailVFX spawn(int combo2, float x, float y, boolean followTarget, int track, float rotation, float scaleXY, boolean flipX, float collisionPointX, float collisionPointY, float collisionWidth, float collisionHeight, Bone target, Entity owner, boolean isGUI, boolean flipY) {
        SmokeTrailVFX e = (SmokeTrailVFX) pool.getObject(SmokeTrailVFX.class);
        // An empty pool yields null, so callers must handle a missing effect.
        if (e == null) {
            Debug.print("SmokeVFX Pool Empty");
            return null;
        }
        e.init(combo2, x, y, followTarget, track, rotation, scaleXY, flipX, collisionPointX, collisionPointY, collisionWidth, collisionHeight, target, owner, isGUI, flipY);
        e.gameObject = null;
        PolygonMap.getInstance().addEntity(e);

        return e;
    }

    @Override
    public void updateMovement() {
        // When followTarget is true, target must be non-null, since its world position is read
        // every frame.
        if (followTarget) {
            position.x = target.getWorldX();
            position.y = target.getWorldY();
        }
        // Only the x part of offset is applied, scaled by animationSpeed.
        position.x += offset.x * animationSpeed;

        animation.skeleton.skeleton.setFlipX(flipX);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        // When a SimpleObject instance exists, its velocity times animationSpeed is subtracted
        // from the position every frame.
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().velocity.x * animationSpeed;
            position.y -= SimpleObject.getInstance().velocity.y * animationSpeed;
        }

    }

    @Override
    public void onCreated() {
        boundLeft =  position.x - 10;
        boundRight =  position.x + 10;
        boundTop =  position.y - 10;
        boundBottom = position.y + 10;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {
        // Zeroing offset here means a value set on it affects movement only until the next
        // onUpdate.
        offset.set(0.0f, 0.0f);
    }

    public void initialize() {

    }

    public final void requestRemoval() {
        setRemove(true);
    }

    /**
     * owner must be non-null because its sortKey is read; the effect sorts one above it.
     */
    public final void init(int animation, float x, float y, boolean followTarget, int track, float rotation, float scaleXY, boolean flipX, float cPX, float cPY,
                      float cWidth, float cHeight, Bone target, Entity owner, boolean isGUI, boolean flipY) {

        if (target != null) {
            position.x = target.getWorldX();
            position.y = target.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        offset.set(0.0f, 0.0f);

        this.followTarget = followTarget;
        this.target = target;
        subTypeId = animation;

        setScale(scaleXY);
        positionZ = rotation;
        this.flipX = flipX;
        this.owner = owner;
        sortKey = owner.sortKey + 1.0f;
        // Resetting to the setup pose clears any pose left from this pooled instance's previous
        // use before the new animation starts.
        this.animation.skeleton.skeleton.setToSetupPose();
        this.animation.play(animation, true, track);

        colorTint.set(cPX, cPY, cWidth, cHeight);
        this.animation.skeleton.skeleton.setColor(colorTint);

        onCreated();
        checkCameraVolume();

        // The animation is advanced twice here, before the first frame is drawn.
        this.animation.update();
        this.animation.update();

        // Clears the removal flag that the previous use of this pooled instance may have set.
        setRemove(false);

        int id = GameManager.currentView.screenType;
        // isGUI is false in game views and on screen type 524, and true on every other screen.
        this.isGUI = !(Constants.isGameView(id) || id == 524);

    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void handleIntEvent(int event) {
        // Every int event ends the effect, whatever its value.
        requestRemoval();
    }


    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public boolean isOnScreen(Rect screenRect) {
        return true;
    }

    @Override
    public boolean isVisibleIn(Rect screenRect) {
        return true;
    }

    @Override
    public void handleAnimationEventData(int key, float frame, String s) {

    }

    @Override
    public void deallocate() {
        owner = null;
    }

    @Override
    public void disposeFields() {
        // The releasing flag stops re-entry if owner.disposeFields leads back into this method; it
        // is cleared again at the end.
        if (releasing) return;
        releasing = true;

        if (owner != null)
            owner.disposeFields();
        owner = null;

        target = null;
        super.disposeFields();
        releasing = false;
    }

    @Override
    public boolean getRemoveOnSteam() {
        return super.getRemoveOnSteam();
    }

    static {
        // String ids for the "in" and "trail1" animation names.
        inAnimationId = PlatformService.getStringId("in");
        trailAnimationId = PlatformService.getStringId("trail1");
    }
}
