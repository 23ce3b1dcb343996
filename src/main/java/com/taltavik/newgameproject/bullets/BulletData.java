package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

/**
 * Per-bullet configuration and runtime state.
 */
public class BulletData {


    public Point hitPoint;

    public float startX;

    public float startY;

    public float scaleX;

    public float scaleY;

    public float velocityX;

    public float velocityY;

    public float accelerationX;

    public float gravity;

    public float drag;

    public float rotation;

    public boolean isPlayerOwned;

    public String trailName;

    public Entity targetEntity;

    public boolean hasJetTrail;

    public float drawOrder;

    public int[] impactCamShakeIds;

    public boolean isFired;
    public Bone positionSource;
    public int layer;

    public boolean canCollide;

    public boolean isHit;

    public boolean isDestroyed;

    public float hitRadius;

    public String impactEffectName;

    public ArrayList<Integer> impactSoundIds;

    public int bounceCount;

    public VFXData hitVfx;

    public VFXData trailVfx;

    public VFXData muzzleVfx;

    public VFXData deathVfx;

    public int lifetime;

    public float rangeMax;

    public float rangeMin;

    public boolean isInvincible;
    public float opacity;

    public float knockback;

    public Player shooter;

    public boolean isStuck;

    public String spriteName;

    public int startFrame;
    public int endFrame;
    public String hitSound;

    public float x;
    public int damage;

    public int priority;

    public int groupIndex;

    public boolean isReleasing = false;

    public boolean destroyOnImpact = true;

    public int fireCount;
    public String animationName;
    public VFXData trailEffect;
    public Bone[] keyframeSources;
    public boolean isReflected;
    public float delay;
    public int hitCount;
    public float y;
    /** Chaser bullets fly straight at this speed until knockback time has passed. */
    public float scale;
    public float targetX;
    public float targetY;
    public boolean isPiercing;
    /** Draws the bullet with its additive (secondary) animation. */
    public boolean useSecondaryAnimation;
    public boolean useAlternateSpeed;
    public int criticalAnimationId;
    public int impactEffectId;
    public int criticalImpactEffectId;
    public int cameraShakeId;
    public int cameraShakeStrength;
    public int cameraShakeDuration;
    public VFXData secondaryImpactVfx;
    public VFXData impactVfxAlt;
    public VFXData secondaryImpactVfxAlt;
    /** Particle effect names of the trail; the Alt ones are used under water. */
    public String jetTrailFx;
    public String jetTrailFxAlt;
    public String trailFxAlt;

    public void set(float x, float y, float velocityX, float velocityY, float scaleX, float scaleY, float rotation, float damage, boolean hasJetTrail, float drawOrder) {
        configureMotion(x, y, velocityX, velocityY, scaleX, scaleY, rotation, damage, hasJetTrail, drawOrder);
    }

    /**
     * Same as configureBasic, plus damage, the critical flag and draw order.
     */
    public void configureMotion(float x, float y, float velocityX, float velocityY, float scaleX, float scaleY, float rotation, float damage, boolean hasJetTrail, float drawOrder) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.accelerationX = damage;
        this.hasJetTrail = hasJetTrail;
        this.drawOrder = drawOrder;
    }

    public void configureBasic(float x, float y, float velocityX, float velocityY, float scaleX, float scaleY, float rotation) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
    }

    /**
     * The isReleasing flag stops re-entry if deallocating the target leads back into release. The
     * target entity is deallocated, not just dropped, so the caller must own it.
     */
    public void release() {
        if (isReleasing) return;
        isReleasing = true;

        if (targetEntity != null) targetEntity.deallocate();
        targetEntity = null;
        if (hitPoint != null) hitPoint.deallocate();
        hitPoint = null;
        isReleasing = false;
    }
}
