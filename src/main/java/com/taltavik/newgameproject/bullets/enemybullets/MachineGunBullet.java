/*
 * Defines a pooled enemy bullet that advances through BulletUtils.moveForward each update and
 * draws a body skeleton from the enemy bullet atlas, while also holding a second skeleton from the
 * switch atlas. The first constructor loads one CSV config into a static field, and every instance
 * then shares it. Instances live in the static bulletPool, and reset hands them back to it.
 * resetStatics tears down both statics and every pooled bullet, whereas dropStaticReferences only
 * forgets them. The bounds check is relaxed only for an owner with typeId 48 once the offset is
 * zero.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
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

public class MachineGunBullet extends Bullet {
    public static ObjectPool bulletPool;
    public static ConfigrationAttributes config;
    /**
     * Bone named bloodBone in bodyAnimation's skeleton. It is null when that skeleton did not load
     * or has no such bone.
     */
    public Bone bloodBone;
    /**
     * Same lookup in secondaryAnimation's skeleton, with the same null cases.
     */
    public Bone altBloodBone;
    /**
     * Final and assigned once in the constructor. drawBody draws this skeleton rather than the
     * inherited animation field.
     */
    public final SkeletonAnimation bodyAnimation;

    public MachineGunBullet() {
        super(600, 2);
        // Gives each instance a distinct name, for example MachineGunBullet7 when getEntityId
        // returns 7.
        name = MachineGunBullet.class.getSimpleName() + getEntityId();
        // loadConfig must run before applyConfig, because applyConfig reads the static config that
        // loadConfig fills on first use.
        loadConfig();
        applyConfig(config);

        bodyAnimation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        secondaryAnimation = new SkeletonAnimation(this, BitmapCacher.switchSkeleton);
        // Bones
        if (bodyAnimation.skeleton != null) {
            bloodBone = bodyAnimation.skeleton.skeleton.findBone("bloodBone");
        }
        if (secondaryAnimation.skeleton != null) {
            altBloodBone = secondaryAnimation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    public static void dropStaticReferences() {
        config = null;
        bulletPool = null;
    }

    /**
     * Unlike dropStaticReferences, this releases the config and calls disposeFields on each
     * non-null pooled instance, then clears each pool list and disposes the pool. Each entry in
     * the snapshot is cast to ArrayList, so every entry must be one.
     */
    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
        if (bulletPool != null) {
            Object[] entries = bulletPool.entries.toArray();
            for (int I = 0; I < bulletPool.entries.size(); I++) {
                ArrayList pool = (ArrayList) entries[I];
                for (int J = 0; J < pool.size(); J++) {
                    if (pool.get(J) != null) ((MachineGunBullet) pool.get(J)).disposeFields();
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
    public void checkOutOfBounds() {
        Entity entity = owner;
        // With no owner, the ordinary bounds check always applies.
        if (entity == null) {
            super.checkOutOfBounds();
            return;
        }
        if (entity.typeId != 48) {
            super.checkOutOfBounds();
            return;
        }
        // For an owner with typeId 48, the bounds check is skipped once offset is zero (the bullet
        // has stopped).
        if (offset.isZero()) return;
        super.checkOutOfBounds();
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        // Draws bodyAnimation, which the constructor assigns.
        SpineSkeleton.drawAtPoint(g, bodyAnimation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraOffset) {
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

        // The flag is set around the parent dispose so that a call back into this method during it
        // returns at once instead of recursing.
        releasing = true;
        super.disposeFields();
        releasing = false;
    }

    @Override
    public void reset() {
        bulletPool.returnObject(this);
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
