/*
 * Runs a rideable tank that a player boards, drives, aims, fires and leaves, as a Player subclass
 * driven by a mode state machine. Each frame updateMovement resolves ground and walls, reads input
 * while ridden and runs the per-mode update. It then places the separate gun skeleton on the
 * body's gun bone and tilts the body to the slope. Modes change through setMode, which calls
 * onModeExit for the old mode and onModeEnter for the new one; finished-animation ids in
 * handleIntEvent and the timers in updateTimers drive most transitions. Weapons fire from
 * animation events: event 100 spawns machine-gun bullets from the turret, and event 10 fires the
 * type-specific main shot. Stats are class-wide statics read from a CSV, with per-map overrides.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerTank extends Player {

    /**
     * Class-wide stats written by loadStats. Every new tank overwrites them, so all tanks share
     * the values of the one created last, and resetStatics sets them all to zero.
     */
    public static float machineGunOffset;
    public static float originalVelXLerpSpeed;
    public static float runSpeedTank;
    public static float maxHPTank;
    public static float maxAmmoTank;
    public static float machineGunLerpSpeed;
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;
    public static float machineGunDamage;
    public static float missileDamage;

    /**
     * Handle of the sound started in startDestructing, kept so the destruction events can stop
     * that same sound.
     */
    public long sfxHandle;
    public ConfigrationAttributes attributes;
    /**
     * Current state, set to null by dispose. Change it through setMode so that exit and enter
     * handlers run in pairs.
     */
    public Mode mode;
    /**
     * Animation ids are chosen per type in loadTankAnimation and compared against
     * finished-animation ids in handleIntEvent.
     */
    public int standAnimId;
    public int moveAnimId;
    public int moveBackAnimId;
    public int shootAnimId;
    public int dieAnimId;
    public int hurtAnimId;
    public int enterAnimId;
    public int exitAnimId;
    public int readyAnimId;
    public int exitEndAnimId;
    /**
     * The main weapon's shots start from this bone; machine-gun bullets instead start from gunBone
     * offset by gunBoneDistance.
     */
    public Bone muzzleBone;
    public SkeletonAnimation gunAnimation;
    public Bone gunBone;
    public String gunBoneName;
    public boolean gunVisible;
    /**
     * Destruct countdown of maxTimeToGetOut, started in startDestructing. When it elapses
     * updateTimers switches to DIE, and while it runs no player can board.
     */
    public Timer deathTimer;
    /**
     * Turret aim in degrees, independent of facing. onEnterStart sets 180, which event 100 turns
     * into a shot straight ahead for either spawnDirection.
     */
    public float turretAngle;
    /**
     * Ground face angle computed in onGroundCollision and also used as the probe rotation in
     * moveHorizontal.
     */
    public float polyAngle;
    /**
     * The main weapon can be triggered only while this is nonzero; the constructor fills it from
     * maxAmmoTank.
     */
    public float ammo;
    /**
     * Facing at construction. If spawnDirection differs from it when the enter animation ends, the
     * exit-end animation plays before STAND.
     */
    public int startDirection;
    /**
     * Angular offset of the machine-gun muzzle around gunBone. Its sign flips after every shot, so
     * consecutive bullets come from alternating sides.
     */
    public float gunOffsetAngle;
    /**
     * Blend factor for velocity.x in computeVelocity, fixed at construction from
     * originalVelXLerpSpeed.
     */
    public final float lerpSpeed;
    public Bone barrelBone;
    public Bone fireBone;
    /**
     * Collision box height last seen while the tank was level; getGroundDistance returns half of
     * it.
     */
    public float collisionHeight;
    /**
     * Distance from the gun skeleton's root bone to its barrel bone. It is measured once in the
     * constructor and used as the muzzle radius for machine-gun bullets.
     */
    public final float gunBoneDistance;
    /**
     * Each time it elapses the tint toggles between white and the hit flash colour. Late in the
     * destruct countdown it is replaced by a 0.13 timer.
     */
    public Timer hitBlinkTimer;
    /**
     * Set while dispose runs, so that a nested call returns at once.
     */
    public boolean disposing = false;
    public VFXData impactVfxData;
    /**
     * Reused for every machine-gun bullet; the main weapon uses the inherited shotData instead.
     */
    public BulletData bulletData;
    /**
     * Speed the tank eases toward this frame. It is zero when no direction is held or when
     * movement is blocked.
     */
    public float targetVelocity;

    public PlayerTank(int id, int startDirection, BulletData bd, EntityMapInfo mapInfo) {
        super(id, bd, null);
        // mapInfo must be set before loadConfig and loadStats, because every config read checks
        // the map's attributes first.
        this.mapInfo = mapInfo;
        // Enters PLAYER_ENTER straight away, which marks the tank as ridden and plays the enter
        // animation.
        initMode();

        // loadConfig has to come before loadStats, which falls back to the CSV attributes for
        // every key. The timers and lerpSpeed below read statics that loadStats has just written.
        loadConfig();
        loadStats();

        this.tintColor = new Color();
        this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
        this.hitBlinkTimer = new Timer(maxTimeToTint);
        this.deathTimer = new Timer(maxTimeToGetOut);
        this.lerpSpeed = originalVelXLerpSpeed;

        // Health and ammo start full, taken from the freshly loaded statics.
        this.maxHP = this.currentHP = maxHPTank;
        this.ammo = maxAmmoTank;
        this.startDirection = startDirection;
        this.gunVisible = false;
        this.damage = machineGunDamage;

        loadAttributes(attributes);

        // Places the gun skeleton at the tank so its bones have world coordinates before the
        // distance is measured. gunAnimation, barrelBone and gunRootBone are set in parseMapInfo
        // and must exist by this point.
        this.gunAnimation.applyTransform(position.x, position.y, positionZ);
        gunBoneDistance = Utility.distance(barrelBone.getWorldX(), barrelBone.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());

        // The first machine-gun shot uses the positive offset; event 100 then flips the sign.
        this.gunOffsetAngle = machineGunOffset;
        bulletData = new BulletData();
        // The machine-gun and custom bullet pools are created before any firing event can need
        // them.
        Bullet.createMachineGunPool();
        Bullet.createPlayerCustomPool();

    }

    /**
     * Zeroes the shared stats. With machineGunLerpSpeed at zero the turret cannot turn until a
     * tank loads stats again.
     */
    public static void resetStatics() {
        machineGunOffset = 0.0f;
        originalVelXLerpSpeed = 0.0f;
        runSpeedTank = 0.0f;
        maxHPTank = 0.0f;
        maxAmmoTank = 0.0f;
        machineGunLerpSpeed = 0.0f;
        maxTimeToGetOut = 0.0f;
        maxTimeToTint = 0.0f;
        machineGunDamage = 0.0f;
        missileDamage = 0.0f;
    }

    /**
     * Exit handler for READY_FOR_ENTER; it removes the boarding effect spawned by onReadyStart.
     */
    public final void stopEffectOnReady() {
        stopEffect();
    }

    /**
     * Exit handler for DESTRUCTING; it removes the effect spawned by startDestructing.
     */
    public final void stopEffectOnDestruct() {
        stopEffect();
    }

    @Override
    public void updateMovement() {
        // Copies the entity scale onto both skeleton roots so body and gun scale together. This is
        // skipped until parseMapInfo has found the root bone.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            gunRootBone.setScaleX(getScaleX());
            gunRootBone.setScaleY(getScaleY());
        }

        // collisionHeight is refreshed only while the tilt is exactly zero. At any other tilt, the
        // last level value is kept for groundDistance.
        if (positionZ == 0.0f) {
            collisionHeight = collision.getHeight();
        }

        // Ground, snap and wall checks run before input and the mode update, so they act on the
        // position left by the previous frame's movement.
        checkGround();
        snapToGround();
        updateMovementAndFall();

        // Input is read only while a player rides the tank.
        if (isLocked()) {
            handleInput();
        }

        applyDeltaTime(this.animationSpeed);

        // mode is null only after dispose.
        if (this.mode != null) {
            updateState();
        }

        // updateExit runs after the mode update, so a PLAYER_EXIT it sets is first handled by
        // updateState on the next frame.
        updateExit();
        // The gun is placed before updateRotation computes this frame's tilt, so it uses the tilt
        // value from the previous frame.
        updateGunPos();

        // Both skeletons mirror when spawnDirection is 1.
        animation.skeleton.skeleton.setFlipX(isFacingRight());
        gunAnimation.skeleton.skeleton.setFlipX(spawnDirection == 1);

        updateRotation();

        syncCrosshair();
        updatePositionHistory();

        // The skeleton is updated before the collision box is rebuilt from it.
        animation.update();
        collision.updateFromSprite();

        updateCamera();
        updateTimers();
        checkBounds();
        updateFlashTimer();
        if (dieExplosions != null) {
            dieExplosions.update();
        }
        // Stored last and read by checkGround on the next frame.
        groundDistance = getGroundDistance();
    }

    /**
     * Runs when PLAYER_ENTER ends: the gun skeleton becomes visible and the HUD is told the state
     * changed.
     */
    public final void onEnterState() {
        gunVisible = true;
        HUDManager.onStateChanged(entityId);
    }

    /**
     * Runs when PLAYER_EXIT ends. It clears isRiding, fills the current transfer record with this
     * tank as the source and no extra or special flags, then respawns the on-foot player.
     */
    public final void onExitState() {
        ControllerManager.setKeyboardState();
        ControllerManager.onKeyDown();
        this.isRiding = false;
        PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.currentTransfer();

        transferInfo.sourceEntity = this;
        transferInfo.sourceIndex = entityId;
        transferInfo.hasExtra = false;
        transferInfo.hasSpecial = false;

        ViewGameplay.playerManager.setTransferPlayer(this);
        HUDManager.pauseHud();
        spawnPlayer();
    }

    /**
     * Sets the mode without setMode because there is no previous mode at construction. setMode
     * would call onModeExit with null, and the enum switch would throw NullPointerException.
     */
    public final void startEnter() {
        this.mode = Mode.PLAYER_ENTER;
        onModeEnter(mode);
    }

    /**
     * Picks the skeleton and animation ids by type id. Any id other than 21, 22 and 85 falls
     * back to tank 1 and also sets its own shot health and speed. Mode transitions compare events
     * against these ids, so they must be set before any mode plays an animation.
     */
    public final void loadTankAnimation() {
        switch (typeId) {
            case 21:
                BitmapCacher.loadTank3();
                animation = new SkeletonAnimation(this, BitmapCacher.tank3Skeleton);
                standAnimId = Constants.SMALL_TANK.TANK3_STAND;
                moveAnimId = Constants.SMALL_TANK.TANK3_MOVE;
                moveBackAnimId = Constants.SMALL_TANK.TANK3_MOVE_BACK;
                shootAnimId = Constants.SMALL_TANK.TANK3_SHOOT;
                dieAnimId = Constants.SMALL_TANK.DIE;
                hurtAnimId = Constants.SMALL_TANK.TANK3_HURT;
                enterAnimId = Constants.SMALL_TANK.TANK3_ENTER;
                readyAnimId = Constants.SMALL_TANK.TANK3_READY;
                exitAnimId = Constants.SMALL_TANK.TANK3_EXIT;
                exitEndAnimId = Constants.SMALL_TANK.TANK3_EXIT_END;
                // parseMapInfo later looks up gunBoneName on the body skeleton.
                gunBoneName = "MGGun";
                muzzleBone = this.animation.skeleton.skeleton.findBone("muzzle");
                break;
            case 22:
                BitmapCacher.loadTank4();
                animation = new SkeletonAnimation(this, BitmapCacher.tank4Skeleton);
                standAnimId = Constants.SMALL_TANK.TANK4_STAND;
                moveAnimId = Constants.SMALL_TANK.TANK4_MOVE;
                moveBackAnimId = Constants.SMALL_TANK.TANK4_MOVE_BACK;
                shootAnimId = Constants.SMALL_TANK.TANK4_SHOOT;
                dieAnimId = Constants.SMALL_TANK.DIE;
                hurtAnimId = Constants.SMALL_TANK.TANK4_HURT;
                enterAnimId = Constants.SMALL_TANK.TANK4_ENTER;
                readyAnimId = Constants.SMALL_TANK.TANK4_READY;
                exitAnimId = Constants.SMALL_TANK.TANK4_EXIT;
                exitEndAnimId = Constants.SMALL_TANK.TANK4_EXIT_END;
                gunBoneName = "MGGun";
                muzzleBone = this.animation.skeleton.skeleton.findBone("muzzle");
                break;
            case 85:
                BitmapCacher.loadMotherBot();
                animation = new SkeletonAnimation(this, BitmapCacher.motherBotSkeleton);
                standAnimId = Constants.MOTHER_BOT.STAND;
                moveAnimId = Constants.MOTHER_BOT.MOVE;
                moveBackAnimId = Constants.MOTHER_BOT.MOVE_BACK;
                shootAnimId = Constants.MOTHER_BOT.SHOOT;
                dieAnimId = Constants.MOTHER_BOT.DIE;
                hurtAnimId = Constants.MOTHER_BOT.HURT;
                enterAnimId = Constants.MOTHER_BOT.ENTER;
                exitAnimId = Constants.MOTHER_BOT.EXIT;
                readyAnimId = Constants.MOTHER_BOT.READY;
                exitEndAnimId = Constants.MOTHER_BOT.EXIT_END;
                gunBoneName = "MGGun";
                // The mother bot and the default tank take shots from the bone named muzzle1;
                // types 21 and 22 use muzzle.
                muzzleBone = this.animation.skeleton.skeleton.findBone("muzzle1");
                break;
            // Type 19, which fires missiles, also lands in this branch.
            default:
                BitmapCacher.loadTank1();
                animation = new SkeletonAnimation(this, BitmapCacher.tank1Skeleton);
                standAnimId = Constants.SMALL_TANK.TANK1_STAND;
                moveAnimId = Constants.SMALL_TANK.TANK1_MOVE;
                moveBackAnimId = Constants.SMALL_TANK.TANK1_MOVE_BACK;
                shootAnimId = Constants.SMALL_TANK.TANK1_SHOOT;
                dieAnimId = Constants.SMALL_TANK.DIE;
                hurtAnimId = Constants.SMALL_TANK.TANK1_HURT;
                enterAnimId = Constants.SMALL_TANK.TANK1_ENTER;
                exitAnimId = Constants.SMALL_TANK.TANK1_EXIT;
                readyAnimId = Constants.SMALL_TANK.TANK1_READY;
                exitEndAnimId = Constants.SMALL_TANK.TANK1_EXIT_END;
                gunBoneName = "MGGun";
                muzzleBone = this.animation.skeleton.skeleton.findBone("muzzle1");
                this.shotData.hp = 1.0f;
                this.shotData.speed = 20.0f;
                break;
        }
    }

    @Override
    public void initMode() {
        startEnter();
    }

    /**
     * True during the destruct countdown. While it is true, boarding and the boarding effect are
     * refused.
     */
    public final boolean isGetOutTimerRunning() {
        return this.deathTimer.isRunning();
    }

    /**
     * Covers boarding, leaving and waiting to be boarded. Damage and the exit input are ignored in
     * all three modes.
     */
    public final boolean isEntering() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    @Override
    public void initTimersAndLists() {
        super.initTimersAndLists();
    }

    public final boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**
     * The CSV is loaded once per instance; a second call keeps the existing attributes.
     */
    public final void loadConfig() {
        if (attributes == null) {
            attributes = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerTank.csv");
        }
    }

    @Override
    public void createHitBox() {
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

    }

    /**
     * velocity.x holds a speed and moveDirection gives its sign. With velocity.x 3, moveDirection
     * -1 and animationSpeed 1, position.x drops by 3.
     */
    public void applyVelocity() {
        velocity.x = computeVelocity(targetVelocity);
        this.position.x += velocity.x * moveDirection * this.animationSpeed;
    }

    /**
     * The target is cleared first, so it stays zero unless left or right is held. computeVelocity
     * then takes its zero branch.
     */
    public final void updateInputMovement() {
        stopSpeed();
        updateDirection();
        applyVelocity();
    }

    public static void clearStaticConfig() {

    }

    /**
     * Blocks this player's input and reports the level as complete.
     */
    @Override
    public void releaseControls() {
        ControllerManager.blockInput(this.playerIndex);
        ViewGameplay.getInstance().onLevelComplete();
    }

    public final void onMoveStart() {

    }

    public final void onMoveState() {

    }

    public final void onDieState() {

    }

    public final void onStandState() {

    }

    public final void onShootState() {

    }

    public final void onHurtState() {

    }

    public final void onDestructingState() {

    }

    /**
     * Writes the shared statics and also Player.hurtBlinkTime, so loading one tank changes these
     * values for every tank.
     */
    public final void loadStats() {
        runSpeedTank = getConfigFloat("runSpeedTank");
        maxHPTank = getConfigFloat("maxHPTank");
        maxAmmoTank = getConfigFloat("maxAmmoTank");
        machineGunLerpSpeed = getConfigFloat("machineGunLerpSpeed");
        maxTimeToGetOut = getConfigFloat("maxTimeToGetOut");
        maxTimeToTint = getConfigFloat("maxTimeToTint");
        originalVelXLerpSpeed = getConfigFloat("originalVelXLerpSpeed");
        machineGunDamage = getConfigFloat("machineGunDamage");
        missileDamage = getConfigFloat("missileDamage");
        Player.hurtBlinkTime = getConfigFloat("hurtBlinkTime");
        machineGunOffset = getConfigFloat("machineGunOffset");
        // Impact effect for bouncy-ball shots; fireDefaultShot attaches it only for the duration
        // of its spawn.
        impactVfxData = VFXData.createAdditiveSpine(getConfigString("bouncyBallImpactVFX"));

        impactVfxData = VFXData.createAdditiveSpine(getConfigString("bouncyBallImpactVFX"));
    }

    /**
     * rideEffect is only flagged for removal, and the field keeps its reference.
     */
    public void stopEffect() {
        if (rideEffect != null)
            rideEffect.setRemove(true);
    }

    /**
     * Held directions map to a target angle: up alone gives 90, down alone 270, and left or right
     * give 0 or 180 depending on spawnDirection. Right gives 180 when spawnDirection is 1 and 0
     * otherwise, and event 100 turns both into a shot toward positive x. Diagonals come from the
     * inherited getAngle helpers. The value -999 means no direction is held, so the turret keeps
     * its angle.
     */
    public final void updateTurnAngle() {
        float targetAngle = -999;

        if (upPressed && !rightPressed && !leftPressed) {
            targetAngle = 90.0f;
        }

        if (downPressed && !rightPressed && !leftPressed) {
            targetAngle = 270.0f;
        }

        if (spawnDirection == 1) {
            if (rightPressed) {
                if (upPressed) {
                    targetAngle = getAngleUpRight();
                } else {
                    targetAngle = 180;
                    if (downPressed) {
                        targetAngle = getAngleDownRight();
                    }
                }
            } else if (leftPressed) {
                if (upPressed) {
                    targetAngle = getAngleUpLeft();
                } else {
                    targetAngle = 0;
                    if (downPressed) {
                        targetAngle = getAngleDownLeft();
                    }
                }
            }
        } else {
            if (rightPressed) {
                if (upPressed) {
                    targetAngle = getAngleUpLeft();
                } else {
                    targetAngle = 0;
                    if (downPressed) {
                        targetAngle = getAngleDownLeft();
                    }
                }
            } else if (leftPressed) {
                if (upPressed) {
                    targetAngle = getAngleUpRight();
                } else {
                    targetAngle = 180;
                    if (downPressed) {
                        targetAngle = getAngleDownRight();
                    }
                }
            }
        }

        // Rotate the turret towards the target angle, snapping once within one step
        if (targetAngle != -999) {
            // At 174 with a target of 180 and a speed of 4, one step gives 178. The 2 degrees left
            // are not more than 4, so it snaps to 180 in the same call.
            float turnStep = Utility.sign(Utility.angleDifference(turretAngle, targetAngle)) * machineGunLerpSpeed;
            turretAngle = Utility.addAngles(turretAngle, turnStep);
            {
                if (!(Math.abs(Utility.angleDifference(turretAngle, targetAngle)) > Math.abs(turnStep)))
                    turretAngle = targetAngle;
            }
        }
    }

    /**
     * Right is checked last, so holding both directions moves right. When neither is held,
     * moveDirection keeps its previous value.
     */
    public void updateDirection() {
        if (leftPressed) {
            moveDirection = -1;
            computeSpeed();
        }

        if (rightPressed) {
            moveDirection = 1;
            computeSpeed();
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void syncCrosshair() {
        this.cachedPosition.x = position.x;
        this.cachedPosition.y = position.y;
    }

    /**
     * computeSlopeAngle samples the ground a quarter of the box width ahead and behind, starting
     * from position.y plus a tenth of the box height. If either side has no ground it falls back
     * to the current positionZ. The result is negated when spawnDirection is 1, the case in which
     * the skeletons are flipped.
     */
    public void updateRotation() {
        float halfW = collision.getWidth() * 0.25f;

        float angle = computeSlopeAngle(
            position.x + halfW,
            position.x - halfW,
            position.y + collision.getHeight() * 0.1f,
            positionZ
        );

        positionZ = (spawnDirection == 1) ? -angle : angle;
        fireBone.setRotation(turretAngle);
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public boolean isCollidable() {
        return true;
    }

    /**
     * Speed scales with the cosine of slopeAngle: at slope 0 the full runSpeedTank applies, and at
     * 60 degrees half of it. A blocked tank gets zero.
     */
    public void computeSpeed() {

        targetVelocity = runSpeedTank * Utility.cosDegrees(slopeAngle);

        if (movementBlocked) {
            targetVelocity = 0.0f;
        }
    }

    public void stopSpeed() {
        targetVelocity = 0;
    }

    /**
     * checkGround probes this far past position.y, in the downward direction.
     */
    @Override
    public float getGroundDistance() {
        return collisionHeight / 2;
    }

    @Override
    public boolean canTakeDamage() {
        return true;
    }

    @Override
    public void onEquip(Gun gun) {

    }

    /**
     * Damage is ignored in both of these modes.
     */
    @Override
    public boolean isDeadMode() {
        return this.mode == Mode.DIE || this.mode == Mode.DESTRUCTING;
    }

    /**
     * Main shot for type 21. Damage is missileDamage times the boost multiplier while boosted, and
     * the same value becomes the shot's hp; with missileDamage 10 and a multiplier of 2, both are
     * 20. The impact effect is set only for this spawn and then cleared, so the shared shotData
     * does not carry it into other shots.
     */
    public void fireDefaultShot() {
        this.shotData.damage = missileDamage * (this.damageBoostActive ? Player.damageBoostMultiplier : 1.0f);
        this.shotData.hp = this.shotData.damage;

        this.shotData.configureMotion(
                this.muzzleBone.getWorldX(), this.muzzleBone.getWorldY(),
                spawnDirection, 1.0f, this.getScaleX(), this.getScaleY(),
                0.0f, this.shotData.damage, false, this.sortKey + 1.0f);
        this.shotData.hitVfx = impactVfxData;
        BouncyBallBullet.spawn(this.shotData);
        this.shotData.hitVfx = null;
    }

    /**
     * Main shot for types 22 and 85. It aims at a point 600 units ahead along spawnDirection at
     * the tank's own height, with speed 0.3.
     */
    public void fireShot() {
        this.shotData.damage = missileDamage * (this.damageBoostActive ? Player.damageBoostMultiplier : 1.0f);
        this.shotData.hp = this.shotData.damage;
        this.shotData.configureMotion(
                this.muzzleBone.getWorldX(), this.muzzleBone.getWorldY(),
                0, 0, this.getScaleX(), this.getScaleY(),
                0.0f, this.shotData.damage, false, this.sortKey + 1.0f);
        this.shotData.targetX = this.position.x + spawnDirection * 600;
        this.shotData.targetY = this.position.y;
        this.shotData.speed = 2f;
        this.shotData.speed = 0.3f;
        PlayerCustomBullet.create(this.shotData);
    }

    /**
     * Input reading, the exit hint and the death-zone handover all use this to decide whether
     * someone is aboard.
     */
    @Override
    public boolean isLocked(){
        return isRiding;
    }

    /**
     * The gun skeleton loops its shoot animation while the SHOOT action is held. The main weapon
     * is separate and is triggered by jump.
     */
    public final void updateGunAnim() {
        if (shootPressed) {
            gunAnimation.play(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else {
            gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
        }
    }

    @Override
    public void checkCollisionWith() {

    }

    @Override
    public boolean isCollidingWith(GameObject obj) {
        int otherTypeId = obj.typeId;

        // 9992: switch, 100: player
        if (otherTypeId == 9992) {
            onSwitchCollision(obj);
        } else if (otherTypeId == Player.ID && mode == Mode.READY_FOR_ENTER) {
            Player player = (Player) obj;
            // Boarding needs a collidable player who is not already riding and no destruct
            // countdown in progress. Here the player only gets rideVehicle set.
            if (player.isCollidable() && !isGetOutTimerRunning() && !player.isLocked()) {
                player.rideVehicle = this;
                ControllerManager.onKeyUp();
            }
        } else {
            handleDefaultCollision(obj);
        }

        // Always returns false; this method reacts to contacts rather than reporting them.
        return false;
    }

    /**
     * Main shot for type 19. It flies horizontally at angle 180 when spawnDirection is 1 and 0
     * otherwise, with an impact effect picked by Bullet.selectImpactVfx.
     */
    public void fireMissile() {
        final float angle = spawnDirection == 1 ? 180.0f : 0.0f;
        this.shotData.damage = missileDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1.0f);
        this.shotData.hp = this.shotData.damage;
        this.shotData.hitVfx = Bullet.selectImpactVfx();

        this.shotData.configureMotion(
                muzzleBone.getWorldX(), muzzleBone.getWorldY(),
                spawnDirection, 0.0f,
                this.getScaleX(), this.getScaleY(), angle,
                this.shotData.damage, false, this.sortKey + 1.0f);

        PlayerCustomBullet.create(this.shotData);
    }

    /**
     * Finished-animation ids advance the mode. Shoot repeats while jump is held and otherwise
     * returns to STAND. Enter goes to STAND, or first through the exit-end animation if
     * spawnDirection no longer matches startDirection. Exit goes to READY_FOR_ENTER while health
     * remains; otherwise it stops the countdown and dies. Hurt returns to STAND.
     */
    @Override
    public void handleIntEvent(int eventType) {
        if (eventType == shootAnimId) {
            if (this.jumpPressed) {
                animation.play(shootAnimId, true, 1);
            } else {
                setMode(Mode.STAND);
            }
        }

        else if (eventType == dieAnimId) {
            // The end of the die animation runs DIE's exit handler directly instead of switching
            // mode, so the tank stays in DIE.
            onModeExit(Mode.DIE);
            setUpdateEnabled(true);
        }

        else if (eventType == enterAnimId) {
            if (this.spawnDirection != this.startDirection) {
                animation.play(exitEndAnimId, true, 1);
            } else {
                setMode(Mode.STAND);
            }
        }

        else if(eventType == exitEndAnimId){
            setMode(Mode.STAND);
        }

        else if (eventType == exitAnimId) {
            if (this.currentHP > 0) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                this.deathTimer.stop();
                setMode(Mode.DIE);
            }
        }

        else if (eventType == hurtAnimId) {
            setMode(Mode.STAND);
        }
    }

    /**
     * Picks the main weapon by type; a type other than 19, 21, 22 and 85 fires nothing.
     */
    public final void fireByFrame() {
        switch (this.typeId) {
            case 19:
                fireMissile();
                break;
            case 21:
                fireDefaultShot();
                break;
            case 22:
            case 85:
                fireShot();
                break;
        }
    }

    /**
     * Exit handlers. Only DESTRUCTING, READY_FOR_ENTER, PLAYER_ENTER and PLAYER_EXIT call methods
     * with bodies; the other on*State methods are empty.
     */
    public void onModeExit(Mode mode) {
        switch (mode) {
            case MOVE:
                onMoveState();
                break;
            case STAND:
                onStandState();
                break;
            case SHOOT:
                onShootState();
                break;
            case DIE:
                onDieState();
                break;
            case DESTRUCTING:
                stopEffectOnDestruct();
                break;
            case READY_FOR_ENTER:
                stopEffectOnReady();
                break;
            case HURT:
                onHurtState();
                break;
            case PLAYER_ENTER:
                onEnterState();
                break;
            case PLAYER_EXIT:
                onExitState();
                break;
        }
    }

    /**
     * Both branches give spawnDirection == 1, which matches the gun skeleton's flip.
     */
    public boolean isFacingRight() {
        return typeId == 85 ? spawnDirection == 1 : spawnDirection == 1;
    }

    /**
     * Draws the body, then the gun once boarding has finished. The tint is applied to both
     * skeletons after drawing, so a new tint first shows on the next draw.
     */
    @Override
    public void renderSelf(PolygonSpriteBatch graphics, Point cameraOffset) {
        if (!hidden) {
            SpineSkeleton.drawAt(graphics, animation.skeleton.skeleton, cameraOffset);
            if (gunVisible) {
                SpineSkeleton.drawAt(graphics, gunAnimation.skeleton.skeleton, cameraOffset);
            }
            if (tintColor != null)
                animation.skeleton.skeleton.setColor(tintColor);
            if (tintColor != null)
                gunAnimation.skeleton.skeleton.setColor(tintColor);
        }
    }

    @Override
    public void deallocate() {

    }

    /**
     * Only type 85 uses this custom ground snap. All other tanks use the inherited one.
     */
    @Override
    public void snapToGround() {
        if (this.typeId != 85) {
            super.snapToGround();
            return;
        }

        float px = this.position.x;
        // The probe sits 60 percent of the way from position.y toward the box's min-y edge,
        // shifted by this frame's velocity.y.
        float py = this.position.y - this.getFootOffset() * 0.6f + velocity.y;
        // halfW is 0.37 of half the width, which is 18.5 percent of the full width.
        float halfW = collision.getWidth() / 2.0f * 0.37f;

        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyAt(px, py);

        // On surface type 2 the leading edge is probed, with a solid-only probe at the trailing
        // edge as the fallback.
        if (this.surfaceType == 2) {
            poly = PolygonMap.getInstance().getCollisionPolyAt(moveDirection * halfW + px, py);
            if (poly == null) {
                poly = PolygonMap.getInstance().getCollisionPolyMasked(px - moveDirection * halfW, py, CollisionPoly.solidMask);
            }
        }

        // Any of these flags means no snap. Of those polygons, only death and
        // hurt-without-collision ones still act, and shock picks damage state 2 over 1.
        if (poly == null || poly.ignoreTopAndSideCollision || poly.bossCollider || poly.ignoreRides || poly.ignorePlayer
                || poly.deathCollider || poly.hurtNoCollision || poly.ignoreTopCollision) {
            if (poly != null && poly.deathCollider) {
                handleDeath(null, poly.shock ? 2 : 1, false, true);
            } else if (poly != null && poly.hurtNoCollision) {
                int damageState = poly.shock ? 2 : 1;
                onDamaged(null, poly.damage, damageState);
            }
        } else {
            // Places the feet on the polygon extent nearest the probe. Vertical speed is kept on
            // surface type 2.
            float ground = Utility.nearestValue(poly.getYExtent(poly.lastCheckX), py);
            this.position.y = ground + this.getFootOffset();
            if (this.surfaceType != 2) {
                velocity.y = 0.0f;
            }
            if (poly.hurtCollider) {
                int damageState = poly.shock ? 2 : 1;
                onDamaged(null, poly.damage, damageState);
            }
        }
    }

    /**
     * Debug values and the collision outline are emitted every frame; the muzzle and position
     * markers only in debug mode.
     */
    @Override
    public void renderForeground(PolygonSpriteBatch graphics, Point cameraOffset) {
        DebugScreenDisplay.addValue("anim", PlatformService.getStringForHash(this.animation.currentAnimationId));
        DebugScreenDisplay.addValue("collH", this.collision.getHeight());
        DebugScreenDisplay.addValue("mode", this.mode);
        DebugScreenDisplay.addValue("pos: ", this.position);
        this.collision.draw(graphics, cameraOffset);

        if (Debug.debugMode) {
            Bitmap.drawMarker(graphics, this.muzzleBone.getWorldX(), this.muzzleBone.getWorldY(), cameraOffset, ColorRGBA.yellow);
            Bitmap.drawMarker(graphics, this.position.x, this.position.y, cameraOffset, ColorRGBA.red);
        }
    }

    /**
     * Landing counts only while velocity.y is positive, that is, moving down. Moving up or finding
     * no solid polygon leaves the tank airborne. Death and hurt polygons act and return before any
     * landing. After a landing, velocity.y is set to 5 so that the next frame's probe, which adds
     * velocity.y, still reaches the ground.
     */
    @Override
    public void checkGround() {
        this.updateFootState();

        // The foot state is updated even when collision checks are skipped.
        if (skipCollisionCheck) {
            return;
        }

        float px = this.position.x;
        float py = this.position.y + groundDistance + velocity.y;
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyMasked(px, py, CollisionPoly.solidMask);

        if (poly == null || velocity.y <= 0.0f) {
            onGround = false;
            return;
        }

        if (poly.deathCollider) {
            handleDeath(null, 1, false, true);
            return;
        }

        if (poly.hurtCollider || poly.hurtNoCollision) {
            onDamaged(null, poly.damage, 1);
            return;
        }

        onGroundCollision(poly, py);
        resetHitBlinkFlags();
        velocity.y = 5.0f;
        onGround = true;
    }

    /**
     * The map's value wins over the CSV. The CSV lookup is evaluated on every call, so attributes
     * must be non-null even when the map has the key.
     */
    public final String getConfigString(String key) {
        return mapInfo.attributes.getOrDefault(key, attributes.attributes.get(key));
    }

    /**
     * Fatal damage arrives here through handleDeath. Health is zeroed, input unblocked, the leave
     * effect spawned at the playerIn bone, the tint flashed and the countdown started. The rider
     * can still leave during the countdown; when it runs out, updateTimers switches to DIE.
     */
    public final void startDestructing() {
        currentHP = 0;
        ControllerManager.unblockInput(this.playerIndex);

        rideEffect = VFX.spawn(
                VFX.animOut,
                playerInBone.getWorldX(),
                playerInBone.getWorldY(),
                true, -1, 0.0f, 2.0f, false,
                1.0f, 1.0f, 1.0f, 1.0f,
                playerInBone, this, false, false);

        if (this.tintColor != null) {
            this.tintColor.set(Enemy.hitFlashColor);
        }
        this.hitBlinkTimer.start();

        sfxHandle = SoundManager.playSound(365, true);
        deathTimer.start();

        if (this.tutorialPanel != null) {
            this.tutorialPanel.tryActivateOnPlayer();
        }
    }

    public final void onDieAnim() {

    }

    public final void updateTurn() {
        updateTurnAngle();
    }

    /**
     * Same lookup as getConfigString, parsed as a float. A key missing from both sources passes
     * null to Float.parseFloat, which throws.
     */
    public final float getConfigFloat(String key) {
        return Float.parseFloat(mapInfo.attributes.getOrDefault(key, attributes.attributes.get(key)));
    }

    /**
     * Per-mode frame work. STAND, MOVE and SHOOT aim and animate, HURT only turns the turret, and
     * PLAYER_ENTER runs an extra animation update. The other modes call empty methods.
     */
    public void updateState() {
        switch (this.mode) {
            case MOVE:
                updateMove();
                break;
            case STAND:
                updateStand();
                break;
            case DIE:
                onDieAnim();
                break;
            case SHOOT:
                updateShoot();
                break;
            case DESTRUCTING:
                this.onDestructingState();
                break;
            case HURT:
                updateTurn();
                break;
            case PLAYER_ENTER:
                updateEnter();
                break;
            case PLAYER_EXIT:
                onExitAnim();
                break;
            case READY_FOR_ENTER:
                onReadyAnim();
                break;
        }
    }

    @Override
    public boolean canRide() {
        return false;
    }

    /**
     * loadTankAnimation must run first, because the body skeleton and the gun bone name come from
     * it. The body and gun bones the rest of the class relies on are looked up afterwards.
     */
    @Override
    public void parseMapInfo(EntityMapInfo mapInfo) {
        this.loadTankAnimation();
        BitmapCacher.loadMachineGunPlayer();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
        gunBone = animation.skeleton.skeleton.findBone(gunBoneName);
        barrelBone = gunAnimation.skeleton.skeleton.findBone("bone4");
        fireBone = gunAnimation.skeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.skeleton.skeleton.findBone("playerIn");
        rootBone = animation.skeleton.skeleton.getRootBone();
        gunRootBone = gunAnimation.skeleton.skeleton.getRootBone();
        setupAnimBlends();

    }

    /**
     * Plays the forward animation when moving toward spawnDirection and the backward one
     * otherwise. SHOOT takes priority over STAND, and STAND follows once velocity.x is exactly
     * zero.
     */
    public final void updateMove() {
        updateInputMovement();

        if (this.moveDirection == this.spawnDirection) {
            this.animation.play(moveAnimId, false, -1);
        } else {
            this.animation.play(moveBackAnimId, false, -1);
        }
        updateTurnAngle();
        updateGunAnim();

        if (this.jumpPressed && !downPressed && ammo != 0.0f) {
            setMode(Mode.SHOOT);
        } else if (velocity.x == 0.0f) {
            setMode(Mode.STAND);
        }
    }

    public final void onExitAnim() {

    }

    /**
     * Adds a second body animation update per frame while boarding, on top of the one in
     * updateMovement.
     */
    public final void updateEnter() {
        animation.update();
    }

    /**
     * Only destroyed entities trigger anything: their parent receives event 12 with this tank.
     */
    @Override
    public void onEntityCollide(Entity otherEntity) {
        if (otherEntity != null && otherEntity.destroyed)
            otherEntity.parent.onChildEvent(12, (Entity) this);
    }

    /**
     * The blink timer, the countdown and the inherited timers all advance by animationSpeed each
     * frame.
     */
    @Override
    public void updateTimers() {
        if (this.hitBlinkTimer.advance(this.animationSpeed)) {
            if (this.tintColor.equals(Color.RED)) {
                this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
            } else {
                this.tintColor.set(Enemy.hitFlashColor);
            }
        }

        // The end of the countdown forces DIE.
        if (this.deathTimer.advance(this.animationSpeed)) {
            setMode(Mode.DIE);
        }

        // Blink faster shortly after the destruct countdown started
        if (this.deathTimer.getElapsedFrames() == 2 * 60) {
            this.hitBlinkTimer = new Timer(0.13f);
            this.hitBlinkTimer.start();
        }

        updateHitTimer();
        updateDeathFlash();
        updateBlink();
        updateVisibility();
    }

    public final void onReadyAnim() {

    }

    /**
     * SHOOT only aims and animates the gun. Leaving SHOOT happens when the shoot animation ends,
     * in handleIntEvent.
     */
    public final void updateShoot() {
        updateTurnAngle();
        updateGunAnim();
    }

    /**
     * Wall check ahead. targetX is the hitbox's leading edge plus this frame's speed, and r is the
     * box's vertical middle shifted by velocity.y. A solid polygon there counts as a wall unless
     * it ignores sides, players or rides. Returns false only when the leading edge had passed the
     * wall and was pushed back onto it. Death and hurt-without-collision walls apply their effect
     * and return true.
     */
    public boolean moveHorizontal(float direction) {
        float width = getHitBoxWidth();
        float halfH = (collision.spineAABB.getCollision(hitBoxIndex).getMaxY() - collision.spineAABB.getCollision(hitBoxIndex).getMinY()) / 2.0f;
        float bottomY = collision.spineAABB.getCollision(hitBoxIndex).getMinY();

        float sX = position.x;
        // halfWidthOffset carries the sign of direction, so one formula covers both sides; for
        // width 40 and direction -1 it is -20.
        float halfWidthOffset = width / 2.0f * direction;
        float targetX = sX + halfWidthOffset + velocity.x * direction;

        float r = bottomY + halfH + velocity.y;
        float sY = position.y;
        float probeOffset = halfH * 0.55f;

        float lowerY = r - probeOffset;
        Utility.rotatedX(sX, sY, targetX, lowerY, polyAngle * direction);
        Utility.rotatedY(position.x, position.y, targetX, lowerY, polyAngle * direction);

        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyMasked(targetX, r, CollisionPoly.solidMask);

        float upperY = probeOffset + r;
        Utility.rotatedX(position.x, position.y, targetX, upperY, polyAngle * direction);
        Utility.rotatedY(position.x, position.y, targetX, upperY, polyAngle * direction);

        if (poly == null) {
            poly = PolygonMap.getInstance().getCollisionPolyMasked(targetX, r, CollisionPoly.solidMask);
        }

        if (poly != null && !poly.ignoreTopAndSideCollision && !poly.ignorePlayer && !poly.ignoreRides) {
            if (poly.deathCollider) {
                handleDeath(null, poly.shock ? 2 : 1, false, true);
                return true;
            }
            if (poly.hurtNoCollision) {
                int damageState = poly.shock ? 2 : 1;
                onDamaged(null, poly.damage, damageState);
                return true;
            }
            // wallX is the polygon's x extent nearest the tank's centre, taken at the height last
            // checked.
            float wallX = Utility.nearestValue(poly.getXExtent(poly.lastCheckY), position.x);
            // Multiplying both sides by direction flips the comparison for leftward moves. With
            // direction -1, the edge is past the wall when its x is smaller.
            if ((position.x + halfWidthOffset) * direction > direction * wallX) {
                position.x = wallX - halfWidthOffset;
                if (poly.hurtCollider) {
                    int damageState = poly.shock ? 2 : 1;
                    onDamaged(null, poly.damage, damageState);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * SHOOT wins over MOVE. Firing needs jump without down, because down with jump means leaving
     * the tank.
     */
    public final void updateStand() {
        updateTurnAngle();
        updateGunAnim();
        if (this.jumpPressed && !downPressed && ammo != 0.0f) {
            setMode(Mode.SHOOT);
        } else if (rightPressed || leftPressed) {
            setMode(Mode.MOVE);
        }
    }

    /**
     * Eases velocity.x toward the target by lerpSpeed. A zero target goes through
     * Utility.applyDeadZone instead, which is the path that brings the tank to rest.
     */
    public float computeVelocity(float targetVel) {
        return targetVel == 0 ? Utility.applyDeadZone(velocity.x, lerpSpeed) : Utility.lerp(velocity.x, targetVel, lerpSpeed);
    }

    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    /**
     * Places the gun skeleton at the body's gun bone with the body's tilt, so the turret follows
     * the hull.
     */
    public final void updateGunPos() {
        float x = gunBone.getWorldX();
        float y = gunBone.getWorldY();

        gunAnimation.applyTransform(x, y, positionZ);

    }

    /**
     * Releases the owned timers, the gun animation and the CSV attributes, drops bone references,
     * then lets the base class finish. disposing is reset afterwards, so it only guards calls
     * nested inside this one.
     */
    @Override
    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (attributes != null) {
            attributes.deallocate();
        }
        attributes = null;
        mode = null;
        muzzleBone = null;
        if (gunAnimation != null) {
            gunAnimation.deallocate();
        }
        gunAnimation = null;
        gunBone = null;
        barrelBone = null;
        fireBone = null;
        if (hitBlinkTimer != null) {
            hitBlinkTimer.deallocate();
        }
        hitBlinkTimer = null;
        if (deathTimer != null) {
            deathTimer.deallocate();
        }
        deathTimer = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void updateCameraTarget() {
        // Takes over the camera only from the on-foot player, type 100, and only while ridden.
        if (isRiding && CameraController.getTargetEntity().typeId == Player.ID)
            CameraController.setTargetEntity(this);
    }

    /**
     * Down alone shows the exit hint, and down with jump starts PLAYER_EXIT. Neither applies while
     * boarding, leaving or waiting to be boarded. The hint is hidden again while the tank is
     * ridden and not dead.
     */
    public final void updateExit() {
        if (downPressed && !isEntering()) {
            if (this.jumpPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                ControllerManager.showExitHint();
            }
        } else if (isLocked() && !isDeadMode()) {
            ControllerManager.hideExitHint();
        }
    }

    /**
     * Plays the hurt animation once. Its end in handleIntEvent returns to STAND, and damage is
     * ignored until then.
     */
    public final void onHurtStart() {
        animation.play(hurtAnimId, false, 1);
        clearHitFlags();
        resetHitBlink();
    }

    /**
     * Resets the tint and stops blinking so the die animation shows in normal colours; the gun
     * returns to idle.
     */
    public final void onDieStart() {
        currentHP = 0;
        this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
        this.hitBlinkTimer.stop();
        gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
        animation.play(dieAnimId, false, 1);
    }

    /**
     * Marks the tank as ridden, removes the boarding effect and aims the turret straight ahead.
     */
    public final void onEnterStart() {
        ControllerManager.setKeyboardState();
        this.isRiding = true;
        stopEffect();
        animation.play(enterAnimId, false, 1);
        turretAngle = 180;
    }

    /**
     * When the exit animation ends, handleIntEvent chooses between READY_FOR_ENTER and DIE.
     */
    public final void onExitStart() {
        animation.play(exitAnimId, false, 1);
        gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    /**
     * Distance from position.y to the box's min-y edge.
     */
    @Override
    public float getFootOffset() {
        float top = collision.getMinY();
        return position.y - top;
    }

    /**
     * The boarding effect is skipped during the destruct countdown, when boarding is refused
     * anyway.
     */
    public final void onReadyStart() {
        if (!isGetOutTimerRunning()) {
            rideEffect = VFX.spawn(
                    VFX.animIn,
                    playerInBone.getWorldX(),
                    playerInBone.getWorldY(),
                    true, -1, 0.0f, 2.0f, false,
                    1.0f, 1.0f, 1.0f, 1.0f,
                    playerInBone, this, false, false);
        }
        animation.play(readyAnimId, false, -1);
    }

    public final void onShootStart() {
        animation.play(shootAnimId, false, 1);
    }

    public final void onStandStart() {
        animation.play(standAnimId, false, -1);
    }

    /**
     * After a handover, the tank's collision moves to the rideableVehicle layer.
     */
    @Override
    public void onTransfer(PlayerManager.TransferInfo info) {
        this.collision.setLayer("rideableVehicle");
    }

    /**
     * Passes event 603 to the switch. isCollidable always returns true here, so the guard does not
     * stop it.
     */
    @Override
    public void onSwitchCollision(GameObject obj) {
        if (!isCollidable())
            return;
        Switch_v2 aSwitch = (Switch_v2)obj;
        aSwitch.onChildEvent(603, this);
    }

    @Override
    public void onGroundCollision(CollisionPoly poly, float globalY) {
        polyAngle = 0;

        // Slope height and angle from the polygon face under the tank
        float[] intersections = poly.verticalIntersections(poly.lastCheckX);
        // intersections holds pairs of height and face angle. The nearest even index to globalY
        // gives a height, and the next entry holds its angle.
        int index = Utility.nearestEvenIndex(intersections, globalY);
        float slopeY = intersections[index];
        polyAngle = intersections[index + 1];

        // Wraps by 360 so the angle stays within 180 of the current tilt. A face of 350 with
        // positionZ 0 becomes -10 here, then 10 after the negation below.
        if (Math.abs(positionZ - polyAngle) > 180) {
            polyAngle -= 360.0f;
        }

        polyAngle = -polyAngle;

        // A face of exactly 90 counts as flat; any other angle is mirrored by moveDirection.
        if (polyAngle == 90) {
            polyAngle = 0.0f;
        } else {
            polyAngle = moveDirection * polyAngle;
        }

        if (Math.abs(positionZ - polyAngle) > 180) {
            polyAngle -= 360.0f;
        }
        // The tilt is blended toward the face angle with factor 0.4 on each landing frame rather
        // than set outright.
        positionZ = Utility.lerp(positionZ, polyAngle, 0.4f);

        // Too steep to stand on
        if (Math.abs(polyAngle) > 70.0f) {
            onGround = false;
            return;
        }

        // Registers this tank on the polygon and places it groundDistance above the slope height.
        poly.overlappingPlayers.add(this);
        this.groundPoly = poly;

        position.y = slopeY - groundDistance;
        this.slopeAngle = polyAngle;
    }

    /**
     * SHOOT only drives the gun animation flag; every other action goes to the base player.
     */
    @Override
    public void onActionPressed(AG2Action action) {
        switch (action) {
            case SHOOT:
                this.shootPressed = true;
                break;
            default:
                super.onActionPressed(action);
                break;
        }
    }

    /**
     * Releasing SHOOT switches the gun back to idle on the next updateGunAnim.
     */
    @Override
    public void onActionReleased(AG2Action action) {
        switch (action) {
            case SHOOT:
                this.shootPressed = false;
                break;
            default:
                super.onActionReleased(action);
                break;
        }
    }

    /**
     * While ridden the tank always counts as visible. Otherwise its bounds must strictly overlap
     * the camera rectangle.
     */
    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        return isLocked() || (boundLeft < cameraRect.right && boundRight > cameraRect.left && boundTop < cameraRect.bottom && boundBottom > cameraRect.top);
    }

    /**
     * The argument is ignored; the tank always runs at Player.timeScale.
     */
    @Override
    public void setAnimationSpeed(float speed) {
        super.setAnimationSpeed(Player.timeScale);
    }

    @Override
    public float getHitBoxWidth() {
        return this.collision.getWidth();
    }

    /**
     * A blocked path or a pending needsGunReset resets the gun timer, and the flag is consumed
     * every frame.
     */
    public void updateMovementAndFall() {
        this.pathClear = moveHorizontal(this.moveDirection);
        if (!this.pathClear || this.needsGunReset) {
            resetGunTimer();
        }
        this.needsGunReset = false;
    }

    @Override
    public void handleAnimationEventData(int eventCode, float floatParam, String strParam) {
        // 15: turn around, 100: machine gun shot, 10: main weapon shot, 60/65/70: destruction stages
        if (eventCode == 15) {
            this.spawnDirection = -this.spawnDirection;
        }

        else if (eventCode == 100) {
            // The bullet direction comes from the turret angle, mirrored by facing. Its origin is
            // gunBoneDistance from gunBone, shifted by gunOffsetAngle.
            float dirX = -Utility.cosDegrees(turretAngle) * spawnDirection;
            float dirY = -Utility.sinDegrees(turretAngle);

            float muzzleX = gunBone.getWorldX() - gunBoneDistance * Utility.cosDegrees(gunOffsetAngle + turretAngle);
            float muzzleY = gunBone.getWorldY() - gunBoneDistance * Utility.sinDegrees(gunOffsetAngle + turretAngle);

            // Alternate between the two barrels
            gunOffsetAngle = -gunOffsetAngle;

            // With turretAngle 180 and spawnDirection 1, dirX is 1, dirY is 0 and spreadAngle is
            // 0, giving a straight shot forward.
            float spreadAngle = spawnDirection == 1 ? 180 - turretAngle : turretAngle;
            float damageMultiplier = this.damageBoostActive ? Player.damageBoostMultiplier : 1.0f;

            this.bulletData.configureMotion(
                muzzleX, muzzleY,
                dirX, dirY, 1.0f, 1.0f, spreadAngle,
                machineGunDamage * damageMultiplier, false, sortKey + 1.0f);

            PlayerTankMachineGunBullet.spawn(this.bulletData);
            // Each shot is counted for accuracy under this tank's type.
            ScoreManager.accuracy.recordShot(this.typeId, null);
        }

        else if (eventCode == 10) {
            this.fireByFrame();
            ScoreManager.accuracy.recordShot(this.typeId, null);

        } else if (this.currentHP <= 0.0f) {
            // The destruction stages act only once health is zero. Each one stops the destruct
            // sound by its stored handle.
            if (eventCode == 60) {
                SoundManager.stopSound(365, this.sfxHandle);
                dieExplosions.clearEffects();
            }
            // Stage 65 fills the transfer record and hands control over, but only if the tank is
            // still ridden.
            if (eventCode == 65) {
                SoundManager.stopSound(365, this.sfxHandle);
                if (isLocked()) {
                    ControllerManager.setKeyboardState();
                    ControllerManager.onKeyDown();
                    PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.currentTransfer();

                    transferInfo.sourceEntity = this;
                    transferInfo.sourceIndex = entityId;
                    transferInfo.hasExtra = false;
                    transferInfo.hasSpecial = false;

                    ViewGameplay.playerManager.setTransferPlayer(this);
                    HUDManager.pauseHud();
                }
            }
            // Stage 70 restarts the explosion particles and hides the gun.
            if (eventCode == 70) {
                SoundManager.stopSound(365, this.sfxHandle);
                dieExplosions.reset();
                dieExplosions.spawnParticles();
                gunVisible = false;
            }
        }
    }

    public float computeSlopeAngle(float frontX, float backX, float y, float defaultAngle) {
        CollisionPoly backGround = null;
        float checkY = y;
        CollisionPoly frontGround = null;

        // Probe downwards for ground under both ends, giving up after 200 units
        while (frontGround == null) {
            checkY += 50.0f;
            frontGround = PolygonMap.getInstance().getCollisionPolyAt(frontX, checkY);
            // The check follows the lookup, so hits are accepted only at 50, 100, 150 and 200
            // below y. Reaching the probe at 250 always returns defaultAngle.
            if (checkY - y > 200.0f) return defaultAngle;
        }

        float frontHeight = Utility.nearestValue(frontGround.getYExtent(frontX), y);

        checkY = y;
        while (backGround == null) {
            checkY += 50.0f;
            backGround = PolygonMap.getInstance().getCollisionPolyAt(backX, checkY);
            if (checkY - y > 200.0f) return defaultAngle;
        }

        // step is the height difference between the front and back ground. The returned angle has
        // the opposite sign to step.
        float step = frontHeight - Utility.nearestValue(backGround.getYExtent(backX), y);

        float dX = frontX - backX;
        // dX is zero only when both samples share an x, as with a zero-width box.
        if (dX != 0.0f) {
            float angle = Utility.atan2Degrees(Math.abs(dX), Math.abs(step));
            return -(step < 0.0f ? -angle : angle);
        }
        return defaultAngle;
    }

    /**
     * The old mode's exit handler runs before the field changes and the new mode's enter handler
     * runs after. Setting the current mode again runs both.
     */
    public void setMode(Mode mode) {
        onModeExit(this.mode);
        this.mode = mode;
        onModeEnter(mode);
    }

    /**
     * Ignored while another action is active, in water, immune, hurt, dead or boarding; a
     * destroyed attacker is still sent event 12. Otherwise fatal hits go to handleDeath. Other
     * hits reduce health, send event 11 to the attacker and switch to HURT.
     */
    @Override
    public void onDamaged(Entity other, float hp, int collisionSurfaceType) {
        if (isActive || inWater || isImmune(other) || isHurt() || isDeadMode() || isEntering()) {
            if (other != null && other.destroyed) {
                other.onChildEvent(12, this);
            }
            return;
        } else {
            boolean dies = isFatalDamage(hp);
            if (dies) {
                handleDeath(other, collisionSurfaceType, false, false);
            } else {
                reduceHealth(hp);
                if (other != null)
                    other.onChildEvent(11, this);
                setMode(Mode.HURT);
            }
        }
    }

    /**
     * Nothing happens while isActive or inWater. A death zone ejects the rider, with the
     * transfer's extra and special flags set, and leaves the mode unchanged. Any other death
     * starts DESTRUCTING.
     */
    @Override
    public void handleDeath(Entity other, int collisionSurfaceType, boolean hit, boolean deathZone) {
        if (isActive || inWater)
            return;

        if (deathZone) {
            stopEffect();
            setUpdateEnabled(true);

            if (isLocked()) {
                ControllerManager.setKeyboardState();
                ControllerManager.onKeyDown();
                this.isRiding = false;
                PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.currentTransfer();

                transferInfo.sourceEntity = this;
                transferInfo.sourceIndex = entityId;
                transferInfo.hasExtra = true;
                transferInfo.hasSpecial = true;

                ViewGameplay.playerManager.setTransferPlayer(this);
                HUDManager.pauseHud();
                onStatsRefresh();
            }
            return;
        }

        setMode(Mode.DESTRUCTING);
    }

    /**
     * Enter handlers, mirroring onModeExit. MOVE's handler is empty, so movement begins in
     * updateMove.
     */
    public void onModeEnter(Mode mode) {
        switch (mode) {
            case MOVE:
                onMoveStart();
                break;
            case STAND:
                onStandStart();
                break;
            case SHOOT:
                onShootStart();
                break;
            case DIE:
                onDieStart();
                break;
            case DESTRUCTING:
                startDestructing();
                break;
            case READY_FOR_ENTER:
                onReadyStart();
                break;
            case HURT:
                onHurtStart();
                break;
            case PLAYER_ENTER:
                onEnterStart();
                break;
            case PLAYER_EXIT:
                onExitStart();
                break;
        }
    }

    @Override
    public void checkCollisionEntity() {

    }

    /**
     * The type ids handled by this class: 19, 21, 22 and 85.
     */
    public static boolean isVehicleId(int entityId) {
        return entityId == 21 ||
                entityId == 19 ||
                entityId == 85 || entityId == 22;
    }

    @Override
    public void reset() {

    }

    /**
     * Tank states. Boarding runs PLAYER_ENTER, and normal play then cycles through STAND, MOVE,
     * SHOOT and HURT. Leaving runs PLAYER_EXIT then READY_FOR_ENTER, and fatal damage runs
     * DESTRUCTING then DIE.
     */
    enum Mode {
        STAND,
        MOVE,
        DIE,
        SHOOT,
        HURT,
        PLAYER_ENTER,
        READY_FOR_ENTER,
        PLAYER_EXIT,
        DESTRUCTING
    }
}
