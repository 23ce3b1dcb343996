/*
 * Provides a pooled skeletal fire animation that can be pinned to a Spine bone and reports its
 * events to an owning entity. Callers get instances through spawn, which pulls from the static
 * pool (createPool must have run first), configures them through setup and adds them to the map's
 * entity list; the shorter overload fills in neutral defaults. Each frame, updateMovement follows
 * the anchor bone if requested, applies flip and scale to the skeleton and advances the animation,
 * while rendering only queues the object on its additive layer. An int event is passed to the
 * owner and then deactivates the effect, and reset returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class FireVFX extends GameObject {
    public boolean followOwner;
    public int layer;
    public Bone anchor;
    public Entity owner;

    public static ObjectPool pool;

    /**
     * These ids are looked up by name once, when the class loads.
     */
    public static final int fireSmokeBigId = PlatformService.getId("fireSmoke_big");
    public static final int fireSmokeSmallId = PlatformService.getId("fireSmoke_small");
    public static final int fireBigId = PlatformService.getId("fire_big");
    public static final int fireSmallId = PlatformService.getId("fire_small");
    public static final int fireBigEndId = PlatformService.getId("fire_big_end");
    public static final int fireBigLoopId = PlatformService.getId("fire_big_loop");
    public static final int fireBigStartId = PlatformService.getId("fire_big_start");

    public FireVFX() {
        // 424
        super(424);
        // The skeleton comes from BitmapCacher.fireVfxSkeleton, so that must be loaded before the
        // pool preallocates instances.
        animation = new SkeletonAnimation(this, BitmapCacher.fireVfxSkeleton);
    }

    public static void clearPool(){
        pool = null;
    }

    public static void createPool() {
        try {
            FireVFX.pool= new ObjectPool();
            // Ten instances are created up front. If this throws, the error is only logged, and
            // the pool field may hold a partly filled pool.
            FireVFX.pool.preallocate(FireVFX.class, 10);
        } catch (Exception e) {
            Debug.log("Error creating Fire VFX Pool");
            e.printStackTrace();
        }
    }

    public static FireVFX spawn(int anim, float x, float y, boolean followOwner, int loops, float zPos, float scale, boolean flip, float hitRectLeft, float hitRectTop,
                                 float hitRectRight, float hitRectBottom, int layer, Bone anchor, Entity owner){
        // pool must be non-null here: createPool must have run, and neither clearPool nor
        // resetStatics may have cleared it since.
        FireVFX vfx = (FireVFX)FireVFX.pool.obtain(FireVFX.class);
        if(vfx==null){
            // An empty pool shows an error and returns null, so callers have to handle a null
            // return.
            GameError.showError("Fire VFX Pool is Empty");
            return null;
        }
        vfx.setup(anim, x, y,followOwner, loops, zPos, scale, flip, hitRectLeft, hitRectTop, hitRectRight, hitRectBottom, layer, anchor, owner);
        PolygonMap.getInstance().entities.add(vfx);
        return vfx;
    }

    public static void resetStatics(){
        if(pool!=null){
            // pool.items is read as a collection of per-class lists. Every FireVFX in them is
            // disposed and each list is emptied before the pool itself is cleared and dropped.
            Object[] pools = pool.items.toArray();
            for(int i=0;i<pool.items.size();i++){
                ArrayList vfxdatas = (ArrayList)pools[i];
                for(int k=0;k<vfxdatas.size();k++){
                    if(vfxdatas.get(k)!=null){
                        ((FireVFX)vfxdatas.get(k)).disposeFields();
                    }
                }
                vfxdatas.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateMovement() {
        // With followOwner set, anchor must be non-null. The position is taken from the bone's
        // world coordinates every frame, overriding any x and y given to setup.
        if(followOwner){
            position.x = anchor.getWorldX();
            position.y = anchor.getWorldY();
        }
        // Flip and scale are pushed to the skeleton every frame, so a change to flipped or to the
        // object's scale shows on the next update.
        animation.skeleton.skeleton.setFlipX(flipped);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
        animation.update();
    }

    @Override
    public boolean isCollidingWith(GameObject var) {
        return false;
    }

    public void restart(){
        setDeactivated(true);
    }

    public boolean flipped;
    public final void setup(int anim, float x, float y, boolean followOwner, int loops, float zPos, float scale, boolean flip, float hitRectLeft, float hitRectTop,
                       float hitRectRight, float hitRectBottom, int layer, Bone anchor, Entity owner) {
        // A given anchor wins over x and y for the starting position. When followOwner is false,
        // the effect then stays where the bone was at setup.
        if(anchor!=null){
            position.x = anchor.getWorldX();
            position.y = anchor.getWorldY();
        }
        else{
            position.x = x;
            position.y = y;
        }
        this.followOwner = followOwner;

        animation.play(anim, true, loops);
        positionZ = zPos;
        setScale(scale);
        flipped = flip;
        // The four hitRect values become the red, green, blue and alpha of the tint. The short
        // spawn overload passes 1 for all four, which leaves the skeleton's colors unchanged.
        colorTint = new Color(hitRectLeft, hitRectTop, hitRectRight, hitRectBottom);
        animation.skeleton.skeleton.setColor(colorTint);
        this.anchor = anchor;
        this.owner = owner;
        // owner must be non-null here; the effect sorts one step after it.
        sortKey = owner.sortKey + 1;
        this.layer = layer; // additive render layer
        animation.update();
        animation.update();
        // It starts not deactivated; handleIntEvent or restart calls setDeactivated(true), which is
        // how other code here also flags an effect as done.
        setDeactivated(false);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {
        // Nothing is drawn directly; each frame the object is handed to AdditiveObjectManager
        // under its layer.
        AdditiveObjectManager.addEntity(layer, this);
    }

    @Override
    public void reset() {
        // Instances return to the pool through reset. A later spawn may hand the same instance out
        // again, and setup then reconfigures it.
        pool.release(this);
    }

    @Override
    public void handleIntEvent(int id){
        // The owner is told first, while this effect is still active, and then restart deactivates
        // it.
        if(owner!=null) owner.onFireVFX(this, id);
        restart();
    }

    @Override
    public void handleAnimationEventData(int stateIndex, float loopCount, String name) {
        // Animation events are only passed on; unlike int events, they do not end the effect.
        if(owner!=null) owner.onFireVFXEvent(this, stateIndex, loopCount, name);
    }

    @Override
    public void deallocate() {
        if(animation!=null) animation.deallocate();
        if(collision!=null) collision.deallocate();
        owner = null;
    }

    public boolean disposed = false;
    @Override
    public void disposeFields() {
        if(disposed) return;
        disposed = true;
        // The owner entity is disposed too. The disposed flag stops a call that leads back into
        // this object from recursing.
        if(owner!=null) owner.disposeFields();
        owner = null;
        anchor = null;
        super.disposeFields();
        disposed = false;
    }

    public static FireVFX spawn(int anim, Bone anchor, boolean followOwner, int loops, Entity owner) {
        // The defaults are position 0,0 (replaced by the anchor when one is given), z 0, scale 1,
        // no flip, tint 1,1,1,1 and layer 1.
        return spawn(anim, 0, 0, followOwner, loops, 0, 1,false, 1.0f, 1.0f, 1.0f, 1.0f, 1, anchor, owner);
    }

    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        // The rect is not read, so this returns true for any camera position.
        return true;
    }

    @Override
    public boolean isOnScreen(Rect cameraRect) {
        // Always reports being on screen, whatever the rect.
        return true;
    }
}
