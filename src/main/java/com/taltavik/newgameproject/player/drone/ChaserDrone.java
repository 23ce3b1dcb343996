package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

/**
 * Drone that tracks the nearest entity and fires homing bullets at it.
 */
public class ChaserDrone extends Drone {
    /** Shared config for standard chaser drones. */
    public static ConfigrationAttributes config = null;
    /** Homing gun whose bullet settings the drone's shots copy. */
    public HomingGun homingGun;
    /** Animation used while firing at a target. */
    public int shootAnimation = Constants.PlayerDrone.CHASER_ATTACK;
    /** Bone used as the muzzle origin. */
    public Bone gunBone;
    /** Closest entity currently tracked. */
    public Entity target;

    /**
     * Creates a chaser drone at the given position.
     */
    public ChaserDrone(Player owner, float x, float y) {
        // 88 is the drone id that toggleSpawn checks with hasDrone and dismissDrone.
        super(owner, 88, x, y);

        // Index 1 of the "chaserDrones" values is parsed as ammo and index 0 as damage; a
        // non-numeric value throws here.
        this.ammo = Integer.parseInt(InformationCenter.getFormattedValue(1, "chaserDrones"));
        this.maxAmmo = this.ammo;
        this.damage = Float.parseFloat(InformationCenter.getFormattedValue(0, "chaserDrones"));

        gunBone = animation.skeleton.skeleton.findBone("bone13");
        loadAnimations();
        // Needs config loaded first; with a null config explosions stays null and the 60/70 events
        // would fail.
        initExplosions(config);

        animation.skeleton.setMixById(Constants.PlayerDrone.STAND, shootAnimation, 0.1f);
        animation.skeleton.setMixById(shootAnimation, Constants.PlayerDrone.STAND, 0.1f);
        // healthPoints holds the standLoop count read by loadAnimations, so that call must come
        // first.
        animation.play(Constants.PlayerDrone.STAND, false, healthPoints);
    }

    /**
     * Toggles the standard homing drone at the owner position.
     */
    public static boolean toggleSpawn(Player owner) {
        // Second call with the same drone active dismisses it and returns false.
        if (owner.hasDrone(88)) {
            owner.dismissDrone(88);
            return false;
        }

        ChaserDrone drone = new ChaserDrone(owner, owner.position.x, owner.position.y);
        addToWorld(owner, drone, "ChaserDrone" + drone.entityId);
        return true;
    }

    /**
     * Drops the shared chaser-drone config reference.
     */
    public static void clearConfig() {
        config = null;
    }

