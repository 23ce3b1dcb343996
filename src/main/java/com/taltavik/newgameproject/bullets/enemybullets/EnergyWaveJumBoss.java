/*
 * The same stationary additive wave as EnergyWave, built on the jumBoss wave skeleton instead of
 * the shared enemy-bullets skeleton. Its collision box comes from the skeleton, and onCreated
 * widens the removal bounds to twice the box size on each side. Any int animation event
 * deactivates it, and reset returns it to the static pool. No clearStatics or resetStatics is
 * declared here.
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
import com.taltavik.platform.SpineSkeleton;

public class EnergyWaveJumBoss extends Bullet {

    public static ObjectPool pool;

    public EnergyWaveJumBoss() {
        super(621, 2);
        // Must load before SkeletonAnimation reads jumBossWaveSkeleton on the next line.
        BitmapCacher.loadJumBossWave();
        animation = new SkeletonAnimation(this, BitmapCacher.jumBossWaveSkeleton);
        if (animation.skeleton != null) impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        drawnAdditive = true;
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    @Override
    public void onHitTarget(GameObject other) {
    }

    @Override
    public void onAfterHit(GameObject other) {

    }

    @Override
    public void onCreated() {
        // For example, a box spanning y 200..260 (height 60) gives boundTop 80 and boundBottom
        // 380.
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
        // The animation's int event is the only thing that removes the wave.
        deactivate();
    }

    @Override
    public void handleAnimationEventData(int id, float param, String s) {

    }

    @Override
    public void playImpactEffects() {
        hasImpacted = true;
    }
    @Override
    public void releaseResources() {
        isHidden = true;
    }

    @Override
    public void reset() {
        // Needs the static pool to be set before any instance is reset.
        pool.recycle(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPoint);
    }

    public boolean releasing = false;

    @Override
    public void deallocate() {
        if (releasing) return;
        // Guards against a nested release during super.deallocate; the flag is cleared so the
        // pooled instance can be reused.
        releasing = true;
        super.deallocate();
        releasing = false;
    }

}
