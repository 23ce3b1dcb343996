/*
 * A pooled, straight-flying player bullet: spawnFrom takes an instance from a pool, resets it
 * through activate and adds it to the map's entity and collision lists, updateBehaviour keeps its
 * velocity on its angle each frame, and reset hands it back to the pool. The protected constructor
 * and the package-level spawnFrom let HomingBullet reuse this setup and spawning with its own type
 * number and pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

import com.taltavik.platform.SpineSkeleton;

/**
 * The HammerGun's bullet: a heavy shot that flies straight along its firing angle; the gun keeps the
 * ones it fired (HammerGun.bullets) to take them away on reload or unequip.
 * Pooled like the other player bullets: Bullet.createHammerBulletPool fills bulletPool, spawn takes
 * one out and puts it in the map, reset returns it.
 */
public class HammerBullet extends Bullet {

    public static ObjectPool bulletPool;
    public boolean isReleasing = false;

    public HammerBullet() {
        this(105);
    }

    /** For the bullets that fly like this one under another bullet type. */
    protected HammerBullet(int type) {
        super(type, 1);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayer("playerBullet");
    }

    /** Returns null when the pool is exhausted. */
    public static Bullet spawn(BulletData data) {
        return spawnFrom(bulletPool, HammerBullet.class, data);
    }

    /**
     * Takes a bullet of type out of pool, activates it and puts it in the map; returns null (and
     * logs the class name) when the pool is exhausted.
     */
    static Bullet spawnFrom(ObjectPool pool, Class<? extends HammerBullet> type, BulletData data) {
        HammerBullet bullet = (HammerBullet) pool.getObject(type);
        if (bullet == null) {
            Bullet.logPoolEmpty(type.getSimpleName());
            return null;
        }
        // activate runs before the map sees the bullet, so it is never listed with the data of its
        // previous use.
        bullet.activate(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, bullet.name);
        return bullet;
    }

    public void activate(BulletData data) {
        setupFromData(data);
        // A reused bullet still carries the pose of its last flight; going back to the setup pose
        // and updating once after play puts the bones in place before collision.updateFromSprite
        // reads them.
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(data.animationId, true, -1);
        animation.update();
        setRemove(false);
        // Cleared so a reused bullet can hit entities its previous flight already hit.
        hitEntities.removeAll();
        onCreated();
        collision.updateFromSprite();
        // Set again on every activate, so each spawn leaves the layer as playerBullet whatever it
        // held before.
        collision.setLayer("playerBullet");
        initEffects(data);
    }

    /**
     * After this, spawn needs a new pool from Bullet.createHammerBulletPool.
     */
    public static void resetStatics() {
        if (bulletPool != null)
            bulletPool.clear();
        bulletPool = null;
    }

    @Override
    public void updateBehaviour() {
        // The root bone follows the entity's scale each frame, so the drawn skeleton follows
        // changes of scale.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletUtils.updateVelocityFromAngle(this);
    }

    @Override
    public void onHitTarget(GameObject target) {
    }

    @Override
    public void onAfterHit(GameObject target) {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void handleIntEvent(int eventId) {
    }

    @Override
    public void handleAnimationEventData(int eventId, float time, String data) {
    }

    @Override
    public void reset() {
        // This refers to HammerBullet's own pool; a subclass with its own pool must override
        // reset, as HomingBullet does.
        bulletPool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void disposeFields() {
        if (isReleasing) return;
        isReleasing = true;
        super.disposeFields();
        isReleasing = false;
    }
}
