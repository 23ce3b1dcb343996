package com.taltavik.newgameproject.sf2.particleSystem;

import b.b.a.f.a.d_2;

import com.taltavik.gamemanager.ObjectPool;

public class GdxParticleEffectPooled extends GdxParticleEffect {
    public d_2.a_2 template;

    /**
     * Binds a pooled effect and the pool this wrapper returns to.
     */
    public void setup(d_2.a_2 parameters, ObjectPool objectPool) {
        template = parameters;
        this.effect = parameters;
        pool = objectPool;
    }

    @Override
    public void free(){
        super.free();
        template.m();
    }
}
