/*
 * Runs a player drone that picks the nearest object within 5000 units, turns its turret bone
 * toward it, and launches rockets on animation events until its shop-defined ammo runs out.
 * updateLogic refreshes the target, updateMovement aims and switches to the idle or die clip each
 * frame, handleIntEvent chains the idle and attack clips, and handleAnimationEventData either
 * fires through fireRocket or drives the explosion effects. The static config must be loaded with
 * loadConfig before any drone is built, because the constructor reads loop ids and explosion
 * settings from it. At zero ammo the die clip plays, and its end removes the drone from its owner.
 */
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
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class HeavyDrone extends Drone {

    /**
     * Shared by every heavy drone; loadConfig fills it from a CSV file, clearConfig drops it
     * without releasing it, and resetStatics releases it before dropping it.
     */
    public static ConfigrationAttributes config;
    /**
     * The entity currently targeted by this drone.
     */
    public Entity target;

    /**
     * The angle, in degrees, from the muzzle bone to {@link #target}.
     */
    public float targetAngle;
    /**
     * Built lazily by the first fireRocket call, then reused only as the source of the rocket
     * sprite, trail, animation id and hit effect.
     */
    public RocketLauncher1 rocketLauncher;

    /**
     * True only while disposeFields runs, so a nested call returns at once.
     */
    public boolean disposingHeavyDrone = false;
    public Bone muzzleBone;
    public Bone turretBone;
    /**
     * Scratch point reused by updateMovement so the muzzle position needs no new object each
     * frame; disposeFields disposes it.
     */
    public Point tempPoint;


    public HeavyDrone(Player owner, float x, float y) {
        // 87 is the drone type id that toggleDrone also checks. The bone lookups below use
        // animation right after super returns, so the skeleton has to exist by then.
        super(owner, 87, x, y);
        // Shop properties arrive as strings: index 1 is parsed as ammo and index 0 as damage, and
        // a non-numeric value makes parseInt or parseFloat throw.
        String ammo1 = InformationCenter.getItemProperty(1, "heavyDrone");
        String damage = InformationCenter.getItemProperty(0, "heavyDrone");
        ammo = Integer.parseInt(ammo1);
        this.damage = Float.parseFloat(damage);
        // maxAmmo starts equal to the full load.
        maxAmmo = ammo;
        setUpdateInterval(30);
        muzzleBone = animation.skeleton.skeleton.findBone("bone13");
        turretBone = animation.skeleton.skeleton.findBone("heavyBone");
        animation.skeleton.setMixById(Constants.PlayerDrone.HEAVY_IDLE, Constants.PlayerDrone.HEAVY_ATTACK, 0.1f);
        animation.skeleton.setMixById(Constants.PlayerDrone.HEAVY_ATTACK, Constants.PlayerDrone.HEAVY_IDLE, 0.1f);
        // Needs config already loaded, since both this call and initExplosions read from it.
        loadAnimations();
        initExplosions(config);
        animation.play(Constants.PlayerDrone.HEAVY_IDLE, false, standLoopId);
        tempPoint = new Point();
    }

    public static void clearConfig() {
        config = null;
    }

    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/HeavyDrone.csv");
    }

    /**
     * Adds a heavy drone at the owner's position and returns true when none of type 87 exists;
     * otherwise removes that drone and returns false.
     */
    public static boolean toggleDrone(Player owner) {
        if (owner.hasDrone(87)) {
            owner.removeDroneOfType(87);
            return false;
        } else {
            HeavyDrone drone = new HeavyDrone(owner, owner.position.x, owner.position.y);
            Drone.addToWorld(owner, drone, "HeavyDrone" + drone.entityId);
            return true;
        }
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
    }

    @Override
    public void updateMovement() {
        // tempAngle is taken before targetAngle is recomputed below, so in the target branch the
        // turret follows the angle computed on the previous call.
        float tempAngle = targetAngle;

        if (ammo <= 0) {
            animation.play(Constants.PlayerDrone.HEAVY_DIE, false, 1);
        } else if (target != null) {
            tempPoint.set(muzzleBone.getWorldX(), muzzleBone.getWorldY());
            targetAngle = (float) Utility.angleBetween(tempPoint, target.position);
            faceTarget(target);
            // Mirrors the angle when the drone faces left, so 30 degrees becomes 150, matching the
            // flipped skeleton set below.
            if (spawnDirection == -1) tempAngle = 180f - tempAngle;
        } else {
            animation.play(Constants.PlayerDrone.HEAVY_IDLE, false, standLoopId);
            copyDirectionFromPlayer();
            // With no target, the turret drifts back toward 0 degrees.
            tempAngle = 0;
        }

        if (explosions != null) {
            explosions.update();
        }
        // The turret blends from its current rotation toward tempAngle instead of jumping straight
        // to it.
        tempAngle = Utility.lerpAngle(turretBone.getRotation(), tempAngle, 0.05f);
        turretBone.setRotation(tempAngle);
        // The flip and turret rotation are both set before animation.update, so the updated pose
        // uses them.
        animation.skeleton.skeleton.setFlipX(spawnDirection == -1);
        animation.update();
    }

    @Override
    public void updateLogic() {
        // May be null when nothing lies within 5000 units; updateMovement and fireRocket both
        // check for that.
        target = PolygonMap.getInstance().findClosestGameObject(position, 5000.0f, null);
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onCreated() {
        // Bounds span 100 units on each side of the creation point, so at x 500 they run from 400
        // to 600.
        boundLeft = position.x - 100.0f;
        boundRight = position.x + 100.0f;
        boundTop = position.y - 100.0f;
        boundBottom = position.y + 100.0f;
    }

    @Override
    public void playIdleReverse() {
        animation.play(Constants.PlayerDrone.HEAVY_IDLE, true, -1);
    }

    @Override
    public void playIdle() {
        animation.play(Constants.PlayerDrone.HEAVY_IDLE, true, standLoopId);
    }

    @Override
    public void createSkeleton() {
        BitmapCacher.loadHeavyDroneAssets();
        animation = new SkeletonAnimation(this, BitmapCacher.heavyDroneSkeleton, true);
    }

    public final void loadAnimations() {
        standLoopId = getIntAttribute(config, "standLoop");
        attackLoopId = getIntAttribute(config, "attackLoop");
    }

    /**
     * Called on animation event 10. Recomputes the angle from the muzzle bone's current world
     * position, so the rocket leaves from the barrel tip. For example, an angle of 90 degrees
     * gives dirX 0, dirY -1, and a rocket rotation of -90.
     */
    public final void fireRocket() {
        if (target == null) return;
        Point shootPos = new Point(muzzleBone.getWorldX(), muzzleBone.getWorldY());
        targetAngle = (float) Utility.angleBetween(shootPos, target.position);
        float dirX = Utility.cosDegrees(targetAngle);
        float dirY = -Utility.sinDegrees(targetAngle);

        // Reuse the rocket launcher's bullet setup for the drone's rockets.
        if (rocketLauncher == null) rocketLauncher = (RocketLauncher1) RocketLauncher1.fromSupplies(owner);
        // bulletData is reused for every shot, so each field it carries is rewritten here before
        // spawning.
        bulletData.hitVfx = rocketLauncher.bullet.hitVfx;
        bulletData.spriteName = rocketLauncher.bullet.spriteName;
        bulletData.animationId = rocketLauncher.bullet.animationId;
        bulletData.trailName = rocketLauncher.bullet.trailName;
        // Rockets are drawn at 70 percent of the drone's scale, one sort layer above it.
        bulletData.configureMotion(
                shootPos.x,
                shootPos.y,
                dirX,
                dirY,
                getScaleX() * 0.7f,
                getScaleY() * 0.7f,
                targetAngle - 180f,
                this.damage,
                false,
                sortKey + 1
        );
        bulletData.owner = this;

        // Ammo drops only when a rocket was actually spawned and the infinite-ammo debug switch is
        // off.
        Bullet bullet = Rocket.spawn(bulletData);
        if (bullet != null) bullet.scoreAwarded = true;
        if (bullet != null && !Debug.infiniteAmmo)
            ammo--;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        // Draws the base object first, then the Spine skeleton on top with the same camera offset.
        draw(g, cameraPos);
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraPos);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point position) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void disposeFields() {
        // Guards against re-entrant disposal.
        if (disposingHeavyDrone) return;
        // The flag stays set while the fields are released and super.disposeFields runs, and it is
        // cleared after that so the object can be disposed again later.
        disposingHeavyDrone = true;

        // Only references are cleared here; tempPoint is the one object this class disposes
        // itself.
        target = null;

        muzzleBone = null;
        turretBone = null;

        if (tempPoint != null)
            tempPoint.dispose();
        tempPoint = null;

        super.disposeFields();
        disposingHeavyDrone = false;
    }

    @Override
    public boolean isVisibleIn(Rect cameraRectangle) {
        // Always drawn, whatever the camera rectangle.
        return true;
    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        // The drone never collides with anything.
        return false;
    }

    @Override
    public void handleIntEvent(int IntEventNum) {
        // The end of the die clip removes the drone from the world and from its owner.
        if (IntEventNum == Constants.PlayerDrone.HEAVY_DIE) {
            setRemove(true);
            owner.removeDrone(this);
        } else if (ammo <= 0) {
            animation.play(Constants.PlayerDrone.HEAVY_DIE, false, 1);
        } else if (IntEventNum == Constants.PlayerDrone.HEAVY_IDLE) {
            // After idle, the drone attacks only if it has a target and the camera is unlocked;
            // otherwise idle plays again.
            if (target != null && !isCameraLocked())
                animation.play(Constants.PlayerDrone.HEAVY_ATTACK, false, attackLoopId);
            else
                animation.play(Constants.PlayerDrone.HEAVY_IDLE, true, standLoopId);
        } else if (IntEventNum == Constants.PlayerDrone.HEAVY_ATTACK) {
            // After an attack, idle plays once more, so its end comes back here and checks the
            // target again.
            animation.play(Constants.PlayerDrone.HEAVY_IDLE, false, standLoopId);
        }
    }

    @Override
    public void handleAnimationEventData(int eventId, float trackTime, String eventName) {
        // Events 60 and 70 drive the explosion effects set up by initExplosions, and event 10
        // fires a rocket.
        if (eventId == 60) {
            explosions.clearEffects();
        } else if (eventId == 70) {
            explosions.reset();
            explosions.spawnParticles();
        } else if (eventId == 10) {
            fireRocket();
        }
    }
}
