/*
 * Defines a pooled bullet that advances through BulletUtils.moveForward but snaps back to spawnX
 * whenever its vertical offset turns positive, dropping its horizontal motion. It loads no CSV
 * config and calls no applyConfig, and its only static is bulletPool. It is deactivated as soon as
 * it leaves PolygonMap.updateRect, and reset returns it to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RainingBullet extends Bullet {
    public static ObjectPool bulletPool;
    /**
     * Zeroed in updateBehaviour whenever offset.y is positive.
     */
    public float elapsedTime = 0;
    /**
     * When true, applyGravity runs at the start of each update, before the offset check.
     */
    public boolean isGrounded = false;
    /**
     * The x position the bullet is pinned to while its vertical offset is positive.
     */
    public float spawnX;

    public RainingBullet() {
        super(610, 2);
        drawnAdditive = true;
        animation = new SkeletonAnimation(this, BitmapCacher.switchSkeleton);

        // Bones
        if (animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    public static void dropStaticReferences() {
        bulletPool = null;
    }

    /**
     * Only the pool is torn down here, since this class holds no config to release.
     */
    public static void resetStatics() {
        if (bulletPool != null) {
            Object[] entries = bulletPool.entries.toArray();
            for (int I = 0; I < bulletPool.entries.size(); I++) {
                ArrayList pool = (ArrayList) entries[I];
                for (int J = 0; J < pool.size(); J++) {
                    if (pool.get(J) != null) ((RainingBullet) pool.get(J)).disposeFields();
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
        if (isGrounded) applyGravity();
        // For example, an offset of (4, 2) becomes (0, 2) and x returns to spawnX, so the move
        // that follows is purely vertical. positionZ is set to 270 on each such update.
        if (offset.y > 0) {
            offset.x = 0;
            position.x = spawnX;
            positionZ = -90 + 360;
            elapsedTime = 0;
        }
        BulletUtils.moveForward(bullet, 1.0F);

    }

    @Override
    public void checkOutOfBounds() {
        // Replaces the parent bounds check with a containment test against the shared update
        // rectangle, and deactivates the bullet once it is not inside it.
        if (!Utility.isEntityInRect(this, PolygonMap.updateRect)) deactivate();

    }
    @Override
    public void reset() {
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
