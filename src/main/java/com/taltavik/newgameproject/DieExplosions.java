/*
 * Spawns explosion effects at skeleton bones of an owner object. Each update ticks the timer, and
 * every completed tick spawns one effect at a random bone from explosionSource. That effect is a
 * ParticleFX drawn from particleNames when particles are enabled, or a VFX drawn from effectIds
 * otherwise. A second bone list, explosions, is taken from a skeleton event or defaults to
 * explosionSource, and spawnParticles spawns particleName at every bone in it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;

public class DieExplosions {
    public int tickCount;
    public Timer timer;
    public Array<Bone> explosionSource;
    public Array<Bone> explosions;
    public int explosionCount;
    public int[] effectIds;
    public GameObject owner;
    public int burstCount = 2;
    public boolean useParticles = false;
    public String particleName;
    public String[] particleNames;

    public DieExplosions(GameObject owner, int[] effectIds, int burstCount, float duration, Array<Bone> bonesSource) {
        this.owner = owner;
        this.effectIds = effectIds;
        // The burstCount argument is stored in explosionCount.
        this.explosionCount = burstCount;
        timer = new Timer(duration);
        // Must precede loadSpawnBones, which falls back to explosionSource.
        collectExplosionBones(bonesSource);
        loadSpawnBones();
    }

    public DieExplosions(GameObject owner, int[] effectIds, int burstCount, float duration, Array<Bone> bonesSource, String[] particleNames, String effectName) {
        this.owner = owner;
        this.effectIds = effectIds;
        this.explosionCount = burstCount;
        timer = new Timer(duration);
        collectExplosionBones(bonesSource);
        loadSpawnBones();

        this.particleNames = particleNames;
        particleName = effectName;
        useParticles = true;
    }

    public final void loadSpawnBones() {
        explosions = explosionSource;
        Array<EventData> arrayList = owner.animation.skeleton.skeleton.getData().getEvents();
        for (int i = 0; i < arrayList.size; i++) {
            EventData boneData = arrayList.get(i);

            // Only events whose int value is 70 carry bone lists, given as comma-separated names
            // such as "a, b" which become bones a and b after trimming. With several such events,
            // the last one wins, since each replaces the array.
            if (boneData.getInt() != 70) {
                continue;
            }

            String bondePattern = boneData.getString();
            if (bondePattern == null || bondePattern.isEmpty()) {
                continue;
            }
            String[] boneNames = Utility.splitByRegex(bondePattern, ",");
            explosions = new Array<>();
            for (int j = 0; j < boneNames.length; j++) {
                Bone bone = owner.animation.skeleton.skeleton.findBone(boneNames[j].trim());
                explosions.add(bone);
            }
        }
    }

    public void reset(){

    }

    public void clearEffects(){

    }

    public final void collectExplosionBones(Array<Bone> bonesSource) {
        explosionSource = new Array<>();
        for (int i = 0; i < bonesSource.size; i++) {
            // Bones are kept when their string form, their name in Spine, contains "explosion".
            if (bonesSource.get(i).toString().contains("explosion")) {
                explosionSource.add(bonesSource.get(i));
            }
        }
    }

    public boolean disposing = false;

    public void dispose() {
        if (disposing) {
            return;
        }

        // The flag blocks re-entry while owner.disposeFields runs inside this call.
        disposing = true;
        explosionSource = null;
        explosions = null;
        if (timer != null) {
            timer.deallocate();
        }
        timer = null;
        if (owner != null) {
            owner.disposeFields();
        }
        owner = null;
        disposing = false;
    }

    public void spawnParticles() {
        for (int i = 0; i < explosions.size; i++) {
            Bone bone = explosions.get(i);
            if (useParticles) {

                // Before startup nothing is spawned, and the loop ends at once.
                if (!Game.isStartupDone) {
                    return;
                }

                // The effect is created with the bone's world X scale and then given the bone's
                // local scale.
                ParticleFX particleFX = ParticleFX.create(particleName, bone.getWorldX(), bone.getWorldY(), false, 1, 0, bone.getWorldScaleX(), false, 255, 255, 255, 255, bone, owner, false, false, true);
                if (particleFX != null) {
                    particleFX.markInitialized();
                    particleFX.setScaleXY(bone.getScaleX(), bone.getScaleY());
                }
            }
        }
    }

    public final void spawnEffect() {
        // The bone is picked at random from explosionSource, so repeated ticks can reuse the same
        // bone.
        int randomBoneIndex = PlatformService.getRandom(explosionSource.size);
        Bone bone = explosionSource.get(randomBoneIndex);

        if (useParticles) {

            if (!Game.isStartupDone) {
                return;
            }

            // The particle name is chosen at random from the entries of particleNames.
            ParticleFX particleFX = ParticleFX.create(particleNames[PlatformService.getRandom(particleNames.length)], bone.getWorldX(), bone.getWorldY(), false, 1, 0, bone.getWorldScaleX(), false, 255, 255, 255, 255, bone, owner, false, false, true);
            if (particleFX != null) {
                particleFX.markInitialized();
                particleFX.setScaleXY(bone.getScaleX(), bone.getScaleY());
            }
        } else {
            // The effect id is picked at random from effectIds.
            Entity effect = VFX.spawn(effectIds[PlatformService.getRandom(effectIds.length)], bone, false, 1, owner);
            if (effect != null) {
                effect.setScaleXY(bone.getScaleX(), bone.getScaleY());
            }
        }
    }

    public void update() {
        // tickCount counts the spawn attempts, one per completed timer tick.
        if (timer.tickFrame()) {
            tickCount++;
            spawnEffect();
        }
    }
}