    /**
     * Loads shared chaser-drone config.
     */
    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/ChaserDrone.csv");
    }

    /**
     * Disposes and clears the shared chaser-drone config.
     */
    public static void disposeConfig() {
        if (config != null) {
            config.dispose();
        }
        config = null;
    }

    @Override
    public void createSkeleton() {
        BitmapCacher.loadChaserDrone();
        animation = new SkeletonAnimation(this, BitmapCacher.chaserDroneSkeleton, true);
    }

    @Override
    public void playIdleReverse() {
        animation.play(Constants.PlayerDrone.STAND, true, -1);
    }

    @Override
    public void playIdle() {
        animation.play(Constants.PlayerDrone.STAND, true, healthPoints);
    }

    /**
     * Reads the stand and attack loop counts from config.
     */
    public final void loadAnimations() {
        // healthPoints is reused as the stand loop count, not health.
        healthPoints = getIntAttribute(config, "standLoop");
        attackLoopCount = getIntAttribute(config, "attackLoop");
    }

    /**
     * Finds the closest entity within range.
     */
    @Override
    public void updateLogic() {
        // Re-picked every frame within 5000 units, so the target can switch or become null between
        // shots.
        target = PolygonMap.getInstance().findClosestGameObject(position, 5000, null);
    }

    /**
     * Expires without ammo, otherwise faces the tracked target or follows the player's facing.
     */
    @Override
    public void updateMovement() {
        // Keeps requesting the DIE animation each frame once ammo runs out; removal waits for its
        // end event.
        if (ammo <= 0) {
            animation.play(Constants.PlayerDrone.DIE, false, 1);
        } else if (target != null) {
            faceTarget(target);
        } else {
            animation.play(Constants.PlayerDrone.STAND, false, healthPoints);
            copyDirectionFromPlayer();
        }

        if (explosions != null) {
            explosions.update();
        }
        // Mirrors the skeleton when facing left (spawnDirection -1).
        animation.skeleton.skeleton.setFlipX(spawnDirection == -1);
        animation.update();
    }

    /**
     * Releases bone, target, and drone references.
     */
    @Override
    public void disposeFields() {
        // The owner release calls can lead back here; the flag stops that loop.
        if (releasingChaser) return;
        releasingChaser = true;

        gunBone = null;
        target = null;

        super.disposeFields();

        releasingChaser = false;
    }

    /** Guards against re-entrant {@link #disposeFields()}. */
    public boolean releasingChaser = false;

    /**
     * Sets the bounds 100 units around the position.
     */
    @Override
    public void onCreated() {
        float X = position.x;
        float Y = position.y;
        boundLeft = X - 100f;
        boundRight = X + 100f;
        boundTop = Y - 100f;
        boundBottom = Y + 100f;
    }

    /**
     * Handles expire, enemy-tracking, and follow-loop animation ends.
     */
    @Override
    public void handleIntEvent(int eventType) {
        // Checked before the ammo test so the death animation end always removes the drone.
        if (eventType == Constants.PlayerDrone.DIE) {
            setRemove(true);
            owner.removeDrone(this);
        } else if (ammo <= 0) {
            animation.play(Constants.PlayerDrone.DIE, false, 1);
        } else if (eventType == Constants.PlayerDrone.STAND) {
            // Attacks only with a target and while the camera is not tracking; otherwise loops
            // idle.
            if (target != null && !isCameraLocked()) {
                animation.play(shootAnimation, false, attackLoopCount);
            } else {
                animation.play(Constants.PlayerDrone.STAND, true, healthPoints);
            }
        } else if (eventType == shootAnimation) {
            animation.play(Constants.PlayerDrone.STAND, false, healthPoints);
        }
    }

    /**
     * Drives the explosions or fires the homing shot from the muzzle bone.
     */
    @Override
    public void handleAnimationEventData(int eventType, float trackIndex, String data) {
        // Event ids from the skeleton: 60 clears explosion effects, 70 restarts them, 10 fires.
        if (eventType == 60) {
            explosions.clearEffects();
        } else if (eventType == 70) {
            explosions.reset();
            explosions.spawnParticles();
        } else if (eventType == 10) {
            fireHoming();
        }
    }

    /**
     * Spawns one homing bullet from the muzzle bone while a target is tracked.
     */
    public final void fireHoming() {
        if (target == null) return;
        float bx = gunBone.getWorldX(), by = gunBone.getWorldY();
        // The angle is always 0 or 180 here, so the 90/270 branches never apply and the muzzle is
        // raised by 10.
        float angle = spawnDirection == 1 ? 0f : 180f;
        float dx = Utility.cosDegrees(angle);
        float dy = -Utility.sinDegrees(angle);
        // vertical angles shift the muzzle sideways, horizontal ones raise it
        float offsetX;
        if (angle == 90) offsetX = -spawnDirection * 10;
        else if (angle == 270) offsetX = spawnDirection * 10;
        else offsetX = 0;
        float muzzleX = bx + offsetX;
        float muzzleY = by + (angle == 0 || angle == 180 ? -10 : 0);
        float rot = Utility.normalizeAngle(angle + 180f);

        bulletData.owner = this;
        // The gun is looked up once on the first shot and cached.
        if (homingGun == null) {
            homingGun = (HomingGun) HomingGun.fromSupplies(owner);
        }
        bulletData.hitVfx = homingGun.bullet.hitVfx;
        bulletData.spriteName = homingGun.bullet.spriteName;
        bulletData.trailName = homingGun.bullet.trailName;
        bulletData.animationId = homingGun.bullet.animationId;
        // Bullet scale is 70% of the drone's scale and it sorts just behind the drone.
        bulletData.configureMotion(muzzleX, muzzleY, dx, dy, getScaleX() * 0.7f, getScaleY() * 0.7f, rot, damage, false, sortKey - 1);

        Bullet b = HomingBullet.createFromPool(bulletData);
        // Ammo is consumed only when the pool returns a bullet and debug mode is off.
        if (b != null && !Debug.debugMode) ammo--;
        if (b != null)
            b.scoreAwarded = true;
    }


    /**
     * @param g                Object used for graphics in rendering functions
     * @param entityPointRef An point object used to track the point
     */
    @Override
    public void renderForeground(PolygonSpriteBatch g, Point entityPointRef) {

    }

    /**
     * @param g                Object used for graphics in rendering functions
     * @param entityPointRef An point object used to track the point
     */
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point entityPointRef) {
        draw(g, entityPointRef);
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, entityPointRef);
    }

    /**
     * @param rect       An object holding the rectangle coordinates of the object.
     */
    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    /**
     * @param collidableEntity Object store all the values of any GameObject like Coins, Player and enemy.
     */
    @Override
    public boolean isCollidingWith(GameObject collidableEntity) {
        return false;
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void deallocate() {

    }

}
