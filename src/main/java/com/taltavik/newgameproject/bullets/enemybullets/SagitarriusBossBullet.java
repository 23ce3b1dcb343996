/*
 * Pooled enemy bullet that moves straight ahead each frame through BulletUtils.moveForward and
 * draws its Spine skeleton additively. The constructor loads the shared CSV config once and
 * applies it. Collision follows the skeleton shape through CollisionSpine. The pool and config are
 * static and shared by all instances: reset returns an instance to the pool, and resetStatics
 * releases the config and disposes every pooled bullet.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SagitarriusBossBullet extends Bullet{
    /**
     * Shared by all instances; reset dereferences it, so it must be set before any bullet is
     * recycled.
     */
    public static ObjectPool pool;
    public static ConfigrationAttributes config;

    public SagitarriusBossBullet() {
        super(102, 2);
        loadConfig();
        // applyConfig reads the static config, so it must follow loadConfig.
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);


    if (animation.skeleton != null) {
        impactBone = animation.skeleton.skeleton.findBone("bloodBone");
    }
    // Collision uses the skeleton shape itself rather than an axis-aligned box around it.
    collision = new CollisionSpine(animation.skeleton.skeleton);
    drawnAdditive = true;
}

    public static void loadConfig() {
        // Shared config is loaded only once; resetStatics releases it and dropStaticReferences only drops
        // the reference.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SagittariusBossBullet.csv");
    }

    /**
     * Only drops the references; the config is not released and pooled bullets are not disposed.
     */
    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {
            // The loop disposes each pooled bullet, then clears its bucket, and finally clears the
            // pool.
            Object ee[] = pool.objects.toArray();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList bulletsBucket = (ArrayList) ee[i];
                for (int j = 0; j < bulletsBucket.size(); j++) {
                    if (bulletsBucket.get(j) != null) ((SagitarriusBossBullet) bulletsBucket.get(j)).disposeFields();
                }
                bulletsBucket.clear();
            }
            pool.clear();
        }
        pool = null;

    }

    @Override
    public void releaseResources() {
        // Releasing only hides the bullet; the instance itself is kept for reuse.
        isHidden= true;
    }

    @Override
    public void updateBehaviour() {
        BulletUtils.moveForward(bullet,1);
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onAfterHit(GameObject target) {

    }

    @Override
    public void reset() {
        pool.recycle(this);
    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void handleAnimationEventData(int id, float value, String stringValue) {

    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void disposeFields() {
        // Guard stops recursive disposal if super.disposeFields calls back into this method.
        if (destroying) return;
        destroying = true;
        super.disposeFields();
        destroying = false;
    }

    /**
     * True only while disposeFields is running.
     */
    public boolean destroying = false;
}
