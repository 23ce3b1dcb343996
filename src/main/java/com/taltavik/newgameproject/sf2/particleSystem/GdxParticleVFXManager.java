/*
 * Keeps static registries of effect templates and wrapper pools keyed by effect name, plus one
 * pool of GdxParticleVFX game objects. spawn takes a free effect from the named template, wraps it
 * in a pooled GdxParticleEffectPooled, binds that to a pooled GdxParticleVFX, initializes it and
 * adds it to the map's entities; release later frees the wrapper and effect and returns the game
 * object. initialize must run first, since every registry starts null.
 */
package com.taltavik.newgameproject.sf2.particleSystem;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.DictionaryKeyValue;

public class GdxParticleVFXManager {

    public static DictionaryKeyValue<String, ParticleEffectPool> effectTemplates;
    public static ObjectPool vfxPool;
    public static DictionaryKeyValue<String, Integer> effectIds;
    public static DictionaryKeyValue<String, ObjectPool> effectPools;

    public static void initialize() {
        effectPools = new DictionaryKeyValue<>();
        effectTemplates = new DictionaryKeyValue<>();
        effectIds = new DictionaryKeyValue<>();

        // A failure here is printed and not rethrown, so initialize still returns normally.
        try {
            vfxPool = new ObjectPool();
            vfxPool.createPool(GdxParticleVFX.class, 0);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void preload(String asset) {

    }

    /**
     * Spawns a GdxParticleVFX
     * @param vfxName - Effect Name
     * @param screenPositionX - Source x
     * @param screenPositionY - Source y
     * @param followSource - follow source
     * @param zIndex - z-index (-1 for default)
     * @param scale - Scale
     * @param repeat -  Repeat this effect
     * @param source - Source (bone)
     * @param sourceEntity - Source entity
     * @return - {@link GdxParticleVFX}
     */
    public static GdxParticleVFX spawn(String vfxName, float screenPositionX, float screenPositionY, boolean followSource, int zIndex, float scale, float defaultScale, boolean repeat, int rotation, int rotationSpeed, int zOrder, int forceZ, Bone source, Entity sourceEntity) {
        ParticleEffectPool.PooledEffect templete;

        ParticleEffectPool effect = effectTemplates.get(vfxName);
        // Spawning never grows the template pool: if the lookup gives null or no instance is free,
        // it returns null.
        if (effect == null || effect.getFree() <= 0) {
            return null;
        }

        // Obtains an effect instance from the template. Every early return after this point hands
        // back null and releases the instance with free().
        templete = effect.obtain();

        ObjectPool objectPool = effectPools.get(vfxName);

        if(objectPool == null) {
            templete.free();
            return null;
        }

        GdxParticleEffectPooled gdxParticleEffectPooled = (GdxParticleEffectPooled) objectPool.getObject(GdxParticleEffectPooled.class);
        if(gdxParticleEffectPooled == null) {
            templete.free();
            return null;
        }
        gdxParticleEffectPooled.setup(templete, objectPool);

        GdxParticleVFX gdxParticleVFX = (GdxParticleVFX) vfxPool.getObject(GdxParticleVFX.class);

        if (gdxParticleVFX == null) {
            Debug.print("Gdx Particle GameObject Pool is empty");

            if(templete != null){
                templete.free();
            }
            // The wrapper is returned directly rather than through free, since its effect was
            // already freed just above.
            objectPool.returnObject(gdxParticleEffectPooled);
            return null;
        }

        // The zOrder argument lands in init's flipZOrder slot, while zIndex sets both the z-order
        // and the loop count.
        gdxParticleVFX.init(gdxParticleEffectPooled, screenPositionX, screenPositionY, followSource, zIndex, scale, defaultScale, repeat, rotation, rotationSpeed, zOrder, forceZ, source, sourceEntity);

        // Without a map instance the object is still initialized and returned but added to no
        // entity list.
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().entities.add(gdxParticleVFX);
        }

        return gdxParticleVFX;
    }

    public static void release(GdxParticleVFX gdxParticleVFX) {
        // Called from GdxParticleVFX.reset; freeing the effect returns the wrapper and, for the
        // pooled kind, its libGDX effect before the game object itself goes back.
        GdxParticleEffect effect = gdxParticleVFX.getEffect();
        if (effect != null) {
            effect.free();
        }

        vfxPool.returnObject(gdxParticleVFX);
    }

    public static void deallocate() {

    }
}
