/*
 * A lazily created holder for a static ObjectPool that MarkerMissle instances are released into
 * from their reset; deallocate clears the pool and drops it.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.ObjectPool;

public class MarkerMissileGenerator {
    public static MarkerMissileGenerator instance = null;
    public static MarkerMissileGenerator getInstance() {
        if (instance == null) instance = new MarkerMissileGenerator();
        return instance;
    }

    public static ObjectPool pool;

    public void deallocate() {
        if (pool != null)
        pool.clear();
        pool = null;

    }

    public void returnToPool(MarkerMissle m) {
        pool.release(m);
    }

}
