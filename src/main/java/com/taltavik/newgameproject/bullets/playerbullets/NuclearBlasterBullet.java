/*
 * Hands out pooled HammerBullet instances of type 108. spawn draws one from the static bulletPool,
 * reset puts the bullet back into that pool, and resetStatics empties the pool and drops it.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;

/**
 * The NuclearBlaster's bullet: a HammerBullet under type 108, so its impact
 * effect is drawn larger in environment 2 (Bullet.getImpactScale).
 * Pooled like the other player bullets: Bullet.createNuclearBlasterPool fills bulletPool, spawn takes
 * one out and puts it in the map, reset returns it.
 */
public class NuclearBlasterBullet extends HammerBullet {

    /**
     * Shared by every instance of this bullet. resetStatics clears it and sets it back to null.
     */
    public static ObjectPool bulletPool;

    public NuclearBlasterBullet() {
        super(108);
    }

    /** Returns null when the pool is exhausted. */
    public static Bullet spawn(BulletData data) {
        return spawnFrom(bulletPool, NuclearBlasterBullet.class, data);
    }

    /**
     * The pool is cleared before its reference is dropped. The null check lets this run even when
     * no pool was ever made.
     */
    public static void resetStatics() {
        if (bulletPool != null)
            bulletPool.clear();
        bulletPool = null;
    }

    @Override
    public void reset() {
        // Rather than restoring its own fields here, the bullet goes back into the shared pool,
        // where the next spawn can pick it up.
        bulletPool.returnObject(this);
    }
}
