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

    public float endX;

    public float endY;

    public float velocityX;

    public float velocityY;

    public float accelerationX;

    public float gravity;

    public float drag;

    public float rotation;

    public boolean isPlayerOwned;

    public String trailName;

    public Entity targetEntity;

    public boolean isHoming;

    public float homingStrength;

    public int[] frameIndices;

    public boolean isFired;
    public Bone positionSource;
    public int layer;

    public boolean canCollide;

    public boolean isHit;

    public boolean isDestroyed;

    public float hitRadius;

    public String impactEffectName;

    public ArrayList<Integer> hitEntityIds;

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

    public Player player;

    public boolean isStuck;

    public String spriteName;

    public int startFrame;
    public int endFrame;
    public String hitSound;

    public float speed;
    public int damage;

    public int priority;

    public int groupIndex;

    public boolean isReleasing = false;

    public boolean isActive = true;

    public int fireCount;
    public String animationName;
    public VFXData trailEffect;
    public Bone[] keyframeSources;
    public boolean isReflected;
    public float delay;
    public int hitCount;

    /**
     * Same as configureBasic, plus ownership, knockback and homing strength.
     */
    public void configureMotion(float speed, float velocityX, float velocityY, float gravity, float drag, float rotation, float opacity, float knockback, boolean isPlayerOwned, float homingStrength) {
        this.speed = speed;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.gravity = gravity;
        this.drag = drag;
        this.rotation = rotation;
        this.isPlayerOwned = isPlayerOwned;
        this.opacity = opacity;
        this.knockback = knockback;
        this.homingStrength = homingStrength;
    }

    public void configureBasic(float speed, float velocityX, float velocityY, float gravity, float drag, float rotation, float opacity) {
        this.speed = speed;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.gravity = gravity;
        this.drag = drag;
        this.rotation = rotation;
        this.opacity = opacity;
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
