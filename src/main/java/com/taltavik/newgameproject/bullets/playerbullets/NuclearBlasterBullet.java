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
 * The NuclearBlaster's bullet: flies straight along its firing angle; as type 108 its impact
 * effect is drawn larger in environment 2 (Bullet.getImpactScale).
 * Pooled like the other player bullets: Bullet.createNuclearBlasterPool fills bulletPool, spawn takes
 * one out and puts it in the map, reset returns it.
 */
public class NuclearBlasterBullet extends Bullet {

    public static ObjectPool bulletPool;
    public boolean isReleasing = false;

    public NuclearBlasterBullet() {
        super(108, 1);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayer("playerBullet");
    }

    /** Returns null when the pool is exhausted. */
    public static Bullet spawn(BulletData data) {
        NuclearBlasterBullet bullet = (NuclearBlasterBullet) bulletPool.getObject(NuclearBlasterBullet.class);
        if (bullet == null) {
            Bullet.logPoolEmpty("NuclearBlasterBullet");
            return null;
        }
        bullet.activate(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, bullet.name);
        return bullet;
    }

    public void activate(BulletData data) {
        setupFromData(data);
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(data.damage, true, -1);
        animation.update();
        setRemove(false);
        hitEntities.removeAll();
        onCreated();
        collision.updateFromSprite();
        collision.setLayer("playerBullet");
        initEffects(data);
    }

    public static void resetStatics() {
        if (bulletPool != null)
            bulletPool.clear();
        bulletPool = null;
    }

    @Override
    public void updateBehaviour() {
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
        bulletPool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void dispose3() {
        if (isReleasing) return;
        isReleasing = true;
        super.dispose3();
        isReleasing = false;
    }
}
