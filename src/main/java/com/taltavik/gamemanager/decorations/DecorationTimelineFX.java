/*
 * Creates and starts a particle effect from a map entry, then keeps it at the entity's position.
 * The effect is also stored as the entity's animation. Each update moves the effect to the current
 * position before advancing it.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A particle effect placed on the map as decoration (an animation entry with "isTimelineFX"). The
 * effect folder is the entry's spine path, Images/GameObjects/particleEffects/&lt;name&gt;/ when the
 * path is a bare name; it starts when built and follows the position.
 */
public class DecorationTimelineFX extends Entity {
    public TimelineFXAnimation effect;

    public DecorationTimelineFX(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Without an "effectName" attribute, the spine path doubles as the effect name.
        String effectName = mapInfo.attributes.getOrDefault("effectName", mapInfo.attachedSpinePath);
        // A path with a slash is taken as the folder itself. For example "smoke" becomes
        // Images/GameObjects/particleEffects/smoke/.
        String folder = mapInfo.attachedSpinePath != null && mapInfo.attachedSpinePath.contains("/")
                ? mapInfo.attachedSpinePath : "Images/GameObjects/particleEffects/" + effectName + "/";
        effect = new TimelineFXAnimation(folder, effectName, this);
        // The effect is also stored as the entity's animation, so code that works with the
        // entity's animation reaches it.
        animation = effect;
        effect.play();
    }

    @Override
    public void updateMovement() {
        // The effect is moved before it is advanced, so new particles start from this frame's
        // position.
        effect.moveEffect(position.x, position.y);
        effect.update();
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        // Particle effects are drawn together by ParticleEffectManager.
    }

    @Override
    public void onAnimationStateComplete(int stateId) {
    }

    @Override
    public void onAnimationEvent(int id, float eventTime, String eventName) {
    }

    @Override
    public void onResetToDefaults() {
    }
}
