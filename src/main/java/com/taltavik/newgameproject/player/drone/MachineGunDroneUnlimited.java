/*
 * Runs a machine gun drone of type 861 that uses the alternate machine gun skeleton and fires from
 * two muzzles at the nearest object within 5000 units without spending ammo. updateLogic picks the
 * target, updateMovement swings the arm bones and flips the skeleton, handleIntEvent cycles the
 * idle and attack clips, and animation events 9 and 10 call fireFromBone for one muzzle each. Ammo
 * is still read from the shop, while drawAmmoLabel draws one fixed glyph. The static config,
 * loaded from its own CSV file by loadConfig, must exist before construction.
 */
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
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class MachineGunDroneUnlimited extends Drone {

    /**
     * Shared by all unlimited drones and set here only by loadConfig.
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
     * The arm rotation actually applied; it is carried between frames and moved toward the aim.
     */
    public float smoothedAngle;
    /**
     * Angle from the drone's position to its target, refreshed each frame while a target exists.
     */
    public float targetAngle;
    /**
     * Fetched from the owner's supplies on the first shot and then reused for the bullet sprite
     * and trail.
     */
    public MachineGun5 machineGun;

    /**
     * True only during disposeFields, which makes a nested call do nothing.
     */
    public boolean disposingMachineGunDrone = false;
    public Bone shoot1Bone;
    public Bone shoot2Bone;
    public Bone leftBone;
    public Bone rightBone;
    /**
     * Scratch point for the angle in updateMovement; disposeFields disposes it.
     */
    public Point tempPoint;
    /**
     * The hit effect assigned to every bullet this drone fires.
     */
    public VFXData impactEffect;


    public MachineGunDroneUnlimited(Player owner, float x, float y) {
        // 861 is the type id that toggleDrone checks. Bones are looked up from animation right
        // after super returns, so the skeleton must be built by then.
        super(owner, 861, x, y);
        // Reads the same shop item as the limited machine gun drone: index 1 for ammo and index 0
        // for damage.
        String ammo1 = InformationCenter.getItemProperty(1, "machineGunDrone");
        ammo = Integer.parseInt(ammo1);
        // This class never lowers ammo, so within it ammo stays equal to maxAmmo.
        maxAmmo = ammo;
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
        animation.skeleton.setMixById(Constants.PlayerDrone.MACHINE_GUN_IDLE, Constants.PlayerDrone.MACHINE_GUN_ATTACK, 0.1f);
        animation.skeleton.setMixById(Constants.PlayerDrone.MACHINE_GUN_ATTACK, Constants.PlayerDrone.MACHINE_GUN_IDLE, 0.1f);
        animation.play(Constants.PlayerDrone.MACHINE_GUN_IDLE, false, standLoopId);
        tempPoint = new Point();
        impactEffect = VFXData.parsePrefixed("playerMachineGun_impact1", 2);
    }

    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/UnlimitedMGDrone.csv");

    }

    /**
     * Creates a drone at the owner's position and returns true, or removes the existing drone of
     * type 861 and returns false.
     */
    public static boolean toggleDrone(Player owner) {
        if (owner.hasDrone(861)) {
            owner.removeDroneOfType(861);
            return false;
        } else {
            MachineGunDroneUnlimited drone = new MachineGunDroneUnlimited(owner, owner.position.x, owner.position.y);
            Drone.addToWorld(owner, drone, "MachineGunDroneUnlimited" + drone.entityId);
            return true;
        }
    }

    @Override
    public void updateMovement() {
        float tempAngle = targetAngle;
        // fireFromBone never lowers ammo, so shooting alone never leads to this die branch.
        if (ammo <= 0) {
            animation.play(Constants.PlayerDrone.MACHINE_GUN_DIE, false, 1);
        } else if (target != null) {
            // The arm aim is measured from the drone's position, not from a muzzle.
            tempPoint.copyFrom(position);
            targetAngle = (float) Utility.angleBetween(tempPoint, target.position);
            faceTarget(target);
            // When the drone faces left the angle is mirrored, so 45 degrees becomes 135.
            if (spawnDirection == -1) tempAngle = 180 - tempAngle;
        } else {
            animation.play(Constants.PlayerDrone.MACHINE_GUN_IDLE, false, standLoopId);
            copyDirectionFromPlayer();
            tempAngle = 0;
        }

        if (explosions != null) {
            explosions.update();
        }

        // Both arm bones follow the smoothed aim with a fixed offset.
        smoothedAngle = Utility.lerpAngle(smoothedAngle, tempAngle, 0.05f);
        // Subtracting -6 adds a 6 degree offset, so 20 becomes 26 on both bones.
        rightBone.setRotation(smoothedAngle - -6);
        leftBone.setRotation(smoothedAngle - -6);
        animation.skeleton.skeleton.setFlipX(spawnDirection == -1);
        animation.update();
    }

    @Override
    public void updateLogic() {
        // Null when nothing lies within 5000 units; updateMovement and fireFromBone both check for
        // that.
        target = PolygonMap.getInstance().findClosestGameObject(position, 5000.0f, null);
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onCreated() {
        // Bounds cover 100 units around the creation point, so x 250 gives a range from 150 to
        // 350.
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
        // Shares the asset load with the limited drone but uses the alternate skeleton.
        animation = new SkeletonAnimation(this, BitmapCacher.machineGunDroneAltSkeleton, true);
    }

    public final void loadAnimations() {
        standLoopId = getIntAttribute(config, "standLoop");
        attackLoopId = getIntAttribute(config, "attackLoop");
    }

    /**
     * Aims from the muzzle bone's world position, so the two muzzles fire along separate lines,
     * and does nothing without a target. An aim of 180 degrees gives direction (-1, 0) and a
     * bullet rotation of 0.
     */
    public final void fireFromBone(Bone muzzleBone) {
        if (target == null) return;
        float boneX = muzzleBone.getWorldX();
        float boneY = muzzleBone.getWorldY();
        aimAngle = (float) Utility.angleBetweenCoords(boneX, boneY, target.position.x, target.position.y);
        float dirX = Utility.cosDegrees(aimAngle);
        float dirY = -Utility.sinDegrees(aimAngle);
        if (machineGun == null) machineGun = (MachineGun5) MachineGun5.fromSupplies(owner);
        bulletData.hitVfx = impactEffect;
        bulletData.spriteName = machineGun.bullet.spriteName;
        // Tags these bullets with their own bullet-state constant, separate from the one used by
        // the limited drone.
        bulletData.animationId = Constants.BulletState.UNLIMITED_MACHINE_GUN_DRONE;
        bulletData.trailName = machineGun.bullet.trailName;
        // Bullets keep the drone's scale and are sorted one layer above it.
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

        // Ammo is never consumed by this drone.
        Bullet b = PlayerMachineGunBullet.spawn(bulletData);
        if (b != null) b.scoreAwarded = true;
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
    public void drawAmmoLabel(PolygonSpriteBatch g, Point cameraPos, float yPos, float xPos) {
        // The label position is made screen-relative by subtracting the camera position, then the
        // glyph is drawn at scale 1.5, offset by half a font line height plus 5.
        xPos -= cameraPos.x;
        yPos -= cameraPos.y;
        HUDManager.hudFont.drawTextScaled("`", g, xPos, yPos - HUDManager.hudFont.lineHeight / 2 - 5, 255, 255, 255, 255, 1.5f);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void disposeFields() {
        // Guards against re-entrant disposal.
        if (disposingMachineGunDrone) return;
        // The flag stays set while the fields are released and super.disposeFields runs, and it is
        // cleared after that so the object can be disposed again later.
        disposingMachineGunDrone = true;

        // Only references are cleared; tempPoint is the one object disposed here.
        target = null;

        shoot1Bone = null;
        shoot2Bone = null;
        leftBone = null;
        rightBone = null;
        if (tempPoint != null)
            tempPoint.dispose();
        tempPoint = null;

        // Parent fields are released last, while the flag still blocks re-entry.
        super.disposeFields();
        disposingMachineGunDrone = false;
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

    @Override
    public void handleIntEvent(int IntEventNum) {
        // The end of the die clip removes the drone from the world and from its owner.
        if (IntEventNum == Constants.PlayerDrone.MACHINE_GUN_DIE) {
            setRemove(true);
            owner.removeDrone(this);
        } else if (IntEventNum == Constants.PlayerDrone.MACHINE_GUN_IDLE) {
            // Attack follows idle only with a target and an unlocked camera; otherwise idle plays
            // again.
            if (target != null && !isCameraLocked())
                animation.play(Constants.PlayerDrone.MACHINE_GUN_ATTACK, false, attackLoopId);
            else
                animation.play(Constants.PlayerDrone.MACHINE_GUN_IDLE, true, standLoopId);
        } else if (IntEventNum == Constants.PlayerDrone.MACHINE_GUN_ATTACK) {
            // One idle after each attack returns control to the idle case, which checks the target
            // again.
            animation.play(Constants.PlayerDrone.MACHINE_GUN_IDLE, false, standLoopId);
        }
    }

    @Override
    public void handleAnimationEventData(int eventId, float trackTime, String eventName) {
        // Events 60 and 70 drive the explosion effects set up by initExplosions; event 10 fires
        // from shoot2 and event 9 from shoot1.
        if (eventId == 60) {
            explosions.clearEffects();
        } else if (eventId == 70) {
            explosions.reset();
            explosions.spawnParticles();
        } else if (eventId == 10) {
            fireFromBone(shoot2Bone);
        } else if (eventId == 9) {
            fireFromBone(shoot1Bone);
        }
    }


}
