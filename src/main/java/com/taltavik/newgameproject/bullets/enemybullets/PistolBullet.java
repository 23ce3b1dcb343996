/*
 * Defines a pooled enemy bullet with a skeleton from the enemy bullet atlas and an AABB collision.
 * It advances through BulletUtils.moveForward each update and is drawn at the camera offset. The
 * first constructor loads the CSV config once into a static field, and all instances share it.
 * reset returns the instance to the static bulletPool. releaseResources only hides the bullet,
 * leaving its animation and collision in place.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PistolBullet extends Bullet {

    public static ObjectPool bulletPool;
    public static ConfigrationAttributes config;

    public PistolBullet() {
        super(102, 2);
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        collision = new CollisionAABB(this, 0, 0);
    }

    public static void loadConfig() {
        // Loads only when config is null, so later constructors reuse the same object until
        // resetStatics or dropStaticReferences clears it.
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletPistol.csv");
        }
    }

    public static void dropStaticReferences() {
        config = null;
        bulletPool = null;
    }

    /**
     * Releases the config, disposes each non-null pooled instance, clears each pool list and
     * disposes the pool. When both statics are already null, it only reassigns them to null.
     */
    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
        if (bulletPool != null) {
            Object[] entries = bulletPool.entries.toArray();
            for (int I = 0; I < bulletPool.entries.size(); I++) {
                ArrayList pool = (ArrayList) entries[I];
                for (int J = 0; J < pool.size(); J++) {
                    if (pool.get(J) != null) ((PistolBullet) pool.get(J)).disposeFields();
                }
                pool.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;
    }

// -----------------------------
// INSTANCE VARIABLES
// -----------------------------
    public boolean releasing = false;

// -----------------------------
// INITIALIZATION
// -----------------------------

    @Override
    public void releaseResources() {
        isHidden = true;
    }

// -----------------------------
// BEHAVIOR
// -----------------------------

    @Override
    public void updateBehaviour() {
        BulletUtils.moveForward(bullet, 1.0F);
    }

    @Override
    public void reset() {
        // bulletPool must be set before any instance is reset, since it is dereferenced without a
        // null check.
        bulletPool.release(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawAtPoint(g, animation.skeleton.skeleton, cameraOffset);
    }

// -----------------------------
// HIT & COLLISION
// -----------------------------
    @Override
    public void onHitTarget(GameObject target) {
    }

    @Override
    public void onAfterHit(GameObject target) {
    }

// -----------------------------
// RELEASE & RESET
// -----------------------------
    @Override
    public void disposeFields() {
        if (releasing) return;

        // The flag makes a nested call during the parent dispose return at once.
        releasing = true;
        super.disposeFields();
        releasing = false;
    }


// -----------------------------
// ANIMATION EVENTS (Optional)
// -----------------------------
    @Override
    public void handleIntEvent(int eventIndex) {
        // Optional
    }
    @Override
    public void handleAnimationEventData(int type, float eventTime, String value) {
    }
}
