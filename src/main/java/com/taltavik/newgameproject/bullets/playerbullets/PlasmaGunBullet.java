/*
 * A pooled player bullet that draws a Spine skeleton built from the shared enemy bullet skeleton
 * data. Its collision box is read from that skeleton. Every instance shares one config, loaded
 * from a CSV the first time one is constructed, and one static pool. Each frame, updateBehaviour
 * derives the velocity from the bullet's angle, and reset hands the instance back to the pool, so
 * pool must be assigned before any instance is reset. resetStatics releases the config and
 * disposes every pooled instance before dropping both references; dropStaticReferences only nulls
 * them.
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

public class PlasmaGunBullet extends Bullet {
    /**
     * Shared by all instances; reset dereferences it with no null check.
     */
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    /**
     * True only while disposeFields is running, so a nested call back into disposeFields does
     * nothing.
     */
    public boolean destroying = false;

    public PlasmaGunBullet() {
        super(119, 1);
        // Runs before the skeleton is built, so the shared config exists once the first instance
        // is constructed.
        loadConfig();
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            // The impact bone is looked up only when the skeleton was created; otherwise
            // impactBone keeps its inherited value.
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        scoreValue = 17;
    }

    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    public static void resetStatics() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {
            Object[] lists = pool.objectLists.valuesToArray();
            // Walks every list the pool holds, one list per pooled type, and disposes each
            // non-null entry in it.
            for (int i = 0; i < pool.objectLists.count(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((PlasmaGunBullet) list.get(j)).disposeFields();
                    }
                }
                // Each list is emptied after its entries are disposed, so the pool keeps no
                // disposed instance for a later getObject.
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void updateBehaviour() {
        BulletUtils.updateVelocityFromAngle(this);
    }

    public void loadConfig() {
        // Lazy, so only the first constructor call reads the CSV; later instances reuse the same
        // attributes until resetStatics or dropStaticReferences clears them.
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlasmaGunBullet.csv");
        }
    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point point) {
        SpineSkeleton.draw(batch, animation.skeleton.skeleton, point);
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void onAfterHit(GameObject gameObject) {

    }

    // Guards against re-entrant disposal through the superclass.
    @Override
    public void disposeFields() {
        if (!this.destroying) {
            this.destroying = true;
            super.disposeFields();
            this.destroying = false;
        }
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void handleIntEvent(int i) {
    }

    @Override
    public void handleAnimationEventData(int i, float f, String str) {

    }
}
