/*
 * A pooled additive wave bullet drawn from a Spine skeleton, with a collision box taken from that
 * skeleton. It has no movement or terrain collision of its own, since updateBehaviour and
 * checkPolygonCollision are empty. It leaves play when its animation raises an int event. At
 * creation its removal bounds are set to the collision box widened by twice its size on each side.
 * An impact only sets hasImpacted and plays no effect.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class EnergyWave extends Bullet {

    public static ObjectPool pool;

    public EnergyWave() {
        super(618, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        // The bloodBone bone becomes the impact bone only when the skeleton loaded; the
        // collision setup below still dereferences the skeleton unconditionally.
        if (animation.skeleton != null) impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        drawnAdditive = true;
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    public static void clearStatics() {
        pool = null;
    }

    /**
     * Deallocates every non-null pooled wave in each inner list, clears the lists, then
     * deallocates and drops the pool.
     */
    public static void resetStatics() {
        if (pool != null) {
            Object[] activeObjs = pool.objects.toArray();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList arr = (ArrayList) activeObjs[i];
                for (int j = 0; j < arr.size(); j++) {
                    if (arr.get(j) == null) {
                        continue;
                    }
                    EnergyWave obj = (EnergyWave) arr.get(j);
                    obj.deallocate();
                }
                arr.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }


    @Override
    public void onHitTarget(GameObject other) {
    }

    @Override
    public void onAfterHit(GameObject other) {

    }

    @Override
    public void onCreated() {
        // Each bound extends the box by twice its size. For example, a box spanning x 100..150
        // (width 50) gives boundLeft 0 and boundRight 250.
        boundLeft = collision.getMinX() - collision.getWidth() * 2;
        boundRight = collision.getMaxX() + collision.getWidth() * 2;
        boundTop = collision.getMinY() - collision.getHeight() * 2;
        boundBottom = collision.getMaxY() + collision.getHeight() * 2;
    }

    @Override
    public void updateBehaviour() {

    }

    @Override
    public void checkPolygonCollision() {

    }

    @Override
    public void onVfxFinished(VFXData vfx) {

    }

    @Override
    public void handleIntEvent(int id) {
        // Any int animation event ends the wave, whatever its id.
        deactivate();
    }


    @Override
    public void handleAnimationEventData(int id, float param, String s) {

    }

    @Override
    public void playImpactEffects() {
        // Only marks the impact; no visual effect is spawned.
        hasImpacted = true;
    }

    @Override
    public void releaseResources() {
        isHidden = true;
    }

    @Override
    public void reset() {
        pool.recycle(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPoint);
    }

    public boolean releasing = false;

    @Override
    public void deallocate() {
        // Blocks a nested call during super.deallocate, and is reset afterwards so the pooled
        // instance can be released again.
        if (releasing) return;
        releasing = true;
        super.deallocate();
        releasing = false;
    }
}
