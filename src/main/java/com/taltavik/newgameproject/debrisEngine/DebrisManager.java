/*
 * Breaks a skeleton into pooled Debris pieces. registerDebris splits a comma-separated label into
 * bone names and caches the matching bones under the full label. spawnDebris looks that label up
 * and spawns one Debris per bone at the bone's world position, scale and rotation, with a random
 * velocity. A label must be registered before it is spawned.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class DebrisManager
{
    public DictionaryKeyValue<String, Bone[]> animationsByName;
    public BulletData bulletData;
    public DebrisManager()
    {
        animationsByName = new DictionaryKeyValue<>();
        Debris.createPool();
        bulletData = new BulletData();
    }

    public void registerDebris(String attachmentNames, Animation animation)
    {
        String[] names = Utility.splitString(attachmentNames, ",");
        int boneCount;
        // useFullCount returns true, so every name is used; "arm,leg,head" gives 3 bones.
        if(useFullCount())
        {
            boneCount = names.length;
        }else
        {
            boneCount = names.length/2;
        }

        Bone[] bones = new Bone[boneCount];
        for (int i = 0; i < boneCount; i++) {
            String name = names[i];
            bones[i] = animation.skeleton.skeleton.findBone(name);
        }
        // The key is the original, unsplit label string, so spawnDebris must pass exactly the same
        // string.
        animationsByName.put(attachmentNames, bones);
    }

    public final boolean useFullCount() {
        return true;
    }

    public void spawnDebris(String useRegionsLabeledWith, Animation animation)
    {
        Bone[] bones = animationsByName.get(useRegionsLabeledWith);
        for (Bone bone : bones)
        {
            // The image path is the skeleton path with "skeleton" replaced by "debris/", followed
            // by the attachment name in the slot named like the bone. For example,
            // "enemy/skeleton" with attachment "arm" becomes "enemy/debris/arm".
            String filePath = animation.skeleton.skeletonPath.replace("skeleton", "debris/") + animation.skeleton.skeleton.findSlot(bone.getData().getName()).getAttachment().getName();

            // One BulletData is reused for every piece; Debris.applyData copies its numbers into
            // the debris at once, so the next bone can overwrite it.
            bulletData.configureBasic(bone.getWorldX(), bone.getWorldY(), randomOffset(), randomOffset(), bone.getScaleX(), bone.getScaleY(), bone.getWorldRotationX());

            Debris.spawn(filePath,bulletData);
        }
    }

    public float randomOffset() {
        // Gives each velocity axis a random value between -3 and 3.
        return PlatformService.getRandom(-3, 3);
    }
}
