/*
 * Defines a pooled enemy bullet that advances through BulletUtils.moveForward and draws the enemy
 * bullet skeleton, while also holding a second skeleton from the switch atlas. The bone lookups
 * cross over: bloodBone comes from the switch skeleton and altBloodBone from the enemy bullet
 * skeleton. The first constructor loads the static CSV config, and every instance shares it. reset
 * returns the instance to bulletPool. releaseResources both hides the bullet and clears its
 * collision reference.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * Enemy rifle bullet with two skeleton animations. bulletAnimation and animation refer to the same
 * object.
 */
public class RifleBullet extends Bullet {
    public static ObjectPool bulletPool;
    public static ConfigrationAttributes config;
    /**
     * Looked up in secondaryAnimation's skeleton, not the drawn one. It is null if that skeleton
     * did not load or has no bone of that name.
     */
    public Bone bloodBone;
    /**
     * Looked up in the drawn enemy bullet skeleton, with the same null cases.
     */
    public Bone altBloodBone;
    /**
     * Nulled in disposeFields right after it is disposed, so a later dispose call finds null and
     * skips it.
     */
    public Animation bulletAnimation;


    public RifleBullet() {
        super(604, 2);
        // loadConfig runs first so that applyConfig sees a loaded config.
        loadConfig();
        applyConfig(config);

        secondaryAnimation = new SkeletonAnimation(this, BitmapCacher.switchSkeleton);


        // Both fields get the same instance, so disposing bulletAnimation also affects the animation
        // used by drawBody.
        bulletAnimation = animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        // Bones
        if (secondaryAnimation.skeleton != null) {
            bloodBone = secondaryAnimation.skeleton.skeleton.findBone("bloodBone");
        }
        if (bulletAnimation.skeleton != null) {
            altBloodBone = bulletAnimation.skeleton.skeleton.findBone("bloodBone");
        }

    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletRifle.csv");
    }

    public static void dropStaticReferences() {
        config = null;
        bulletPool = null;
    }

    /**
     * Releases the config, disposes each non-null pooled bullet, clears each pool list and
     * disposes the pool, then nulls both statics.
     */
    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
        if (bulletPool != null) {
            Object[] entries = bulletPool.entries.toArray();
            for (int I = 0; I < bulletPool.entries.size(); I++) {
                ArrayList pool = (ArrayList) entries[I];
                for (int J = 0; J < pool.size(); J++) {
                    if (pool.get(J) != null) ((RifleBullet) pool.get(J)).disposeFields();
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
        // After this, any use of collision on this instance sees null until something assigns a
        // new one.
        collision = null;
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
        // Hands the instance back to the static pool, which must still exist at this point.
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

        releasing = true;
        // bulletAnimation is disposed before the parent dispose runs, and the guard keeps it from being
        // disposed twice through re-entry.
        if (bulletAnimation != null) bulletAnimation.dispose();
        bulletAnimation = null;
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
