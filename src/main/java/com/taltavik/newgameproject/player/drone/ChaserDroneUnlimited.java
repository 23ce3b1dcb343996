package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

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
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

/**
 * Homing drone variant that does not use up its ammo when firing.
 */
public class ChaserDroneUnlimited extends Drone {
    public static ConfigrationAttributes config = null;
    public Bone gunBone;
    public int shootAnimation = Constants.PlayerDrone.CHASER_UNLIMITED_ATTACK;

    public HomingGun homingGun;
    public Entity target;

    /**
     * Creates an unlimited chaser drone at the given position.
     */
    public ChaserDroneUnlimited(Player owner, float x, float y) {
        // 881 is this variant's drone id, separate from the standard chaser's 88.
        super(owner, 881, x, y);

        // Reads the same "chaserDrones" values as the standard chaser; ammo is never decremented,
        // so the ammo <= 0 death paths only apply if it starts at zero or less.
        this.ammo = Integer.parseInt(InformationCenter.getFormattedValue(1, "chaserDrones"));
        this.maxAmmo = this.ammo;
        this.damage = Float.parseFloat(InformationCenter.getFormattedValue(0, "chaserDrones"));

        gunBone = animation.skeleton.skeleton.findBone("bone13");
        loadAnimations();
        // With a null config explosions stays null and the 60/70 events would fail.
        initExplosions(config);

        animation.skeleton.setMixById(Constants.PlayerDrone.STAND, shootAnimation, 0.1f);
        animation.skeleton.setMixById(shootAnimation, Constants.PlayerDrone.STAND, 0.1f);
        animation.play(Constants.PlayerDrone.STAND, false, healthPoints);
    }

    /**
     * Toggles the unlimited homing drone at the owner position.
     */
    public static boolean toggleSpawn(Player owner) {
        if (owner.hasDrone(881)) {
            owner.dismissDrone(881);
            return false;
        }

        ChaserDroneUnlimited drone = new ChaserDroneUnlimited(owner, owner.position.x, owner.position.y);
        Drone.addToWorld(owner, drone, "ChaserDroneUnlimited" + drone.entityId);
        return true;
    }

    /**
     * Loads shared chaser-drone config for unlimited units.
     */
    public static void loadConfig() {
        // Uses the same CSV file as the standard chaser drone.
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/ChaserDrone.csv");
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
        healthPoints = getIntAttribute(config, "standLoop");
        attackLoopCount = getIntAttribute(config, "attackLoop");
    }

    /**
     * Finds the closest entity within range.
     */
    @Override
    public void updateLogic() {
        target = PolygonMap.getInstance().findClosestGameObject(position, 5000, null);
    }

    /**
     * Expires without ammo, otherwise faces the tracked target or follows the player's facing.
     */
    @Override
    public void updateMovement() {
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
     * Handles expire, find-enemy, and stand-loop animation ends.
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
     * Handles explosion and homing fire animation events.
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
     * Fires one homing shot if a target remains tracked.
     */
    public final void fireHoming() {
        if (target == null) return;
        float bx = gunBone.getWorldX(), by = gunBone.getWorldY();
        // The angle is always 0 or 180 here, so the muzzle is always raised by 10 and never
        // shifted sideways.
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
        if (homingGun == null) {
            homingGun = (HomingGun) HomingGun.fromSupplies(owner);
        }
        bulletData.hitVfx = homingGun.bullet.hitVfx;
        bulletData.spriteName = homingGun.bullet.spriteName;
        bulletData.trailName = homingGun.bullet.trailName;
        bulletData.animationId = homingGun.bullet.animationId;
        bulletData.configureMotion(muzzleX, muzzleY, dx, dy, getScaleX() * 0.7f, getScaleY() * 0.7f, rot, damage, false, sortKey - 1);
        // Unlike the standard chaser, no ammo is taken when the bullet spawns.
        Bullet bullet = HomingBullet.createFromPool(bulletData);
        if (bullet != null)
            bullet.scoreAwarded = true;
    }

    @Override
    public void drawAmmoLabel(PolygonSpriteBatch g, Point cp, float baseY, float textX) {
        // Replaces the numeric ammo count with a single glyph drawn at the same spot and scale.
        HUDManager.hudFont.drawTextScaled("`", g, textX - cp.x, baseY - cp.y -  HUDManager.hudFont.lineHeight/2 -5, 255, 255, 255, 255, 1.5f);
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
