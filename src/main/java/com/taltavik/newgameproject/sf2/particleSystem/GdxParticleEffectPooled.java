/*
 * Binds a pooled libGDX effect to the wrapper so that freeing returns both to their pools.
 */
package com.taltavik.newgameproject.sf2.particleSystem;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;

import com.taltavik.gamemanager.ObjectPool;

public class GdxParticleEffectPooled extends GdxParticleEffect {
    public ParticleEffectPool.PooledEffect template;

    /**
     * Binds a pooled effect and the pool this wrapper returns to.
     */
    public void setup(ParticleEffectPool.PooledEffect parameters, ObjectPool objectPool) {
        template = parameters;
        this.effect = parameters;
        pool = objectPool;
    }

    @Override
    public void free(){
        // The wrapper goes back to its object pool first, then the effect to its
        // ParticleEffectPool.
        super.free();
        template.free();
    }
}
