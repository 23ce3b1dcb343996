/*
 * Keeps one static pool of LightningBolts, built once by initialize. obtainBolt takes a bolt, sets
 * its damage and starts it; freeBolt puts it back.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;

/**
 * The shared pool of LightningBolts that ChainLightiningManager draws from; initialize runs once
 * per level load (ScreenLoading.preloadEffects).
 */
public class lightningBoltPool {

    public static ObjectPool pool;
    public static final int POOL_SIZE = 10;

    public static void initialize() {
        // The guard makes repeat calls keep the existing pool and its bolts instead of building a
        // second one.
        if (pool != null)
            return;
        pool = new ObjectPool();
        pool.createPool(LightningBolt.class, POOL_SIZE);
    }

    /**
     * A bolt from start to end playing the animation named tag; the bounce count is the bolt's
     * level. Returns null when every bolt is in use.
     */
    public static LightningBolt obtainBolt(GameObject start, GameObject end, String tag, VFXData vfxData, float damage, int bounceCount) {
        LightningBolt bolt = (LightningBolt) pool.getObject(LightningBolt.class);
        // When all POOL_SIZE bolts are out, the pool gives null and the caller must cope with
        // that.
        if (bolt == null)
            return null;
        // Damage is set before start, so it is already in place when the bolt begins.
        bolt.damage = damage;
        // The bolt's own lifeTimer duration is passed back in as the duration of this run.
        bolt.start(start, end, tag, vfxData, bolt.lifeTimer.getDurationSeconds(), bounceCount);
        return bolt;
    }

    public static void freeBolt(LightningBolt bolt) {
        pool.returnObject(bolt);
    }
}
