/*
 * Reuses HammerBullet's setup and spawning with its own type number and pool, and swaps the
 * straight flight for steering toward a target that is found again whenever the old one is gone or
 * dead.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

/**
 * The homing bullet of the HomingGun and the chaser drones: it turns toward the nearest live enemy
 * and flies straight on when there is none.
 * Pooled like the other player bullets: Bullet.createHomingBulletPool fills bulletPool, createFromPool takes
 * one out and puts it in the map, reset returns it.
 */
public class HomingBullet extends HammerBullet {

    /**
     * Hides HammerBullet.bulletPool, so homing bullets come from and go back to a pool of their
     * own.
     */
    public static ObjectPool bulletPool;
    public static final float TURN_SPEED = 0.1f;
    public GameObject target;

    public HomingBullet() {
        super(114);
    }

    /** Returns null when the pool is exhausted. */
    public static Bullet createFromPool(BulletData data) {
        return spawnFrom(bulletPool, HomingBullet.class, data);
    }

    @Override
    public void activate(BulletData data) {
        // Cleared before the rest of activate so a reused bullet does not chase the target of its
        // last flight.
        target = null;
        super.activate(data);
    }

    public static void resetStatics() {
        if (bulletPool != null)
            bulletPool.clear();
        bulletPool = null;
    }

    @Override
    public void updateBehaviour() {
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // Searched again only when there is no target or its currentHP is 0 or below; a live
        // target is kept even if a nearer enemy appears.
        if (target == null || target.currentHP <= 0)
            target = PolygonMap.getInstance().getNearestEnemyAnim(this, null);
        if (target != null)
            BulletUtils.steerTowardEntity(this, target, TURN_SPEED);
        else
            BulletUtils.updateVelocityFromAngle(this);
    }

    @Override
    public void reset() {
        bulletPool.returnObject(this);
    }
}
