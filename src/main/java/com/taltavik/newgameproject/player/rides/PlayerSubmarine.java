/*
 * Drives a rideable submarine through a mode state machine (enter, swim, hurt, exit,
 * ready-for-enter, destructing, die) that changes through changeState, which runs the old mode's
 * exit hook and then the new mode's start hook. updateMovement first syncs bone scales and probes
 * the polygon map at the leading edge to set isVisible. It then runs the current mode's update and
 * reads exit input, places a separate machine-gun skeleton on the body's gun bone, and steps
 * animation, hit box and timers. Shots come from animation events: event 100 fires machine-gun
 * bullets along aimAngle, and event 10 fires the lasers or missile picked by subTypeId, all
 * through the one shared bulletData. Tuning lives in static fields read from a CSV by loadConfig,
 * and leaving or destruction hands the rider back to the player manager through a TransferInfo.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerSubmarine extends Player{
    /**
     * Tuning values are static, so every submarine shares them; each constructor call refills them
     * through loadConfig, and resetConfig zeroes them. updateTimers multiplies maxTimeToGetOut by
     * 60 to compare it with elapsed frames.
     */
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;
    public static float targetRotLerpSpeed;
    public static float machineGunLerpSpeed;
    public static float originalVelXLerpSpeed;
    /**
     * missileDamage is used by the missile and by each laser shot; machineGunDamage only by the
     * bullets of animation event 100.
     */
    public static float missileDamage;
    public static float machineGunDamage;
    /**
     * Starting angular offset of the machine-gun muzzle; it is copied into currentGunOffset, which
     * flips sign after every shot.
     */
    public static float machineGunOffset;

    public static float maxHPSubmarine;
    public static int maxAmmoSubmarine;
    public static float swimSpeedHorizontal;
    public static float swimSpeedVertical;

    /**
     * loadConfig must run before the timers, HP, ammo and damage are read from the statics, or
     * they would pick up values from an earlier load or zero. gunOffsetRadius needs gunAnimation,
     * bodyBone and gunRootBone to exist already; in this class initFromMap is what assigns them.
     */
    public PlayerSubmarine(int id, int groundDirection, BulletData bulletData){
        super(id, bulletData, null);
        enterInitialState();
        loadConfig();

        // The gray copy is overwritten at once with opaque white, the tint used while no flash
        // shows.
        colorTint = new Color(Color.GRAY);
        colorTint.set(1, 1, 1, 1);

        tintTimer = new Timer(maxTimeToTint);
        getOutTimer = new Timer(maxTimeToGetOut);

        velXLerpSpeed = originalVelXLerpSpeed;

        maxHP = currentHP = maxHPSubmarine;

        ammo = maxAmmoSubmarine;
        startDirection = groundDirection;
        damage = machineGunDamage;

        applyConfig(config);

        // Places the gun skeleton first, so the world positions of bodyBone and gunRootBone are
        // current when their distance is taken.
        gunAnimation.applyTransform(position.x, position.y, positionZ);
        gunOffsetRadius = Utility.distance(bodyBone.getWorldX(), bodyBone.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());
        currentGunOffset = machineGunOffset;

        // Ensures the laser, rounding and machine-gun pools exist before any fire method spawns
        // from them.
        Bullet.createLaserBulletPool();
        Bullet.createRoundingPool();
        Bullet.createMachineGunPool();
    }

    public Timer tintTimer;
    public float probeX;
    public float probeY;
    public Timer getOutTimer;
    /**
     * Vertical easing rate is fixed here, while the horizontal rate comes from config through
     * velXLerpSpeed.
     */
    public float velYLerpSpeed = 0.1f;
    /**
     * Lean that updateBodyRotation eases positionZ toward; updateLeanTarget sets it to -10, 0 or
     * 10.
     */
    public float targetRotation;
    public final float velXLerpSpeed;

    /**
     * Sign of vertical motion; it keeps its last value after the key is released, and only the
     * speed decays.
     */
    public float verticalDirection;

    public int ammo;
    /**
     * Facing at creation; if the enter animation ends with spawnDirection different from this,
     * enterFinishAnim plays before swimming.
     */
    public int startDirection;
    /**
     * Target speeds are magnitudes; applyMovement multiplies by horizontalDirection or
     * verticalDirection for the sign.
     */
    public float targetVelY;
    public float targetVelX;
    /**
     * Id of the looping sound started in startDestructing, kept so animation events 60, 65 and 70
     * can stop that instance.
     */
    public long destructSoundId;
    public Bone gunBone;
    public Bone bodyBone;
    /**
     * True only while disposeFields runs, so a nested call made during super.disposeFields returns
     * at once.
     */
    public boolean disposed = false;
    /**
     * Gates drawing of the gun skeleton: set by startSwim, cleared by animation event 70.
     */
    public boolean showOverlay;
    public ConfigrationAttributes config;
    public SkeletonAnimation gunAnimation;
    public Bone explosionBone;
    public Bone shootBone;
    /**
     * Machine-gun aim eased by updateAimAngle toward 0, 90, 180, 270 or a diagonal; onPlayerEnter
     * resets it to 180 and updateBodyRotation copies it onto explosionBone.
     */
    public float aimAngle;
    /**
     * Offsets for fireLasers; only initSkeleton's subtype 51 branch fills it, and 51 is also the
     * only subtype fireByType sends to fireLasers.
     */
    public int[] spreadAngles;
    public int spreadAngle;
    /**
     * Radius from bodyBone to the gun root, used to place the muzzle point of each machine-gun
     * shot.
     */
    public final float gunOffsetRadius;
    /**
     * Flips sign after each machine-gun shot, so consecutive bullets leave from alternating sides
     * of the barrel.
     */
    public float currentGunOffset;
    /**
     * Animation indices chosen per subtype in initSkeleton; handleIntEvent matches incoming
     * indices against them to change mode.
     */
    public int enterAnim;
    public int getOutAnim;
    public int exitAnim;
    public int swimAnim;
    public int dieAnim;
    public int hurtAnim;
    public Bone rideBone;
    public int enterFinishAnim;
    public String gunBoneName;
    public int readyAnim;
    /**
     * Change it only through changeState, so both hooks run; startEntering alone sets it directly.
     */
    public PlayerSubmarine.Mode mode;

    /**
     * Exit hook of PLAYER_ENTER, so it runs once entering has finished and the ride switches mode.
     */
    public final void onPlayerEnter() {
        aimAngle = 180f;
        HUDManager.onStateChanged(subTypeId);
    }

    /**
     * Exit hook of PLAYER_EXIT. Fills the manager's current TransferInfo so the rider reappears at
     * the ride bone, with hasExtra false (event 65 uses true), registers this ride as the transfer
     * source and ends the ride.
     */
    public final void onPlayerExit() {
        ControllerManager.setKeyboardState();
        ControllerManager.onDestroy();
        this.locked = false;
        Point pos = new Point(rideBone.getWorldX(),rideBone.getWorldY());
        PlayerManager.TransferInfo info = ViewGameplay.playerManager.currentTransfer();
        info.sourceEntity = this;
        info.sourceIndex = this.subTypeId;
        info.hasExtra = false;
        info.hasSpecial = false;
        info.spawnPoint = pos;
        HUDManager.pauseHud();

        ViewGameplay.playerManager.setTransferPlayer(this);
        finishRide();
    }

    /**
     * Water probing runs before the state machine, so updateSwimming and updateHurt read this
     * update's isVisible. The gun skeleton is placed before animation.update, following the gun
     * bone as the last update left it. syncPositionCache and animation.update come before
     * collision.updateFromSprite so the hit box matches the new pose, and groundDistance is read
     * last from that hit box.
     */
    @Override
    public void updateMovement() {
        // Both skeletons take the entity scale so body and gun stay the same size; skipped while
        // rootBone is null.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());

            gunRootBone.setScaleX(getScaleX());
            gunRootBone.setScaleY(getScaleY());
        }
        beginUpdate();
        updateCommon();
        updateWaterCollision();

        if (isLocked()) {
            updateLocked();
        }
        updateStateMachine();


        handleExitInput();

        updateGunBoneAnim();

        // Both skeletons flip when spawnDirection is 1, so body and gun face the same way.
        animation.skeleton.skeleton.setFlipX(spawnDirection == 1);
        this.gunAnimation.skeleton.skeleton.setFlipX(spawnDirection == 1);
        updateBodyRotation();

        syncPositionCache();

        animation.update();

        collision.updateFromSprite();
        updateTimers();
        updatePositionHistory();
        updateAttachments();
        updateDrones();

        if (dieExplosions != null) dieExplosions.update();
        groundDistance = getGroundDistance();
    }

    /**
     * Exit hook of READY_FOR_ENTER; plays the effect spawned on entry.
     */
    public final void onReadyForEnter() {
        releaseVfx();
    }

    /**
     * Sets mode directly because it is still null on the first call, and changeState's exitState
     * cannot switch on a null mode.
     */
    public final void startEntering() {
        mode = Mode.PLAYER_ENTER;
        enterState(mode);
    }

    /**
     * The die animation's end runs the DIE exit hook and enterPlay without a mode change. Get-out
     * repeats while canGetOut holds, else the swim loop resumes. Enter goes to SWIM directly when
     * facing equals startDirection, otherwise through enterFinishAnim. Hurt returns to SWIM. Exit
     * leads to READY_FOR_ENTER while HP remains, else to DIE with the countdown stopped so
     * updateTimers cannot also trigger DIE.
     */
    @Override
    public void handleIntEvent(int animIndex) {
        if (animIndex == this.dieAnim) {
            exitState(Mode.DIE);
            enterPlay();
        } else if (animIndex == getOutAnim) {
            if (canGetOut())
                animation.play(getOutAnim, true, 1);
            else
                animation.play(swimAnim, false, -1);
        } else if (animIndex == enterAnim) {
            if (spawnDirection != startDirection)
                animation.play(enterFinishAnim, true, 1);
            else {
                changeState(Mode.SWIM);
            }
        } else if (animIndex == enterFinishAnim)
            changeState(Mode.SWIM);
        else if (animIndex == hurtAnim) {
            changeState(Mode.SWIM);
        } else if (animIndex == exitAnim) {
            if (currentHP > 0) {
                changeState(Mode.READY_FOR_ENTER);
            } else {
                getOutTimer.stop();
                changeState(Mode.DIE);
            }
        }
    }

    /**
     * Subtype 51 loads the second skeleton and gets spreadAngles of -7, 0 and 7; every other
     * subTypeId loads the third. Both branches look up the same bone names, so each skeleton needs
     * shootBone and ride.
     */
    public final void initSkeleton() {
        if (subTypeId != 51) {
            BitmapCacher.loadSubmarine3();
            animation = new SkeletonAnimation(this, BitmapCacher.submarine3Skeleton);
            swimAnim = Constants.SUBMARINE_3.SWIM;
            dieAnim = Constants.SUBMARINE_3.DIE;
            hurtAnim = Constants.SUBMARINE_3.HURT;
            enterAnim = Constants.SUBMARINE_3.ENTER;
            readyAnim = Constants.SUBMARINE_3.READY;
            exitAnim = Constants.SUBMARINE_3.EXIT;
            getOutAnim = Constants.SUBMARINE_3.GET_OUT;
            enterFinishAnim = Constants.SUBMARINE_3.ENTER_FINISH;
            gunBoneName = "MGgun";
            this.shootBone = this.animation.skeleton.skeleton.findBone("shootBone");
            this.rideBone = this.animation.skeleton.skeleton.findBone("ride");
        } else {
            BitmapCacher.loadSubmarine2();
            animation = new SkeletonAnimation(this, BitmapCacher.submarine2Skeleton);
            swimAnim = Constants.SUBMARINE_2.SWIM;
            dieAnim = Constants.SUBMARINE_2.DIE;
            hurtAnim = Constants.SUBMARINE_2.HURT;
            enterAnim = Constants.SUBMARINE_2.ENTER;
            readyAnim = Constants.SUBMARINE_2.READY;
            exitAnim = Constants.SUBMARINE_2.EXIT;
            enterFinishAnim = Constants.SUBMARINE_2.ENTER_FINISH;
            getOutAnim = Constants.SUBMARINE_2.GET_OUT;
            gunBoneName = "MGgun";
            this.shootBone = this.animation.skeleton.skeleton.findBone("shootBone");
            this.rideBone = this.animation.skeleton.skeleton.findBone("ride");
            spreadAngle = 7;
            spreadAngles = new int[]{-spreadAngle, 0, spreadAngle};
        }
    }

    public final boolean isGetOutTimerRunning() {
        return getOutTimer.isRunning();
    }

    /**
     * READY_FOR_ENTER counts as well, so damage is ignored and no new exit starts while the ride
     * waits empty.
     */
    public final boolean isEnteringOrExiting() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    public final boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**
     * Reads the CSV only while config is null; each call still rewrites the shared statics and
     * also Player.hurtBlinkTime. A non-numeric value makes parseFloat or parseInt throw
     * NumberFormatException.
     */
    public final void loadConfig() {

        if (config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerSubmarine.csv");

        swimSpeedHorizontal = Float.parseFloat(config.attributes.get("swimSpeedHorizontal"));
        swimSpeedVertical = Float.parseFloat(config.attributes.get("swimSpeedVertical"));
        maxHPSubmarine = Float.parseFloat(config.attributes.get("maxHPSubmarine"));
        maxAmmoSubmarine = Integer.parseInt(config.attributes.get("maxAmmoSubmarine"));
        targetRotLerpSpeed = Float.parseFloat(config.attributes.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat(config.attributes.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat(config.attributes.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat(config.attributes.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat(config.attributes.get("originalVelXLerpSpeed"));

        machineGunDamage = Float.parseFloat(config.attributes.get("machineGunDamage"));
        missileDamage = Float.parseFloat(config.attributes.get("missileDamage"));
        Player.hurtBlinkTime = Float.parseFloat(config.attributes.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat(config.attributes.get("machineGunOffset"));
    }

    /**
     * Every submarine starts in PLAYER_ENTER.
     */
    @Override
    public void enterInitialState() {
        startEntering();
    }

    /**
     * Horizontal speed is signed by horizontalDirection (-1 left, 1 right). Vertical speed is signed
     * by verticalDirection (-1 up, 1 down).
     */
    public void applyMovement() {
        // offset holds the eased speed magnitude; the step is also scaled by animationSpeed.
        // Example: offset.x 3, horizontalDirection -1 and animationSpeed 1 move position.x by -3.
        offset.x = lerpVelocityX(targetVelX);
        position.x += offset.x * horizontalDirection * animationSpeed;

        offset.y = lerpVelocityY(targetVelY);
        position.y += offset.y * verticalDirection * animationSpeed;
    }

    /**
     * Targets are zeroed first and raised again only for directions held now, so releasing every
     * key lets the speed decay through the dead-zone path.
     */
    public final void updateMovementInput() {
        stopHorizontal();
        handleDirectionInput();
        applyMovement();
    }

    @Override
    public void initTimersAndLists() {
        super.initTimersAndLists();
    }

    /**
     * rideEffect is the effect spawned by startDestructing or startReadyForEnter; this runs when
     * the ride leaves either of those modes.
     */
    public void releaseVfx() {
        if (rideEffect != null) rideEffect.enterPlay();
    }

    /**
     * -999 means no aim input and leaves aimAngle unchanged. Pure up gives 90 and pure down 270,
     * with down winning if both are held. A horizontal key overrides these and maps to forward or
     * backward relative to spawnDirection, with right checked before left.
     */
    public final void updateAimAngle() {
        float targetAngle = -999;

        if (upPressed && !rightPressed && !leftPressed) {
            targetAngle = 90; //up
        }
        if (downPressed && !rightPressed && !leftPressed) {
            targetAngle = 270; //down
        }

        if (spawnDirection == 1) {
            if (rightPressed) {
                if (upPressed) {
                    targetAngle = getForwardUpAngle();
                } else if (downPressed) {
                    targetAngle = getForwardDownAngle();
                } else {
                    targetAngle = 180;
                }
            } else if (leftPressed) {
                if (upPressed) {
                    targetAngle = getBackwardUpAngle();
                } else if (downPressed) {
                    targetAngle = getBackwardDownAngle();
                } else {
                    targetAngle = 0;
                }
            }
        } else {
            if (rightPressed) {
                if (upPressed) {
                    targetAngle = getBackwardUpAngle();
                } else if (downPressed) {
                    targetAngle = getBackwardDownAngle();
                } else {
                    targetAngle = 0;
                }
            } else if (leftPressed) {
                if (upPressed) {
                    targetAngle = getForwardUpAngle();
                } else if (downPressed) {
                    targetAngle = getForwardDownAngle();
                } else {
                    targetAngle = 180;
                }
            }
        }

        // Moves machineGunLerpSpeed per call in the direction of the difference's sign, then snaps
        // once what remains is no larger than one step: with speed 10, a remaining difference of
        // 10 sets aimAngle to the target exactly.
        if (targetAngle != -999) {
            float angleDiff = Utility.angleDifference(aimAngle, targetAngle);
            float step = Utility.sign(angleDiff) * machineGunLerpSpeed;
            aimAngle = Utility.addAngles(aimAngle, step);

            float newAngleDiff = Utility.angleDifference(aimAngle, targetAngle);
            if (Math.abs(newAngleDiff) <= Math.abs(step)) {
                aimAngle = targetAngle;
            }
        }
    }

    /**
     * Game.isNoInternetWarning selects CollisionSpineAABB; otherwise CollisionSpine follows the
     * skeleton.
     */
    @Override
    public void createHitBox() {
        if (Game.isNoInternetWarning)
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        else
            collision = new CollisionSpine(animation.skeleton.skeleton);
    }

    /**
     * Horizontal input leans 10 when moving the way the body faces and -10 against it. Vertical
     * input then overrides: up gives -10, down gives 0. Example: facing 1 while holding right and
     * down yields 10, then 0.
     */
    public final void updateLeanTarget() {
        targetRotation = 0;

        if (rightPressed || leftPressed) {
            if (spawnDirection == horizontalDirection) {
                targetRotation = 10;
            } else {
                targetRotation = -10;
            }
        }
        if (upPressed) {
            targetRotation = -10;
        } else if (downPressed) {
            targetRotation = 0;
        }
    }


    /**
     * With both horizontal keys held, right wins, and with both vertical keys, down wins, since
     * the later check overwrites. Directions are not reset on release; only the targets are, in
     * stopHorizontal.
     */
    public void handleDirectionInput() {
        if (leftPressed) {
            horizontalDirection = -1;
            setSwimVelocityX();
        }

        if (rightPressed) {
            horizontalDirection = 1;
            setSwimVelocityX();
        }

        if (upPressed) {
            verticalDirection = -1;
            setSwimVelocityY();
        }
        if (downPressed) {
            verticalDirection = 1;
            setSwimVelocityY();
        }
    }

    /**
     * Blocks this player's input and reports level completion to the gameplay view.
     */
    @Override
    public void unregisterControls() {
        ControllerManager.blockInput(playerIndex);
        ViewGameplay.getInstance().onLevelComplete();
    }

    /**
     * positionZ eases toward targetRotation at targetRotLerpSpeed and is passed as the rotation
     * when the gun skeleton is placed.
     */
    public void updateBodyRotation() {
        positionZ = Utility.lerp(positionZ, targetRotation, targetRotLerpSpeed);
        explosionBone.setRotation(aimAngle);
    }

    /**
     * movementBlocked forces the target to 0 even while a key is held, so the ride slows to a
     * stop.
     */
    public void setSwimVelocityX() {
        targetVelX = swimSpeedHorizontal;
        if(movementBlocked){
            targetVelX = 0;
        }
    }

    /**
     * Zeroes the vertical target too, not only the horizontal one.
     */
    public void stopHorizontal() {
        targetVelX = 0;
        targetVelY = 0;
    }

    public void setSwimVelocityY() {
        targetVelY = swimSpeedVertical;
        if(movementBlocked){
            targetVelY = 0;
        }
    }

    @Override
    public void syncPositionCache() {
        cachedPosition.x = position.x;
        cachedPosition.y = position.y;
    }

    /**
     * Fires one bullet along the facing: bulletAngle is 0 for spawnDirection -1, else 180. With
     * damageBoostActive and a multiplier of 2, a missileDamage of 5 becomes 10.
     */
    public final void fireMissile() {
        float x = shootBone.getWorldX();
        float y = shootBone.getWorldY();
        float bulletAngle = spawnDirection == -1 ? 0 : 180;

        float velX = -Utility.cos(bulletAngle);
        float velY = Utility.sin(bulletAngle);
        float finaldamage = (damageBoostActive ? Player.damageBoostMultiplier : 1f) * missileDamage;

        // The damage value is stored in damage and hp, and then passed as the damage
        // argument of set.
        bulletData.damage = finaldamage;
        bulletData.hp = bulletData.damage;
        bulletData.set(x, y, velX, velY, getScaleX(), getScaleY(), bulletAngle, bulletData.damage, false, sortKey + 1);
        RoundingBullet.spawn(bulletData);

        ScoreManager.accuracy.recordShot(typeId, null);
    }

    /**
     * Runs on animation event 10; subtypes other than 51 and 52 fire nothing.
     */
    public final void fireByType() {
        switch (subTypeId) {
            case 51:
                fireLasers();
                break;
            case 52:
                fireMissile();
                break;
        }
    }

    /**
     * Read in updateSwimming to start the get-out animation and in handleIntEvent to decide
     * whether it repeats.
     */
    public final boolean canGetOut() {
        return jumpPressed && !downPressed && ammo != 0;
    }

    @Override
    public float getGroundDistance() {
        return collision.getMaxY() - position.y;
    }

    /**
     * Both DESTRUCTING and DIE count as dying, which blocks damage and the locked branch of
     * handleExitInput.
     */
    @Override
    public boolean isDying() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }


    public final void fireLasers() {
        for (int angle : spreadAngles)
            fireLaser(angle);
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * Sets blendFactor to 1 before the death update runs at the current animation speed.
     */
    public final void updateDying() {
        blendFactor = 1;
        updateDeath(animationSpeed);
    }

    /**
     * Always returns false; it acts only through side effects. typeId 9992 goes to
     * onSwitchCollision. A collidable, unlocked Player touching the ride in READY_FOR_ENTER
     * becomes its rider through rideVehicle, but only while the get-out countdown is not running.
     * Anything else goes to handleCollision.
     */
    @Override
    public boolean isCollidingWith(GameObject other) {
        int id = other.typeId;
        if (id == 9992) {
            onSwitchCollision(other);
        } else if (id == Player.ID && mode == PlayerSubmarine.Mode.READY_FOR_ENTER) {
            Player player = ((Player) other);
            if (player.isCollidable()) {
                if (!isGetOutTimerRunning() && !player.isLocked()) {
                    player.rideVehicle = this;
                    ControllerManager.onKeyUp();
                }
            }
        } else
            handleCollision(other);

        return false;
    }

    /**
     * Same steps as updateSwimming minus the get-out check, so the ride can move, aim and shoot
     * while hurt.
     */
    public final void updateHurt() {
        if (initialized)
            offset.y = 0;
        if (!isVisible)
            offset.x = 0;

        updateMovementInput();

        // blendFactor eases toward 0.1 here, after updateDying set it to 1.
        blendFactor = Utility.lerp(blendFactor, 0.1f, 0.1f);

        updateMachineGunAnim();
        updateLeanTarget();
    }

    /**
     * Only switches the gun animation; bullets come from animation event 100 in
     * handleAnimationEventData.
     */
    public final void updateMachineGunAnim() {
        if (shootPressed)
            gunAnimation.play(Constants.MACHINE_GUN.ATTACK, false, -1);//attack
        else
            gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);//idle

        updateAimAngle();
    }

    @Override
    public void setAnimationSpeed(float animationSpeed) {
        super.setAnimationSpeed(timeScale);
    }

    /**
     * READY_FOR_ENTER, PLAYER_ENTER, PLAYER_EXIT and DESTRUCTING have empty updates; they move on
     * through handleIntEvent, updateTimers or isCollidingWith.
     */
    public void updateStateMachine() {
        switch (mode) {
            case SWIM:
                updateSwimming();
                break;
            case DIE:
                updateDying();
                break;
            case HURT:
                updateHurt();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
            case PLAYER_ENTER:
                updateEnter();
                break;
            case PLAYER_EXIT:
                updateExit();
                break;
            case DESTRUCTING:
                onDestructingUpdate();
                break;
            default:
                break;
        }
    }

    public final void updateReadyForEnter() {
    }

    public final void updateExit() {
    }

    public final void updateEnter() {
    }

    @Override
    public void onGunEquipped(Gun gun) {
    }

    /**
     * Nothing is drawn while hiddenForRespawn. The tint is set after drawing, so a colour change
     * shows from the next draw.
     */
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        if (hiddenForRespawn) return;
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPoint);
        if (showOverlay)
            SpineSkeleton.draw(g, this.gunAnimation.skeleton.skeleton, cameraPoint);

        if (colorTint != null) this.animation.skeleton.skeleton.setColor(colorTint);
        if (colorTint != null) this.gunAnimation.skeleton.skeleton.setColor(colorTint);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cPoint) {
        if (Debug.debugMode) {
            DebugScreenDisplay.setLine("anim", PlatformService.getStringForHash(animation.currentAnimationId));
            DebugScreenDisplay.setLine("collH", collision.getHeight());
            DebugScreenDisplay.setLine("pos: ", position);

            collision.draw(g, cPoint);
        }
    }

    /**
     * isCollidable is always true here, so every switch contact sends event 603.
     */
    @Override
    public void onSwitchCollision(GameObject sw) {
        if (isCollidable())
            ((Switch_v2) sw).onChildEvent(603, this);
    }

    @Override
    public void reset() {

    }

    @Override
    public void onUpdate() {

    }

    /**
     * offset.y resets every update once initialized, and offset.x resets while isVisible is false,
     * so speed does not carry past a wall push-back. After movement, aim and lean, holding jump
     * without down with ammo left starts the get-out animation.
     */
    public final void updateSwimming() {
        if (initialized)
            offset.y = 0;
        if (!isVisible)
            offset.x = 0;

        updateMovementInput();

        blendFactor = Utility.lerp(blendFactor, 0.1f, 0.1f);

        updateMachineGunAnim();
        updateLeanTarget();

        if (canGetOut()) {
            animation.play(getOutAnim, false, 1);
        }
    }

    /**
     * Bones are looked up in the skeleton that owns them: gunBone, playerIn and the root in the
     * body; bone4, the fire bone and the gun root in the gun skeleton. finishInit runs last, once
     * all are set.
     */
    @Override
    public void initFromMap(EntityMapInfo mapInfo) {
        initSkeleton();
        animation.play(swimAnim, false, -1);

        BitmapCacher.loadMachineGunPlayer();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton, true);
        this.gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
        gunBone = this.animation.skeleton.skeleton.findBone(gunBoneName);
        bodyBone = this.gunAnimation.skeleton.skeleton.findBone("bone4");
        explosionBone = this.gunAnimation.skeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.skeleton.skeleton.findBone("playerIn");
        rootBone = animation.skeleton.skeleton.getRootBone();
        gunRootBone = gunAnimation.skeleton.skeleton.getRootBone();
        finishInit();
    }


    /**
     * If the linked entity is already destroyed, its bullet receives event 12 from this ride.
     */
    @Override
    public void notifyEntityLinked(Entity otherEntity) {
        if (otherEntity != null && otherEntity.destroyed) {
            otherEntity.bullet.onChildEvent(12, (Entity) this);
        }
    }

    @Override
    public void deallocate() {
    }

    /**
     * Velocity is mirrored by spawnDirection, and the drawn angle is angle when facing -1, else
     * angle - 180, so a spread of 7 facing 1 gives -173. Damage uses missileDamage, like
     * fireMissile.
     */
    public final void fireLaser(int angle) {
        float x = shootBone.getWorldX();
        float y = shootBone.getWorldY();

        float velX = Utility.cos(angle);
        float velY = -Utility.sin(angle);
        float bulletAngle = spawnDirection == -1 ? angle : angle - 180;
        float finaldamage = (damageBoostActive ? Player.damageBoostMultiplier : 1f) * missileDamage;

        bulletData.damage = finaldamage;
        bulletData.hp = bulletData.damage;
        bulletData.set(x, y, velX * spawnDirection, velY * spawnDirection, getScaleX(), getScaleY(), bulletAngle, bulletData.damage, false, sortKey + 1);
        LaserBullet.spawn(bulletData);

        ScoreManager.accuracy.recordShot(typeId, null);
    }

    /**
     * The tint toggles whenever tintTimer.advance reports true: white if it equals Color.RED,
     * otherwise Enemy.hitFlashColor. When getOutTimer reports true, the ride goes to DIE.
     */
    @Override
    public void updateTimers() {
        if (tintTimer.advance(animationSpeed)) {
            if (colorTint.equals(Color.RED))
                colorTint.set(1, 1, 1, 1);
            else colorTint.set(Enemy.hitFlashColor);
        }

        if (getOutTimer.advance(animationSpeed)) {
            changeState(Mode.DIE);
        }
        // switch to a faster tint blink 120 frames before the time to get out runs out
        if (getOutTimer.getElapsedFrames() == maxTimeToGetOut * 60 - 120) {
            // Replaces the timer object rather than changing its period, so blinking restarts at
            // the faster rate.
            tintTimer = new Timer(0.13f);
            tintTimer.start();
        }

        updateBlinkTimer();
        updateBoostTimer();
        updateFlashTimer();
        updateInvincibilityTimer();
    }

    /**
     * Probes one point past the leading edge: position.x 100, width 40, direction 1 and offset.x 3
     * give probeX 123. No polygon, or one ignoring sides or the player, returns true; a
     * hurt-without-collision polygon damages and returns true, as does a death collider. Otherwise
     * the ride is pushed back if its edge passed the polygon's x limit, returning false.
     */
    public boolean checkPolygonCollision(float direction) {
        float skeletonMinWidth = getHitBoxWidth();
        probeX = position.x + skeletonMinWidth / 2f * direction + offset.x * direction;
        probeY = position.y - offset.y;
        CollisionPoly polygon = PolygonMap.getInstance().getCollisionPolyMasked(probeX, probeY, CollisionPoly.IGNORE_PLAYER_FLAG);
        if (polygon != null && !polygon.ignoreTopAndSideCollision && !polygon.ignorePlayer) {
            if (polygon.hurtNoCollision) {
                int hitType = polygon.shock ? 2 : 1;
                onDamaged(null, polygon.damage, hitType);
                return true;
            } else if (polygon.deathCollider) {
                return true;
            }
            // Push-back example: limit 115, position.x 100, half width 20, direction 1; the edge
            // at 120 passes 115, so position.x becomes 95.
            float maxPolygonWidth = Utility.nearestValue(polygon.getXExtent(polygon.lastCheckY), this.position.x);
            float maxPlayerWidth = this.position.x + skeletonMinWidth / 2f * direction;
            if (maxPlayerWidth * direction > maxPolygonWidth * direction) {
                this.position.x = maxPolygonWidth - skeletonMinWidth / 2f * direction;

                if (polygon.hurtCollider) {
                    int hitType = polygon.shock ? 2 : 1;
                    onDamaged(null, polygon.damage, hitType);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * A zero target goes through Utility.applyDeadZone instead of lerp.
     */
    public float lerpVelocityX(float targetVelX) {
        if(targetVelX == 0f){
            return Utility.applyDeadZone(offset.x, velXLerpSpeed);
        }
        return Utility.lerp(offset.x, targetVelX, velXLerpSpeed);
    }

    public float lerpVelocityY(float targetVelY) {

        if(targetVelY == 0f){
            return Utility.applyDeadZone(offset.y, velYLerpSpeed);
        }
        return Utility.lerp(offset.y, targetVelY, velYLerpSpeed);
    }

    @Override
    public void onPlayerLocked() {

    }

    /**
     * SHOOT only sets shootPressed; every other action goes to Player.
     */
    @Override
    public void onActionPressed(AG2Action action) {
        switch (action){
            case SHOOT:
                shootPressed = true;
                return;
            default: super.onActionPressed(action);return;
        }
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isShooting(){
        return shootPressed;
    }

    @Override
    public void onActionReleased(AG2Action action) {
        switch (action){
            case SHOOT:
                shootPressed = false;
                return;
            default: super.onActionReleased(action);return;
        }
    }

    @Override
    public void onDeactivate() {

    }

    public static void clearStaticConfig() {

    }

    public final void updateGunBoneAnim() {
        gunAnimation.applyTransform(gunBone.getWorldX(), gunBone.getWorldY(), positionZ);
    }

    /**
     * With down held outside the enter/exit modes, adding jump starts PLAYER_EXIT, otherwise
     * ControllerManager.onLowMemory runs. Failing that, a locked ride that is not dying calls
     * ControllerManager.onSurfaceChanged each update.
     */
    public final void handleExitInput(){
        if(downPressed && !isEnteringOrExiting()){
            if(jumpPressed)
                changeState(Mode.PLAYER_EXIT);
            else ControllerManager.onLowMemory();
        }
        else if(isLocked() && !isDying()){
            ControllerManager.onSurfaceChanged();
        }
    }

    /**
     * mode becomes null here, so changeState must not run afterward: exitState would switch on
     * null and throw NullPointerException.
     */
    @Override
    public void disposeFields(){
        if(disposed) return;
        disposed = true;

        if(config != null) config.release();
        config = null;

        if(tintTimer != null) tintTimer.pulse();
        tintTimer = null;

        if(getOutTimer!=null) getOutTimer.pulse();
        getOutTimer = null;

        mode   = null;

        if(gunAnimation != null) gunAnimation.deallocate();
        gunAnimation = null;

        gunBone = null;
        bodyBone = null;
        explosionBone = null;
        shootBone = null;
        rideBone = null;
        spreadAngles = null;
        super.disposeFields();
        // Cleared again so a later disposeFields call is not skipped.
        disposed = false;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public float getHitBoxWidth() {
        return collision.getWidth();
    }

    @Override
    public boolean isCollidable() {
        return true;
    }

    @Override
    public boolean canCollide() {
        return true;
    }

    /**
     * isVisible is false only when checkPolygonCollision pushed the ride back against a polygon
     * edge; onBlocked then runs, as it does for a pending gun reset, whose flag clears every
     * update.
     */
    public void updateWaterCollision(){
        // horizontalDirection is the movement sign, so the probe faces the way the ride is moving.
        boolean inWater = checkPolygonCollision(horizontalDirection);
        isVisible = inWater;

        if(!isVisible || needsGunReset) onBlocked();
        this.needsGunReset = false;
    }

    /**
     * Entry of DESTRUCTING: HP goes to 0, the controller resets, an out-effect attaches to
     * playerIn, the tint starts blinking and the get-out countdown starts.
     */
    public final void startDestructing() {
        this.currentHP = 0;
        ControllerManager.resetController(playerIndex);
        this.rideEffect = VFX.spawn(VFX.animOut, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);
        if(colorTint != null) colorTint.set(Enemy.hitFlashColor);

        tintTimer.start();
        getOutTimer.start();
        destructSoundId = SoundManager.playSound(365, true);
    }

    /**
     * Entry of DIE: restores white and stops both timers so neither blink nor countdown fires
     * during death; the gun idles and the lean target returns to 0.
     */
    public final void startDying() {
        this.currentHP = 0;
        colorTint.set(1, 1, 1, 1);

        tintTimer.stop();
        getOutTimer.stop();

        this.gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
        this.animation.play(this.dieAnim, false, 1);
        this.targetRotation = 0f;
    }

    public final void startHurt() {
        this.animation.play(hurtAnim, false, 1);
        resetGunTimer();
        resetHitBlink();
    }

    /**
     * Entry of PLAYER_ENTER: locks the ride and updates the animation at once, so the first enter
     * pose applies immediately.
     */
    public final void startEnter() {
        ControllerManager.setKeyboardState();
        this.locked = true;
        releaseVfx();
        this.animation.play(this.enterAnim, false, 1);
        this.animation.update();
    }

    /**
     * Entry of PLAYER_EXIT; when exitAnim ends, handleIntEvent chooses READY_FOR_ENTER or DIE.
     */
    public final void startExit() {
        this.animation.play(this.exitAnim, false, 1);
        this.gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    /**
     * Matches the two subTypeId values used by initSkeleton and fireByType.
     */
    public static boolean isSubmarineType(int type) {
        return type == 51 || type == 52;
    }

    public final void onDestructingUpdate() {
    }

    /**
     * Damage is ignored while isActive, invincible, ignoring this attacker, hurt, dying or
     * entering/exiting. Fatal damage reaches DESTRUCTING through onDeathTrigger; otherwise HP
     * drops, the attacker gets event 11 and the ride enters HURT. An ignored hit from a destroyed
     * attacker sends it event 12.
     */
    @Override
    public void onDamaged(Entity entity, float hp, int type) {
        if (!isActive && !isInvincible && !ignoresAttacker(entity) && !isHurt() && !isDying() && !isEnteringOrExiting()  && !isInvincible) {
            if (isFatalDamage(hp))
                onDeathTrigger(entity, type, false, false);
            else {
                reduceHP(hp);
                if (entity != null) entity.onChildEvent(11, this);

                changeState(Mode.HURT);
            }
        } else if (entity != null && entity.destroyed) {
            entity.onChildEvent(12, this);
        }
    }
    /**
     * Event 5 flips facing. Event 100 places the muzzle by subtracting gunOffsetRadius along
     * aimAngle + currentGunOffset from gunBone, so with offset 10 and aim 180 shots alternate
     * between 190 and 170; facing 1 mirrors the drawn angle, aim 150 becoming 30. Event 60 clears
     * explosions; 70 restarts them and hides the gun.
     */
    @Override
    public void handleAnimationEventData(int animIndex, float animSpeed, String id) {
        switch (animIndex) {
            case 5:
                spawnDirection = -spawnDirection;
            break;
            case 100:
                float angle = aimAngle;
                float velX = -Utility.cos(angle) * spawnDirection;
                float velY = -Utility.sin(angle);
                float x = gunBone.getWorldX() - gunOffsetRadius * Utility.cos(currentGunOffset + angle);
                float y = gunBone.getWorldY() - gunOffsetRadius * Utility.sin(currentGunOffset + angle);
                currentGunOffset = -currentGunOffset;
                angle = spawnDirection == 1 ? 180f - angle : angle;

                float finaldamage = (damageBoostActive ? Player.damageBoostMultiplier : 1f) * machineGunDamage;
                bulletData.set(x, y, velX, velY, 1, 1, angle, finaldamage, false, sortKey + 1);

                PlayerTankMachineGunBullet.spawn(bulletData);

                ScoreManager.accuracy.recordShot(typeId, null);
            break;
            case 10:
                fireByType();
            break;
            case 60:
                dieExplosions.clearEffects();
                SoundManager.stopSoundInstance(365, destructSoundId);
            break;
            // Hands the rider out like onPlayerExit, but with hasExtra true, without finishRide,
            // and only while locked.
            case 65:
                if(isLocked()){
                    SoundManager.stopSoundInstance(365, destructSoundId);
                    ControllerManager.setKeyboardState();
                    ControllerManager.onDestroy();
                    Point pos = new Point(rideBone.getWorldX(),rideBone.getWorldY());
                    PlayerManager.TransferInfo info = ViewGameplay.playerManager.currentTransfer();

                    info.sourceEntity = this;
                    info.sourceIndex = this.subTypeId;
                    info.hasExtra = true;
                    info.hasSpecial = false;
                    info.spawnPoint = pos;
                    ViewGameplay.playerManager.setTransferPlayer(this);
                    HUDManager.pauseHud();
                }
            break;
            case 70:
                SoundManager.stopSoundInstance(365, destructSoundId);
                dieExplosions.reset();
                dieExplosions.spawnParticles();
                showOverlay = false;
            break;
        }
    }

    /**
     * Re-entering the current mode runs both its exit and start hooks.
     */
    public void changeState(Mode mode) {
        exitState(this.mode);
        this.mode = mode;
        enterState(mode);
    }

    @Override
    public void onDeathTrigger(Entity attacker, int type, boolean moon, boolean byCam) {
        // Uses the same isActive and invincibility checks as onDamaged.
        if (!isActive && !isInvincible) {
            changeState(Mode.DESTRUCTING);
        }
    }

    @Override
    public void applyTransferInfo(PlayerManager.TransferInfo info) {
        collision.setLayer("rideableVehicle");
    }

    /**
     * Leaving PLAYER_ENTER finishes entering and leaving PLAYER_EXIT hands the rider back, so
     * these hooks carry real work.
     */
    public void exitState(Mode state) {
        switch (state) {
            case DESTRUCTING:
                onDestructingEnd();
                break;
            case HURT:
                onHurtExit();
                break;
            case DIE:
                onDieExit();
                break;
                case SWIM:
                    onSwimExit();
                    break;
                case PLAYER_ENTER:
                    onPlayerEnter();
                    break;
                case PLAYER_EXIT:
                    onPlayerExit();
                    break;
                case READY_FOR_ENTER:
                    onReadyForEnter();
                    break;
        }
    }

    public final void onDieExit() {
    }

    public final void onDestructingEnd() {
        releaseVfx();
    }

    public final void onHurtExit() {
    }

    public final void onSwimExit() {
    }

    public void enterState(Mode STATE) {
        switch (STATE) {
            case DESTRUCTING:
                startDestructing();
                break;
            case HURT:
                startHurt();
                break;
            case DIE:
                startDying();
                break;
            case SWIM:
                startSwim();
                break;
            case PLAYER_EXIT:
                startExit();
                break;
            case PLAYER_ENTER:
                startEnter();
                break;
            case READY_FOR_ENTER:
                startReadyForEnter();
                break;
        }
    }

    @Override
    public float getFootOffset() {
        float minY = collision.getMinY();
        return position.y - minY;
    }

    @Override
    public void focusCamera() {
        // Steals camera focus only from a typeId 100 object, as the aircraft does.
        if (CameraController.getTargetEntity().typeId == Player.ID) {
            CameraController.setTargetEntity(this);
        }
    }

    public final void startSwim() {
        this.animation.play(swimAnim, false, -1);
        showOverlay = true;
    }

    /**
     * The in-effect spawns only while the get-out countdown is not running; the ready animation
     * loops until a player boards through isCollidingWith.
     */
    public final void startReadyForEnter() {
        if (!isGetOutTimerRunning())
            rideEffect = VFX.spawn(VFX.animIn, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);
        this.animation.play(readyAnim, false, -1);
    }

    /**
     * Zeroes every static tuning value loadConfig sets except Player.hurtBlinkTime.
     */
    public static void resetConfig() {
        machineGunOffset = 0;
        machineGunDamage = 0;
        missileDamage = 0;
        targetRotLerpSpeed = 0;
        machineGunLerpSpeed = 0;
        originalVelXLerpSpeed = 0;
        swimSpeedHorizontal = 0;
        swimSpeedVertical = 0;
        maxHPSubmarine = 0;
        maxAmmoSubmarine = 0;
        maxTimeToGetOut = 0;
        maxTimeToTint = 0;
    }

    /**
     * Usual path: PLAYER_ENTER to SWIM, into HURT and back; fatal damage leads to DESTRUCTING,
     * then PLAYER_EXIT or DIE; PLAYER_EXIT goes to READY_FOR_ENTER while HP remains.
     */
    static enum Mode {
        SWIM, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING
    }

}
