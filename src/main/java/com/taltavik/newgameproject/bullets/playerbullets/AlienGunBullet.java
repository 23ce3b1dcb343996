/*
 * Pooled player bullet whose per-frame movement comes entirely from
 * BulletUtils.updateVelocityFromAngle applied to itself. The constructor lazily loads a shared CSV
 * config, then builds the skeleton animation, the impact bone lookup and the AABB collision.
 * Instances are handed back to the static pool through reset. releaseResources does nothing.
 * resetStatics releases the config and disposes every pooled bullet.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AlienGunBullet extends Bullet{
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean releasing = false;

    /**
     * Releases the shared config and disposes every pooled bullet; dropStaticReferences only drops the
     * references without disposing them.
     */
    public static void resetStatics() {
        if (config != null) {
            config.release();
        }
        config = null;
        if (pool != null) {
            Object[] arr = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.count(); i++) {
                ArrayList list = (ArrayList)arr[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((AlienGunBullet)list.get(j)).disposeFields();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }
    public AlienGunBullet() {
        super(118, 1);
        // The first instance reads the CSV, and later instances reuse the same static config.
        this.loadConfig();

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            // impactBone stays unset when the skeleton failed to load.
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        // The collision box follows the skeleton's bounds.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        scoreValue = 16;
    }

    @Override
    public void releaseResources() {
    }
    @Override
    public void updateBehaviour() {
        // All steering and movement for this bullet happen inside this single call.
        BulletUtils.updateVelocityFromAngle(this);
    }
    @Override
    public void handleIntEvent(int intEvent) {}

    public void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AlienGunBullet.csv");
        }
    }

    @Override
    public void reset() {
        // Needs the static pool to still be set. It is null after resetStatics or
        // dropStaticReferences.
        pool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point cameraPos) {
        SpineSkeleton.draw(graphics, animation.skeleton.skeleton, cameraPos);
    }

    @Override
    public void disposeFields() {
        // releasing blocks a nested call from disposing this bullet twice while disposal runs.
        if (releasing) { return; }
        releasing = true;
        super.disposeFields();
        releasing = false;
    }
    // dummy implementation below
    @Override
    public void handleAnimationEventData(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void onAfterHit(GameObject other) {
    }

    @Override
    public void onHitTarget(GameObject other) {
    }
}
