/*
 * Parses a Spine event string into an effect pack, an effect name and an optional bone. It then
 * starts that effect at the bone's world position and rotation, scaled like the owner. Bad or
 * incomplete input is ignored rather than raising an error.
 */
package com.taltavik.gamemanager.permanence;

import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.SpineSkeleton;

/**
 * A mark a Spine animation leaves behind (an event at time 26). The event text is
 * "effectPack,effectName[,bone]": the effect starts at the bone (the skeleton's root when none is
 * named) and stays where it started.
 */
public class SpinePermanenceParticle {

    public static void spawn(Entity owner, SpineSkeleton skeleton, String eventName) {
        if (eventName == null || skeleton == null || skeleton.skeleton == null) {
            return;
        }
        // Fields are trimmed where used, so "pack, name, hand" works the same as "pack,name,hand".
        String[] parts = eventName.split(",");
        // An event string without at least a pack and a name starts nothing.
        if (parts.length < 2) {
            return;
        }
        // An unknown or missing bone name falls back to the root bone.
        Bone bone = parts.length > 2 ? skeleton.skeleton.findBone(parts[2].trim()) : null;
        if (bone == null) {
            bone = skeleton.skeleton.getRootBone();
        }
        // Without an owner the scale is 1 on both axes.
        ParticleEffect effect = ParticleEffectManager.createEffect(parts[0].trim(), parts[1].trim(), bone.getWorldX(), bone.getWorldY(), bone.getWorldRotationX(),
                -1, owner != null ? owner.getScaleX() : 1, owner != null ? owner.getScaleY() : 1, null, false, null);
        if (effect != null) {
            effect.start(parts[1].trim());
        }
    }
}
