/*
 * Runs a player drone with two muzzles that aims at the nearest object within 5000 units and fires
 * machine-gun bullets, one muzzle per animation event, until its shop-defined ammo is spent.
 * updateLogic chooses the target, updateMovement swings both arm bones toward it and switches to
 * the die clip at zero ammo, handleIntEvent hands the idle and attack clips back and forth, and
 * handleAnimationEventData calls fireFromBone or the explosion effects. The static config must be
 * loaded before construction. toggleDrone either removes the drone of type 86 or creates a new one
 * and returns it to its caller.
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
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class MachineGunDrone extends Drone {

    /**
     * Shared by all machine gun drones; loadConfig fills it from a CSV file, clearConfig drops it,
     * and resetStatics releases it and then drops it.
     */
    public static ConfigrationAttributes config;

    /**
     * The entity currently targeted by this machine gun drone.
     */
    public Entity target;

    /**
     * The angle, in degrees, from muzzle in the firing direction.
     */
    public float aimAngle;

    /**
     * The arm rotation actually applied. It persists between frames and moves toward the aim
     * rather than snapping to it.
     */
    public float smoothedAngle;
    /**
     * Angle from the drone's own position to the target, recomputed each frame while a target
     * exists.
     */
    public float targetAngle;
    /**
     * Fetched lazily on the first shot and kept only so the bullet sprite and trail can be copied
     * from it.
     */
    public MachineGun5 machineGun;

    public boolean disposingMachineGunDrone = false;
    public Bone shoot1Bone;
    public Bone shoot2Bone;
    public Bone leftBone;
    public Bone rightBone;
    /**
     * Scratch point for the angle calculation in updateMovement; disposeFields disposes it.
     */
    public Point tempPoint;
    public final VFXData impactEffect;
    /**
     * Used as the hit effect for every bullet this drone fires.
     */
    public VFXData energyImpactEffect;


    public MachineGunDrone(Player owner, float x, float y) {
        // 86 is the type id that toggleDrone checks. animation must exist once super returns,
        // because bones are looked up from it below.
        super(owner, 86, x, y);
        // As the rides that fire them, the drone makes the machine-gun bullets' pool.
        Bullet.createMachineGunPool();
        String ammo = InformationCenter.getItemProperty(1, "machineGunDrone");
        // setAmmo makes the parsed value both the current and the maximum ammo; parseInt throws on
        // a non-numeric shop value.
        setAmmo(Integer.parseInt(ammo));
        setUpdateInterval(30);

        String damage = InformationCenter.getItemProperty(0, "machineGunDrone");
        this.damage = Float.parseFloat(damage);

        // Reads config, so loadConfig must have run first.
        loadAnimations();
        initExplosions(config);
        shoot1Bone = animation.skeleton.skeleton.findBone("shoot1");
        shoot2Bone = animation.skeleton.skeleton.findBone("shoot2");
        leftBone = animation.skeleton.skeleton.findBone("leftBone");
        rightBone = animation.skeleton.skeleton.findBone("rightBone");
        // Sets a short 0.1 blend in both directions between idle and attack.
        animation.skeleton.setMixById(Constants.PlayerDrone.MACHINE_GUN_IDLE, Constants.PlayerDrone.MACHINE_GUN_ATTACK, 0.1f);
        animation.skeleton.setMixById(Constants.PlayerDrone.MACHINE_GUN_ATTACK, Constants.PlayerDrone.MACHINE_GUN_IDLE, 0.1f);
        animation.play(Constants.PlayerDrone.MACHINE_GUN_IDLE, false, standLoopId);
        tempPoint = new Point();
        impactEffect = VFXData.parsePrefixed("playerMachineGun_impact1", 2);
        energyImpactEffect = VFXData.parsePrefixed("energyBall_impact75",2);
    }

    public static void clearConfig() {
        config = null;
    }

    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/MachineGunDrone.csv");
    }

    /**
     * Returns null after removing an existing drone of type 86; otherwise adds a new drone at the
     * owner's position and returns it.
     */
    public static MachineGunDrone toggleDrone(Player owner) {
        if (owner.hasDrone(86)) {
            owner.removeDroneOfType(86);
            return null;
        } else {
            MachineGunDrone drone = new MachineGunDrone(owner, owner.position.x, owner.position.y);
            Drone.addToWorld(owner, drone, "MachineGunDrone" + drone.entityId);
            return drone;
        }
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
    }

    @Override
    public void updateMovement() {
        float tempAngle = targetAngle;
        if (ammo <= 0) {
            animation.play(Constants.PlayerDrone.MACHINE_GUN_DIE, false, 1);
        } else if (target != null) {
            // Unlike the muzzle-based aim in fireFromBone, the arm aim is measured from the
            // drone's own position.
            tempPoint.copyFrom(position);
            targetAngle = (float) Utility.angleBetween(tempPoint, target.position);
            faceTarget(target);
            // When the drone faces left the angle is mirrored, so 20 degrees becomes 160.
            if (spawnDirection == -1) tempAngle = 180 - tempAngle;
        } else {
            animation.play(Constants.PlayerDrone.MACHINE_GUN_IDLE, false, standLoopId);
            copyDirectionFromPlayer();
            // With no target, the arms drift back toward 0 degrees.
            tempAngle = 0;
        }

        if (explosions != null) {
            explosions.update();
        }

        // Both arm bones follow the smoothed aim with a fixed offset.
        smoothedAngle = Utility.lerpAngle(smoothedAngle, tempAngle, 0.05f);
        // Subtracting -6 adds 6 degrees, so a smoothed angle of 10 puts both bones at 16.
        rightBone.setRotation(smoothedAngle - -6);
        leftBone.setRotation(smoothedAngle - -6);
        // The flip and arm rotations are set before animation.update, so this frame uses them.
        animation.skeleton.skeleton.setFlipX(spawnDirection == -1);
        animation.update();
    }

    @Override
    public void updateLogic() {
        // Null when nothing is in range; both the aiming code and the firing code handle that.
        target = PolygonMap.getInstance().findClosestGameObject(position, 5000.0f, null);
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onCreated() {
        // Bounds reach 100 units around the creation point, so y 300 gives top 200 and bottom 400.
        boundLeft = this.position.x - 100.0f;
        boundRight = this.position.x + 100.0f;
        boundTop = this.position.y - 100.0f;
        boundBottom = this.position.y + 100.0f;
    }

    @Override
    public void playIdleReverse() {
        animation.play(Constants.PlayerDrone.MACHINE_GUN_IDLE, true, -1);
    }

    @Override
    public void playIdle() {
        animation.play(Constants.PlayerDrone.MACHINE_GUN_IDLE, true, standLoopId);
    }

    @Override
    public void createSkeleton() {
        BitmapCacher.loadMachineGunDroneAssets();
        animation = new SkeletonAnimation(this, BitmapCacher.machineGunDroneSkeleton, true);
    }

    public final void loadAnimations() {
        standLoopId = getIntAttribute(config, "standLoop");
        attackLoopId = getIntAttribute(config, "attackLoop");
    }

    /**
     * Aims from the given muzzle bone's world position to the target, so each muzzle fires along
     * its own line; nothing is fired without a target. An aim of 0 degrees gives direction (1, 0)
     * and a bullet rotation of -180.
     */
    public final void fireFromBone(Bone muzzleBone) {
        if (target == null) return;
        float boneX = muzzleBone.getWorldX();
        float boneY = muzzleBone.getWorldY();
        aimAngle = (float) Utility.angleBetweenCoords(boneX, boneY, target.position.x, target.position.y);
        float dirX = Utility.cosDegrees(aimAngle);
        float dirY = -Utility.sinDegrees(aimAngle);
        // The gun is fetched from the owner's supplies once and cached.
        if (machineGun == null) machineGun = (MachineGun5) MachineGun5.fromSupplies(owner);
        bulletData.hitVfx = energyImpactEffect;
        bulletData.spriteName = machineGun.bullet.spriteName;
        // The animation id is a bullet-state constant that marks bullets from this drone.
        bulletData.animationId = Constants.BulletState.MACHINE_GUN_DRONE;
        bulletData.trailName = machineGun.bullet.trailName;
        // Bullets keep the drone's full scale and are drawn one sort layer above it.
        bulletData.configureMotion(
                boneX,
                boneY,
                dirX,
                dirY,
                getScaleX() * 1.0f,
                getScaleY() * 1.0f,
                aimAngle - 180,
                this.damage,
                false,
                sortKey + 1
        );
        bulletData.owner = this;

        Bullet b = PlayerMachineGunBullet.spawn(bulletData);
        // A shot counts against ammo only if the spawn returned a bullet and infinite ammo is off.
        if (b != null) b.scoreAwarded = true;
        if (b != null && !Debug.infiniteAmmo)
            ammo--;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        draw(g, cameraPos);
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraPos);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point position) {

    }

    @Override
    public void deallocate() {

    }

    /**
     * Also resets maxAmmo, so calling it later changes the full-load value as well.
     */
    public void setAmmo(int ammo) {
        this.ammo = ammo;
        maxAmmo = ammo;
    }

    @Override
    public void disposeFields() {
        // Guards against re-entrant disposal.
        if (disposingMachineGunDrone) return;
        // The flag is cleared again after super.disposeFields, so the drone can be disposed
        // another time.
        disposingMachineGunDrone = true;

        // The drone only drops its target; the target object stays in the world.
        target = null;

        shoot1Bone = null;
        shoot2Bone = null;
        leftBone = null;
        rightBone = null;
        if (tempPoint != null)
            tempPoint.dispose();
        tempPoint = null;

        // Parent fields are released after this class's own references.
        super.disposeFields();
        disposingMachineGunDrone = false;
    }


    @Override
    public void handleIntEvent(int IntEventNum) {
        // The end of the die clip removes the drone from the world and from its owner.
        if (IntEventNum == Constants.PlayerDrone.MACHINE_GUN_DIE) {
            setRemove(true);
            owner.removeDrone(this);
        } else if (IntEventNum == Constants.PlayerDrone.MACHINE_GUN_IDLE) {
            // Attack follows idle only with a live target and an unlocked camera; otherwise idle
            // plays again.
            if (target != null && !isCameraLocked())
                animation.play(Constants.PlayerDrone.MACHINE_GUN_ATTACK, false, attackLoopId);
            else
                animation.play(Constants.PlayerDrone.MACHINE_GUN_IDLE, true, standLoopId);
        } else if (IntEventNum == Constants.PlayerDrone.MACHINE_GUN_ATTACK) {
            // A single idle after each attack brings control back to the idle case, which checks
            // the target again.
            animation.play(Constants.PlayerDrone.MACHINE_GUN_IDLE, false, standLoopId);
        }
    }

    @Override
    public void handleAnimationEventData(int eventId, float trackTime, String eventName) {
        if (eventId == 60) {
            explosions.clearEffects();
        } else if (eventId == 70) {
            explosions.reset();
            explosions.spawnParticles();
        } else if (eventId == 10) {
            // Event 10 fires from shoot2 and event 9 from shoot1, so the attack clip decides how
            // the two muzzles alternate.
            fireFromBone(shoot2Bone);
        } else if (eventId == 9) {
            fireFromBone(shoot1Bone);
        }
    }

    @Override
    public boolean isVisibleIn(Rect cameraRectangle) {
        // The drone is always drawn, always counted as inside any rectangle, and never collides.
        return true;
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        return false;
    }
}
