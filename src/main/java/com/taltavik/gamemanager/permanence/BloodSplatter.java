/*
 * Starts a blood effect at a point and records it in a static list. All recorded splatters are
 * deallocated together when disposeBitmaps runs.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.ArrayList;

/**
 * Blood left where an enemy dies: a "blood" effect of the blood effect pack started at the point,
 * kept until the level's assets are released.
 */
public class BloodSplatter {
    public static ArrayList<ParticleEffect> splatters = new ArrayList<>();

    public static void spawn(float x, float y, float sortKey) {
        // When createEffect returns null, nothing is started or recorded.
        ParticleEffect effect = ParticleEffectManager.createEffect("Images/GameObjects/particleEffects/blood/", "blood", x, y, 0, -1, 1, 1, null, false, null);
        if (effect != null) {
            effect.start("blood");
            splatters.add(effect);
        }
    }

    public static void disposeBitmaps() {
        for (int i = 0; i < splatters.size(); i++) {
            // Every effect is deallocated before the list is emptied, so none is left recorded
            // after this call.
            splatters.get(i).deallocate();
        }
        splatters.clear();
    }
}
