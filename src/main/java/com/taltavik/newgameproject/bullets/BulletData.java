/*
 * Holds the settings and runtime state of one bullet as public fields, which the configure methods
 * fill and other code reads. set and configureMotion write the same ten values, while
 * configureBasic writes only the first seven. release frees the owner entity and the hit point the
 * record refers to, and clears both references.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

public class BulletData {


    public Point hitPoint;

    /**
     * Neither set nor the configure methods write this; they store the position in x and y.
     */
    public float startX;

    public float startY;

    public float scaleX;

    public float scaleY;

    public float velocityX;

    public float velocityY;

    public float damage;

    public float speed;

    public float hp;

    public float rotation;

    public boolean rotateWithParentBone;

    public String trailName;

    public Entity owner;

    public boolean hasJetTrail;

    public float drawOrder;

    public int[] impactCamShakeIds;

    public boolean isFired;
    public Bone positionSource;
    public int destroyableMode;

    public boolean isChaser;

    public boolean flipYBasedOnDirection;

    public boolean isPlayerBullet;

    public float chasingTimeSeconds;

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

    public boolean isCritical;
    public float lifeTimeSeconds;

    public float launchTimeMs;

    public Player shooter;

    public boolean applyGravity;

    public String spriteName;

    public int startFrame;
    public int endFrame;
    public String hitSound;

    /**
     * The position pair written by set and by both configure methods.
     */
    public float x;
    public int animationId;

    public int trailLength;

    public int groupIndex;

    /**
     * Guards release against re-entry; it is true only while release is running.
     */
    public boolean isReleasing = false;

    public boolean destroyOnImpact = true;

    public int fireCount;
    public String animationName;
    public VFXData trailEffect;
    public Bone[] trailBones;
    public boolean isReflected;
    public float delay;
    public int hitCount;
    public float y;
    /** Chaser bullets fly straight at this speed until launchTimeMs has passed. */
    public float launchSpeed;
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

    /**
     * Forwards to configureMotion with the arguments in the same order.
     */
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
        this.damage = damage;
        this.hasJetTrail = hasJetTrail;
        this.drawOrder = drawOrder;
    }

    /**
     * Leaves damage, hasJetTrail and drawOrder untouched, so values from an earlier call remain.
     */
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
     * The isReleasing flag stops re-entry if deallocating the owner leads back into release. The
     * owner is deallocated, not just dropped, so the caller must own it.
     */
    public void release() {
        // A nested call made while the owner is being deallocated returns here at once.
        if (isReleasing) return;
        isReleasing = true;

        // The owner is deallocated before the reference is cleared; a later release finds null and
        // skips this step.
        if (owner != null) owner.deallocate();
        owner = null;
        // The hit point is handled the same way: deallocated, then the reference cleared.
        if (hitPoint != null) hitPoint.deallocate();
        hitPoint = null;
        // Cleared at the end so a reused record can be released again.
        isReleasing = false;
    }
}
