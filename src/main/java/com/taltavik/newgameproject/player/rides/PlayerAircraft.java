/*
 * Runs a rideable player aircraft as a mode state machine. setMode calls the old mode's end hook
 * and then the new mode's begin hook. Each frame, updateMovement snaps to terrain, checks walls
 * and then calls the current mode's update. Held input flags from the Player base set a target
 * speed that offset eases toward, a body tilt stored in positionZ, and a gun aim angle that turns
 * by a fixed step per frame. Machine gun rounds spawn on animation event 100 and missiles fire on
 * held action with a cooldown, and both use one shared bulletData. Exiting, dying and switch
 * messages fill PlayerManager's current TransferInfo so another player takes over. Tuning values
 * are statics parsed from a CSV and shared by every instance.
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
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * parseMapInfo must have built animation, gunAnimation and the bones before the constructor's gun
 * lines and before any update runs, because those members are read without null checks.
 */
public class PlayerAircraft extends Player {

    /**
     * Static tuning values loaded from the aircraft CSV by loadConfig and zeroed by zeroTuningValues.
     * They are shared by every instance.
     */
    public static float bodyRotLerpSpeed;
    public static float machineGunLerpSpeed;
    public static float machineGunOffset;
    public static float originalVelXLerpSpeed;
    public static float machineGunDamage;
    public static float missileDamage;
    public static float flySpeedHorizontal;
    public static float flySpeedVertical;
    public static float maxHPAircraft;
    public static int maxAmmoAircraft;
    /**
     * Sets the get-out timer's length and, multiplied by 60, the frame count at which
     * updateTimersAndEffects speeds up the warning flash.
     */
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;
    /**
     * Holds the parsed CSV. loadConfig reuses it when it is already set, and disposeFields
     * releases and clears it.
     */
    public ConfigrationAttributes configAttributes;
    /**
     * Unlike the tuning statics this is per instance, so each aircraft keeps the value from its
     * own loadConfig. Only updateRespawn reads it, as units per frame scaled by animationSpeed.
     */
    public float respawnMoveSpeed;
    /**
     * Each time it fires, the body and gun tint toggles. Near the end of the get-out window it is
     * replaced by a faster 0.13 timer.
     */
    public Timer tintTimer;
    /**
     * Started by beginDestructing. If it runs out the aircraft goes to DIE, and while it runs a
     * touching player is not mounted and no enter effect spawns.
     */
    public Timer getOutTimer;
    /**
     * Set from the trapPlayerInVehicle map attribute. While true, updateControllerState returns
     * early, so the down-plus-action exit never starts.
     */
    public boolean isTrapped;
    /**
     * Id of the looping sound 365 started in beginDestructing, kept so events 60, 65 and 70 can
     * stop that one instance.
     */
    public long engineSoundId;
    /**
     * Speed magnitude that offset.y eases toward; directionY supplies the sign.
     */
    public float targetVelocityY;
    /**
     * Used for missile firing cooldown.
     */
    public Timer missileCooldownTimer;
    public String machineGunBoneName;
    public Bone machineGunBone;
    public Bone gunMuzzleBone;
    public Bone explosionBone;
    /**
     * Vertical sign: -1 after up input and 1 after down. It keeps its last value when no key is
     * held, so leftover speed keeps drifting the same way.
     */
    public float directionY;
    /**
     * Gun aim in degrees: 0 and 180 are the horizontals, 90 is up only and 270 is down only.
     * updateGunRotation steps it toward the input target, and bullet spawns read it.
     */
    public float gunAimAngle;
    /**
     * Tilt of -10, 0 or 10 degrees that positionZ eases toward in updateBodyRotation.
     */
    public float targetBodyRotation;
    /**
     * Marks an aircraft spawned as a respawn. It starts ridden, goes from DIE straight into
     * handleDeath, and ignores animation events 60, 65 and 70.
     */
    public boolean isRespawn;
    public Bone missileBone;
    public float targetVelocityX;
    /**
     * Set again by the missile cooldown timer and by updatePlayerEnter; cleared on each launch.
     */
    public boolean missileReady;
    /**
     * Controls whether renderSelf draws the gun skeleton. Hidden on event 70 and in handleDeath;
     * shown by beginFly and beginRespawn.
     */
    public boolean gunVisible;
    /**
     * Holds offsetX while READY_FOR_ENTER forces it to 0.05; endReadyForEnter writes it back.
     */
    public float savedSpeedFactor;
    public float scaleFactor = 1;
    /**
     * Stops a nested disposeFields call from running while one is already in progress.
     */
    public boolean isDeallocating = false;
    public Bone rideBone;
    /**
     * Easing fraction for vertical speed; horizontal speed uses velXLerpSpeed instead.
     */
    public float verticalLerpSpeed = 0.1f;
    /**
     * Current state. It is null only after disposeFields, and setMode, enterMode and exitMode must
     * not run then, because a switch on a null enum throws NullPointerException.
     */
    public Mode mode;
    /**
     * Animation ids set by initHelicopter. handleIntEvent compares a reported id against these to
     * pick the next mode.
     */
    public int flyAnimation;
    public int enterAnimation;
    public int dieAnimation;
    public int hurtAnimation;
    public int playerEnterAnimation;
    public int playerExitAnimation;
    public int readyForEnterAnimation;
    /**
     * Copied from the static when the aircraft is built, so a later loadConfig does not change
     * this instance's horizontal easing.
     */
    public final float velXLerpSpeed;
    public SkeletonAnimation gunAnimation;
    public int ammo;
    public VFXData bulletImpactVFX;
    /**
     * spawnDirection at construction. If event 15 has since flipped spawnDirection, handleIntEvent
     * plays enterAnimation before switching to flying.
     */
    public int initialDirection;
    /**
     * World distance from the gun root bone to the muzzle bone, measured once after the
     * constructor places the gun. Each round uses it as the back-offset radius.
     */
    public float gunOffsetLength;
    /**
     * Starts at machineGunOffset and flips sign after every round, so spawn points alternate
     * between two sides of the barrel.
     */
    public float gunOffsetAngle;

    /**
     * Builds a normal, non-respawned aircraft.
     */
    public PlayerAircraft(int gunId, int direction, BulletData bulletData) {
        this(gunId, direction, bulletData, false);
    }

    public PlayerAircraft(int gunType, int spawnDirection, BulletData bulletData, boolean isRespawn) {
        super(gunType, bulletData, null);
        // initState enters PLAYER_ENTER before loadConfig runs, so beginPlayerEnter runs with no
        // tuning loaded and needs animation to exist already.
        initState();
        loadConfig();
        Bullet.createAircraftMissilePool();
        // Built after loadConfig, so the durations come from the CSV rather than zero or an older
        // value.
        tintTimer = new Timer(maxTimeToTint);
        getOutTimer = new Timer(maxTimeToGetOut);

        // The grey copy is overwritten at once with opaque white, so the aircraft starts untinted.
        tintColor = new Color(Color.GRAY);
        tintColor.set(1f, 1f, 1f, 1f);

        frameTimer = new Timer(0.032f);

        // Copying after loadConfig gives this instance the freshly parsed value.
        velXLerpSpeed = originalVelXLerpSpeed;
        currentHP = maxHPAircraft;
        maxHP = maxHPAircraft;
        ammo = maxAmmoAircraft;
        initialDirection = spawnDirection;
        // damage starts at the machine gun value; the rounds themselves read machineGunDamage
        // directly when they spawn.
        damage = machineGunDamage;
        applyConfig(configAttributes);
        deathTimer = new Timer(1);
        // A respawned aircraft starts ridden, so isLocked is true from its first frame.
        if (isRespawn) {
            this.isRespawn = true;
            isRiding = true;
        }

        // Places the gun skeleton at the aircraft position so the two bone world positions read
        // next are current. gunAnimation, gunMuzzleBone and gunRootBone must already be set.
        gunAnimation.applyTransform(position.x, position.y, positionZ);
        gunOffsetLength = Utility.distance(gunMuzzleBone.getWorldX(), gunMuzzleBone.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());
        gunOffsetAngle = machineGunOffset;
        Bullet.createMachineGunPool();
    }

    public static void resetStatics() {
    }

    /**
     * Sets every tuning static back to zero. respawnMoveSpeed is per instance and is left alone.
     * An aircraft built afterward gets real values again only because each constructor calls
     * loadConfig.
     */
    public static void zeroTuningValues() {
        machineGunOffset = 0.0f;
        bodyRotLerpSpeed = 0.0f;
        machineGunLerpSpeed = 0.0f;
        originalVelXLerpSpeed = 0.0f;
        machineGunDamage = 0.0f;
        missileDamage = 0.0f;
        flySpeedHorizontal = 0.0f;
        flySpeedVertical = 0.0f;
        maxHPAircraft = 0.0f;
        maxAmmoAircraft = 0;
        maxTimeToGetOut = 0.0f;
        maxTimeToTint = 0.0f;
    }

    @Override
    public void updateMovement() {
        updatePreviousPosition();
        // Keeps both skeleton roots scaled like the entity, so the body and gun draw at the same
        // size.
        if (rootBone != null) {
            rootBone.setScaleX(this.getScaleX());
            rootBone.setScaleY(this.getScaleY());
            gunRootBone.setScaleX(this.getScaleX());
            gunRootBone.setScaleY(this.getScaleY());
        }
        // During RESPAWN the aircraft starts off-screen and moves only along x, so terrain
        // snapping, wall clamping and the ridden update are skipped.
        if (mode != Mode.RESPAWN) {
            // snapToCeiling reads groundDistance, which is refreshed only at the end of this
            // method, so it sees the previous frame's value.
            snapToCeiling();
            snapToGround();
            updateWallCollision();
            if (isLocked()) {
                updateLocked();
            }
        }

        // The mode update runs before updateControllerState, so on a frame with down and action
        // held the fly movement still runs before the switch to PLAYER_EXIT.
        updateMode();
        updateControllerState();
        // Places the gun at the MGGun bone using last frame's positionZ, because
        // updateBodyRotation runs after this.
        updateGunPosition();

        // Flipping both skeletons from spawnDirection every frame keeps them mirrored together
        // after event 15 turns the aircraft.
        animation.skeleton.skeleton.setFlipX(spawnDirection == 1);
        gunAnimation.skeleton.skeleton.setFlipX(spawnDirection == 1);

        updateBodyRotation();
        syncCachedPosition();
        updatePositionHistory();
        animation.update();
        collision.updateFromSprite();
        updateTimersAndEffects();
        updateCooldowns();
        updateDrones();

        if (dieExplosions != null) {
            dieExplosions.update();
        }

        // Stored for the next frame's snapToCeiling.
        groundDistance = getGroundDistance();
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onCollisionEnter() {
    }

    @Override
    public void onCollisionStay() {
    }

    @Override
    public void afterLoad() {
    }

    /**
     * Routes each contact by the other object's typeId. Type 9992 goes to onSwitchCollision, which
     * casts it to Switch_v2. A Player touching the aircraft in READY_FOR_ENTER gets this aircraft
     * as its rideVehicle, unless the get-out timer runs or that player is locked. Everything else
     * goes to onCollide. It returns false in every case.
     */
    @Override
    public boolean isCollidingWith(GameObject go) {
        if (go.typeId == 9992) {
            onSwitchCollision(go);
        } else if (go.typeId == Player.ID && mode == Mode.READY_FOR_ENTER) {
            Player player = (Player) go;
            if (player.isCollidable() && !isGetOutTimerRunning() && !player.isLocked()) {
                player.rideVehicle = this;
                ControllerManager.onKeyUp();
            }
        } else {
            onCollide(go);
        }
        return false;
    }

    /**
     * Leaving PLAYER_ENTER tells the HUD about this sub-type.
     */
    public final void endPlayerEnter() {
        HUDManager.onStateChanged(subTypeId);
    }

    /**
     * Runs when the mode leaves PLAYER_EXIT, which handleIntEvent does at the end of the exit
     * animation. It restores keyboard control and marks the aircraft unridden. It then fills the
     * current transfer: the on-foot player appears at the ride bone, or with a null spawn point if
     * there is no ride bone, and hasExtra is false. Finally it detaches this aircraft from the
     * level.
     */
    public final void endPlayerExit() {
        ControllerManager.setKeyboardState();
        ControllerManager.onKeyDown();
        isRiding = false;

        PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.currentTransfer();
        if (rideBone != null)
            transferInfo.spawnPoint = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        else transferInfo.spawnPoint = null;
        transferInfo.sourceEntity = this;
        transferInfo.sourceIndex = subTypeId;
        transferInfo.hasExtra = false;
        transferInfo.hasSpecial = false;
        HUDManager.pauseHud();
        ViewGameplay.playerManager.setTransferPlayer(this);

        detachFromLevel();
    }

    /**
     * Removes the enter prompt effect and restores the offsetX saved by beginReadyForEnter.
     */
    public final void endReadyForEnter() {
        stopEntryVFX();
        offsetX = savedSpeedFactor;
    }

    public final void endRespawn() {
        resetHitBlink();
    }

    /**
     * Sub-type id 41 marks the helicopter variant. fireMissile only launches when subTypeId
     * is 41. Missile cooldown is 0.5 s.
     */
    public final void initHelicopter() {
        // Any sub-type set from the map is replaced by 41.
        if (subTypeId != 41) {
            subTypeId = 41;
        }
        // The skeleton data must be loaded before a SkeletonAnimation is built from it.
        BitmapCacher.loadHelicopter();
        animation = new SkeletonAnimation(this, BitmapCacher.helicopterSkeleton);
        flyAnimation = Constants.HELICOPTER.flyAnimation;
        enterAnimation = Constants.HELICOPTER.enterAnimation;
        dieAnimation = Constants.HELICOPTER.dieAnimation;
        hurtAnimation = Constants.HELICOPTER.hurtAnimation;
        playerExitAnimation = Constants.HELICOPTER.playerExitAnimation;
        playerEnterAnimation = Constants.HELICOPTER.playerEnterAnimation;
        readyForEnterAnimation = Constants.HELICOPTER.readyForEnterAnimation;
        missileCooldownTimer = new Timer(0.5f);
        // Only the name is stored here; parseMapInfo looks it up as machineGunBone after this
        // call.
        machineGunBoneName = ("MGGun");
        missileBone = animation.skeleton.skeleton.findBone("bone6");
        // Removes the body skeleton's own gun attachment; the gun is drawn from the separate
        // gunAnimation skeleton.
        animation.skeleton.skeleton.setAttachment("gun", null);
        rideBone = animation.skeleton.skeleton.findBone("ride");
    }

    /**
     * Sets the mode and runs only the begin hook. It skips exitMode, which on the first call would
     * switch on a null mode and throw NullPointerException.
     */
    public final void startPlayerEnterMode() {
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }

    public final boolean isGetOutTimerRunning() {
        return getOutTimer.isRunning();
    }

    /**
     * True in the three modes where takeDamage drops hits and the down-plus-action exit gesture is
     * not offered.
     */
    public final boolean isEnteringOrExiting() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    @Override
    public void initState() {
        startPlayerEnterMode();
    }

    public final boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**
     * Reuses configAttributes when it is set, otherwise reads the aircraft CSV. Every listed key
     * must be present and parse as a number; a missing key gives a null string and the parse
     * throws. It also overwrites the shared Player.hurtBlinkTime and builds the impact effect from
     * the bulletImpactVFX value.
     */
    public final void loadConfig() {
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerAircraft.csv");
        flySpeedHorizontal = Float.parseFloat(configAttributes.attributes.get("flySpeedHorizontal"));
        flySpeedVertical = Float.parseFloat(configAttributes.attributes.get("flySpeedVertical"));
        maxHPAircraft = Float.parseFloat(configAttributes.attributes.get("maxHPAircraft"));
        maxAmmoAircraft = Integer.parseInt(configAttributes.attributes.get("maxAmmoAircraft"));
        bodyRotLerpSpeed = Float.parseFloat(configAttributes.attributes.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat(configAttributes.attributes.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat(configAttributes.attributes.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat(configAttributes.attributes.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat(configAttributes.attributes.get("originalVelXLerpSpeed"));
        respawnMoveSpeed = Float.parseFloat(configAttributes.attributes.get("respawnMoveSpeed"));
        machineGunDamage = Float.parseFloat(configAttributes.attributes.get("machineGunDamage"));
        missileDamage = Float.parseFloat(configAttributes.attributes.get("missileDamage"));
        Player.hurtBlinkTime = Float.parseFloat(configAttributes.attributes.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat(configAttributes.attributes.get("machineGunOffset"));
        bulletImpactVFX = VFXData.createAdditiveSpine(configAttributes.attributes.get("bulletImpactVFX"));
    }

    @Override
    public void initTimersAndLists() {
        super.initTimersAndLists();
    }

    /**
     * For a respawned aircraft this only waits on deathTimer, which handleDeath starts when no
     * lives remain. When that timer fires, it queues the game-over screen and stops the timer so
     * this happens once. Otherwise it forces blendFactor to 1 and advances the die animation,
     * whose id later reaches handleIntEvent.
     */
    public final void updateDie() {
        if (isRespawn) {
            if (deathTimer.advance(animationSpeed)) {
                ViewGameplay.setPendingScreen(ViewGameplay.gameOverScreen);
                deathTimer.stop();
            }
        } else {
            blendFactor = 1;
            advanceAnimation(animationSpeed);
        }
    }

    public final void updateFly() {
        // Once initialized, vertical speed does not carry over between frames: each frame it is
        // eased once from zero toward the target.
        if (initialized) {
            offset.y = 0;
        }

        // isVisible is false when updateWallCollision found the facing side blocked, so horizontal
        // speed restarts from zero against a wall.
        if (!isVisible) {
            offset.x = 0;
        }
        moveFromInput();
        updateGunAnimation();
        updateBodyRotationTarget();

        // A missile fires only when action is held, down is not held, and the cooldown has
        // re-armed missileReady. Down plus action is the exit gesture in
        // updateControllerState.
        if (!downPressed && jumpPressed && missileReady) {
            fireMissile();
            missileReady = false;
            missileCooldownTimer.start();
        }
    }

    /**
     * Launches and records a shot only for sub-type 41. For any other sub-type it does nothing,
     * although callers still clear missileReady and start the cooldown.
     */
    public final void fireMissile() {
        if (subTypeId == 41) {
            launchMissile(missileBone);
            ScoreManager.accuracy.recordShot(typeId, null);
        }
    }

    public final void launchMissile(Bone bone) {
        // Missile rotation is 180 when facing direction 1, otherwise 0.
        float angle = spawnDirection == 1 ? 180 : 0;

        // The boosted multiplier is taken from Player.isGoThroughBullets. The same value is
        // written to both damage and hp.
        bulletData.damage = missileDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1f);
        // Example: missileDamage 40 with a boost multiplier of 2 gives damage 80 and hp 80;
        // without the boost both are 40.
        bulletData.hp = bulletData.damage;
        // Starts at the given bone, takes its horizontal velocity from spawnDirection, and sorts
        // one below this aircraft's sortKey.
        bulletData.configureMotion(bone.getWorldX(), bone.getWorldY(), spawnDirection, 1, getScaleX(), getScaleY(), angle, bulletData.damage, false, sortKey - 1);
        // bulletData is shared with the machine gun rounds, so the impact effect is set only
        // around this spawn and cleared right after. Otherwise the next round would carry it.
        bulletData.hitVfx = bulletImpactVFX;
        // The second argument is true on levels that are not air levels.
        AircraftMissile.spawn(bulletData, !LevelInfo.isAirLevel());
        bulletData.hitVfx = null;
    }

    /**
     * Maps a reported animation id to the next step. Die animation: unless respawned, it runs
     * DIE's end hook without changing mode and kills the player. Player enter: if event 15 turned
     * the aircraft since spawn it plays enterAnimation first, otherwise it switches to FLY. Enter
     * and hurt: switch to FLY. Player exit: READY_FOR_ENTER if HP remains; at zero HP, as after
     * beginDestructing, it stops the get-out timer and switches to DIE.
     */
    @Override
    public void handleIntEvent(int id) {
        if (id == dieAnimation) {
            if (!isRespawn) {
                exitMode(Mode.DIE);
                killPlayer(true);
            }
        } else if (id == playerEnterAnimation) {
            if (spawnDirection != initialDirection) {
                animation.play(enterAnimation, true, 1);
            } else {
                setMode(Mode.FLY);
            }
        } else if (id == enterAnimation) {
            setMode(Mode.FLY);
        } else if (id == hurtAnimation) {
            setMode(Mode.FLY);
        } else if (id == playerExitAnimation) {
            if (currentHP > 0) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                getOutTimer.stop();
                setMode(Mode.DIE);
            }
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        // A respawned aircraft hides the HUD element for its sub-type.
        if (isRespawn) {
            HUDManager.setVisible(subTypeId, false);
        }
    }

    /**
     * Turns the gun one step, then plays the looping shoot animation while shoot is held and idle
     * otherwise. Rounds come from event 100 in handleAnimationEventData, not from here.
     */
    public final void updateGunAnimation() {
        updateGunRotation();

        if (shootPressed) {
            gunAnimation.play(Constants.MACHINE_GUN.shootAnimation, false, -1);
        } else {
            gunAnimation.play(Constants.MACHINE_GUN.idleAnimation, false, -1);
        }

        if (shootPressed) {
            gunAnimation.play(Constants.MACHINE_GUN.shootAnimation, false, -1);
        } else {
            gunAnimation.play(Constants.MACHINE_GUN.idleAnimation, false, -1);
        }
    }

    /**
     * Tests axis-aligned overlap of the bounds with rect. While the camera is not tracking, a
     * ridden aircraft counts as visible anywhere.
     */
    @Override
    public boolean isVisibleIn(Rect rect) {
        if (CameraController.isTracking()) {
            return boundLeft < rect.right && boundRight > rect.left && boundTop < rect.bottom && boundBottom > rect.top;
        }
        return isLocked() || (boundLeft < rect.right && boundRight > rect.left && boundTop < rect.bottom && boundBottom > rect.top);
    }

    @Override
    public float getHitBoxWidth() {
        return collision.getWidth();
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        if (!hiddenForRespawn) {
            SpineSkeleton.drawAtPoint(g, animation.skeleton.skeleton, cameraOffset);
            if (gunVisible)
                SpineSkeleton.drawAtPoint(g, gunAnimation.skeleton.skeleton, cameraOffset);
            // The tint is applied after drawing, so a colour change shows on the next frame's
            // draw.
            if (tintColor != null) {
                animation.skeleton.skeleton.setColor(tintColor);
            }
            if (tintColor != null) {
                gunAnimation.skeleton.skeleton.setColor(tintColor);
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraOffset) {
        // The overlay and collision outline appear only when Debug.showDebugInfo is set.
        if (Debug.showDebugInfo) {
            DebugScreenDisplay.addValue("anim", PlatformService.getStringForHash(animation.currentAnimationId));
            DebugScreenDisplay.addValue("collH", Float.valueOf(collision.getHeight()));
            DebugScreenDisplay.addValue("pos: ", position);
            collision.paint(g, cameraOffset);
        }
    }

    /**
     * During HURT the aircraft still moves and aims, but it neither fires nor tilts.
     */
    public final void updateHurt() {
        moveFromInput();
        updateGunRotation();
    }

    /**
     * Targets are cleared every frame and only held keys set them again, so releasing all keys
     * eases speed toward zero.
     */
    public final void moveFromInput() {
        stopVelocity();
        applyDirectionInput();
        moveByVelocity();
    }

    public void moveByVelocity() {
        // offset.x holds an unsigned speed. Example: offset 4, horizontalDirection -1 and
        // animationSpeed 1 move x by -4. The sign fields keep their last values, so speed left
        // after release keeps drifting the same way.
        offset.x = lerpVelocityX(targetVelocityX);
        // Horizontal sign comes from horizontalDirection. Right input sets it to 1, left to -1.
        position.x += offset.x * horizontalDirection * animationSpeed;
        offset.y = lerpVelocityY(targetVelocityY);
        position.y += offset.y * directionY * animationSpeed;
    }

    /**
     * With no target, the speed goes through Utility.applyDeadZone using velXLerpSpeed instead of
     * being lerped to zero. Otherwise it is lerped toward the target by velXLerpSpeed.
     */
    public float lerpVelocityX(float targetVelocityX) {
        if (targetVelocityX == 0) {
            return Utility.applyDeadZone(offset.x, velXLerpSpeed);
        }
        return Utility.lerp(offset.x, targetVelocityX, velXLerpSpeed);
    }

    /**
     * Same rule for vertical speed, using verticalLerpSpeed.
     */
    public float lerpVelocityY(float targetVelocityY) {
        if (targetVelocityY == 0) {
            return Utility.applyDeadZone(offset.y, verticalLerpSpeed);
        }
        return Utility.lerp(offset.y, targetVelocityY, verticalLerpSpeed);
    }

    /**
     * Keys are checked in order, so left beats right and down beats up when both are held. The
     * target speed comes from setHorizontalVelocity or setVerticalVelocity.
     */
    public void applyDirectionInput() {
        if (rightPressed) {
            horizontalDirection = 1;
            setHorizontalVelocity();
        }

        if (leftPressed) {
            horizontalDirection = -1;
            setHorizontalVelocity();
        }

        if (upPressed) {
            directionY = -1;
            setVerticalVelocity();
        }

        if (downPressed) {
            directionY = 1;
            setVerticalVelocity();
        }
    }

    public void stopVelocity() {
        targetVelocityX = 0;
        targetVelocityY = 0;
    }

    /**
     * While onGround, the vertical target is zero for both up and down; the horizontal setter does
     * the same.
     */
    public void setVerticalVelocity() {
        targetVelocityY = flySpeedVertical;

        if (onGround) {
            targetVelocityY = 0;
        }
    }

    public void setHorizontalVelocity() {
        targetVelocityX = flySpeedHorizontal;

        if (onGround) {
            targetVelocityX = 0;
        }
    }

    /**
     * Tilt is 10 when flying the way the aircraft faces and -10 when flying against it. Up held
     * then overrides it to -10, and down held to 0. Example: spawnDirection -1 with left held sets
     * horizontalDirection to -1, which matches, giving 10.
     */
    public final void updateBodyRotationTarget() {
        targetBodyRotation = 0;
        if (leftPressed || rightPressed) {
            if (spawnDirection == horizontalDirection) {
                targetBodyRotation = 10;
            } else {
                targetBodyRotation = -10;
            }
        }

        if (upPressed) {
            targetBodyRotation = -10;
        } else if (downPressed) {
            targetBodyRotation = 0;
        }
    }

    public void updateBodyRotation() {
        // The lerped tilt is stored in positionZ, which updateGunPosition passes on as the gun's
        // rotation.
        positionZ = Utility.lerp(positionZ, targetBodyRotation, bodyRotLerpSpeed);
        // The gun skeleton's explosion bone follows the aim angle every frame.
        explosionBone.setRotation(gunAimAngle);
    }

    @Override
    public void syncCachedPosition() {
        cachedPosition.x = position.x;
        cachedPosition.y = position.y;
    }

    /**
     * Every frame of the enter animation resets the aim to 180 and re-arms the missile, so a
     * missile is ready as soon as flight starts.
     */
    public final void updatePlayerEnter() {
        gunAimAngle = 180;
        missileReady = true;
        missileCooldownTimer.stop();
    }

    public final void updatePlayerExit() {
    }

    public final void updateReadyForEnter() {
        // On air levels the waiting animation is not advanced.
        if (LevelInfo.isAirLevel())
            return;

        advanceAnimation(animationSpeed);
    }

    public final void updateRespawn() {
        updateGunAnimation();

        // Missiles may fire while flying in; down is not checked here.
        if (jumpPressed && missileReady) {
            fireMissile();
            missileReady = false;
            missileCooldownTimer.start();
        }
        // The respawn ends once the aircraft's trailing edge, position minus half of
        // getAnimationWidth, is past the camera's left edge. beginRespawn starts it a full
        // getAnimationWidth left of that edge.
        float from = position.x - animation.getAnimationWidth() / 2;

        // Example: camera left 0 and animation width 200 put x at -200. The check needs x - 100 >
        // 0 before the move, so at respawnMoveSpeed 5 and animationSpeed 1 the switch to FLY
        // happens on the 62nd frame.
        position.x += respawnMoveSpeed * animationSpeed;

        if (from > CameraController.getLeft()) {
            setMode(Mode.FLY);
        }
    }

    /**
     * Runs the current mode's per-frame work. PLAYER_EXIT and DESTRUCTING have empty bodies, so
     * the aircraft neither moves nor aims in them.
     */
    public void updateMode() {
        switch (mode) {
            case FLY:
                updateFly();
                break;
            case DIE:
                updateDie();
                break;
            case PLAYER_EXIT:
                updatePlayerExit();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
            case PLAYER_ENTER:
                updatePlayerEnter();
                break;
            case HURT:
                updateHurt();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
            case RESPAWN:
                updateRespawn();
                break;
            default:
                break;
        }
    }

    /**
     * Down plus action in any mode except the three enter and exit modes starts PLAYER_EXIT, so
     * during DESTRUCTING the rider can still leave before the get-out timer ends. Down alone shows
     * the exit hint. Otherwise a ridden aircraft that is not dying calls
     * ControllerManager.onSurfaceChanged every frame.
     */
    public final void updateControllerState() {
        if (isTrapped) {
            return;
        }
        if (downPressed && !isEnteringOrExiting()) {
            if (jumpPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                ControllerManager.showExitHint();
            }
        } else if (isLocked() && !isDyingState()) {
            ControllerManager.onSurfaceChanged();
        }
    }

    /**
     * Example: collision max y 120 and position.y 100 give 20.
     */
    @Override
    public float getGroundDistance() {
        // Sub-type id 92 measures from the missile bone. Every other value uses the collision
        // box bottom.
        return (subTypeId == 92 ? missileBone.getWorldY() : collision.getMaxY()) - position.y;
    }

    /**
     * Example: position.y 100 and collision min y 70 give 30; snapToGround adds this back onto the
     * surface value.
     */
    @Override
    public float getFootOffset() {
        float minY = collision.getMinY();
        return position.y - minY;
    }

    /**
     * Probes just beyond the leading side (half the width plus this frame's speed) at mid height,
     * then at 0.55 of half the height to each side. Example: width 40, height 100, x 100, speed 3
     * and xDir 1 probe x 123 at y, y - 27.5 and y + 27.5. It returns true when nothing blocks. A
     * hurt-without-collision polygon damages but never blocks.
     */
    public boolean moveHorizontally(float xDir) {
        float checkX = position.x + collision.getWidth() / 2f * xDir + offset.x * xDir;
        float checkY = position.y;

        CollisionPoly collisionPoly = PolygonMap.getInstance().getCollisionPolyMasked(checkX, checkY, CollisionPoly.PLAYER_MASK);

        if (collisionPoly == null) {
            checkY -= collision.getHeight() / 2 * 0.55f;
            collisionPoly = PolygonMap.getInstance().getCollisionPolyMasked(checkX, checkY, CollisionPoly.PLAYER_MASK);
        }

        if (collisionPoly == null) {
            checkY = position.y + collision.getHeight() / 2 * 0.55f;
            collisionPoly = PolygonMap.getInstance().getCollisionPolyMasked(checkX, checkY, CollisionPoly.PLAYER_MASK);
        }

        if (collisionPoly == null
                || collisionPoly.ignoreTopAndSideCollision
                || collisionPoly.ignorePlayer
                || collisionPoly.ignoreRides) {
            return true;
        }

        if (collisionPoly.deathCollider || collisionPoly.hurtNoCollision) {
            if (collisionPoly.hurtNoCollision) {
                int damageDir = collisionPoly.shock ? 2 : 1;

                takeDamage(null, collisionPoly.damage, damageDir);
            }

            return true;
        }

        // The clamp test multiplies both sides by xDir so one comparison serves both directions.
        // Example: xDir -1, width 40, x 100 and wall x 85 give -80 against -85, so x becomes 105
        // and the method returns false.
        float minX = Utility.nearestValue(collisionPoly.getXExtent(collisionPoly.lastCheckY), position.x);
        if ((position.x + collision.getWidth() / 2f * xDir) * xDir > minX * xDir) {
            position.x = minX - collision.getWidth() / 2f * xDir;
            if (collisionPoly.hurtCollider) {
                int damageDir = collisionPoly.shock ? 2 : 1;

                takeDamage(null, collisionPoly.damage, damageDir);
            }
            return false;
        }
        return true;
    }

    /**
     * Checks the facing side and stores whether it was clear in isVisible, which updateFly reads
     * to drop horizontal speed. A blocked front or a pending needsGunReset resets the gun timer,
     * and the flag is then cleared. The opposite side is checked only for its clamp; its result is
     * ignored.
     */
    public void updateWallCollision() {
        isVisible = moveHorizontally(horizontalDirection);
        if (!isVisible || needsGunReset) {
            resetGunTimer();
        }

        needsGunReset = false;
        moveHorizontally(-horizontalDirection);
    }

    /**
     * Probes at position.y minus half the height plus offset.y, first 0.45 of half the width ahead
     * without a mask, then the same distance behind with the player mask. On an ordinary polygon,
     * the collision edge is placed 5 units past the polygon's nearest y extent. Ignorable or
     * hazard polygons leave the position alone, and a death polygon kills through onKilled with
     * killDie true.
     */
    @Override
    public void snapToGround() {
        float x = position.x;
        float y = position.y - collision.getHeight() / 2f + offset.y;
        float scanX = horizontalDirection * (collision.getWidth() / 2f * 0.45f);

        CollisionPoly collisionPoly = PolygonMap.getInstance().getCollisionPolyAt(x + scanX, y);

        if (collisionPoly == null) {
            collisionPoly = PolygonMap.getInstance().getCollisionPolyMasked(x - scanX, y, CollisionPoly.PLAYER_MASK);
        }

        if (collisionPoly == null
                || collisionPoly.ignoreTopAndSideCollision
                || collisionPoly.bossCollider
                || collisionPoly.ignorePlayer
                || collisionPoly.deathCollider
                || collisionPoly.hurtNoCollision
                || collisionPoly.ignoreTopCollision) {
            if (collisionPoly != null && collisionPoly.deathCollider) {
                onKilled(null, 1, false, true);
            }
            return;
        }
        float maxY = Utility.nearestValue(collisionPoly.getYExtent(collisionPoly.lastCheckX), y);
        position.y = maxY + getFootOffset() + 5;
    }

    /**
     * Not applied while up is held. The probe y is position.y plus last frame's groundDistance
     * plus offset.y, which equals the collision max y if the position has not changed since.
     * Unlike snapToGround, no ignore flags are checked. A hurt polygon damages and stops, a death
     * polygon kills, and any other hit sets position.y to the nearest y extent minus half the
     * height minus 10.
     */
    @Override
    public void snapToCeiling() {
        if (upPressed)
            return;
        float y = groundDistance;
        float x = position.x;
        y = position.y + y + offset.y;
        float scanX = horizontalDirection * (collision.getWidth() / 2f * 0.45f);

        CollisionPoly collisionPoly = PolygonMap.getInstance().getCollisionPolyAt(x + scanX, y);

        if (collisionPoly == null) {
            collisionPoly = PolygonMap.getInstance().getCollisionPolyMasked(x - scanX, y, CollisionPoly.PLAYER_MASK);
        }

        if (collisionPoly == null) {
            return;
        }

        if (collisionPoly.hurtNoCollision) {
            int damageDir = collisionPoly.shock ? 2 : 1;

            takeDamage(null, collisionPoly.damage, damageDir);
            return;
        }

        if (collisionPoly.deathCollider) {
            onKilled(null, 1, false, true);
            return;
        }

        float minY = Utility.nearestValue(collisionPoly.getYExtent(collisionPoly.lastCheckX), y);
        position.y = minY - collision.getHeight() / 2 - 10;
    }

    public final void updateGunPosition() {
        float boneX = machineGunBone.getWorldX();
        float boneY = machineGunBone.getWorldY();

        gunAnimation.applyTransform(boneX, boneY, positionZ);
    }

    public final void updateGunRotation() {
        // -999 means no aiming direction is held
        float angle = -999;

        if (upPressed && !leftPressed && !rightPressed)
            angle = 90;

        if (downPressed && !leftPressed && !rightPressed)
            angle = 270;

        // With spawnDirection 1, 180 aims right (velx takes its sign): the right key's, as it flies right
        if (spawnDirection != 1) {
            if (leftPressed) {
                if (upPressed)
                    angle = getDiagonalUpAngle();
                else if (downPressed)
                    angle = getDiagonalDownAngle();
                else
                    angle = 180;
            } else if (rightPressed) {
                if (upPressed)
                    angle = getBackUpAngle();
                else if (downPressed)
                    angle = getBackDownAngle();
                else
                    angle = 0;
            }
        } else {
            if (leftPressed) {
                if (upPressed)
                    angle = getBackUpAngle();
                else if (downPressed)
                    angle = getBackDownAngle();
                else
                    angle = 0;
            } else if (rightPressed) {
                if (upPressed)
                    angle = getDiagonalUpAngle();
                else if (downPressed)
                    angle = getDiagonalDownAngle();
                else
                    angle = 180;
            }
        }

        // Turns by a fixed machineGunLerpSpeed step in the direction given by the sign of
        // angleDifference, snapping once within one step. Example: 40 degrees away with a step of
        // 15 leaves 25, then 10, which is within a step, so the aim lands on the target on the
        // second frame. With no key held the aim stays where it is.
        if (angle != -999) {
            float rotationStep = Utility.signNonZero(Utility.angleDifference(gunAimAngle, angle)) * machineGunLerpSpeed;
            gunAimAngle = Utility.addAngles(gunAimAngle, rotationStep);
            if (Math.abs(Utility.angleDifference(gunAimAngle, angle)) <= Math.abs(rotationStep)) {
                gunAimAngle = angle;
            }
        }
    }

    @Override
    public void handleAnimationEventData(int id, float param1, String param2) {
        // Event 15 turns the aircraft; the skeleton flip and the mirrored aim follow from
        // spawnDirection on the next frame.
        if (id == 15) {
            spawnDirection = -spawnDirection;
        } else if (id == 100) {
            // Direction comes from the aim angle, mirrored in x by spawnDirection. Example:
            // spawnDirection -1 and aim 0 give velx 1 and vely 0. Aim 90 gives vely -1, the same
            // sign directionY takes for up.
            float velx = -Utility.cosDegrees(gunAimAngle) * spawnDirection;
            float vely = -Utility.sinDegrees(gunAimAngle);
            // Spawns the bullet back along the barrel from the mount bone, using the rotated
            // muzzle length. gunOffsetAngle flips sign every shot, so consecutive rounds
            // alternate sides.
            float offsetx = machineGunBone.getWorldX() - gunOffsetLength * Utility.cosDegrees(gunOffsetAngle + gunAimAngle);
            float offsety = machineGunBone.getWorldY() - gunOffsetLength * Utility.sinDegrees(gunOffsetAngle + gunAimAngle);
            gunOffsetAngle = -gunOffsetAngle;

            // Bullet sprite rotation, mirrored when facing direction 1.
            float angle = spawnDirection == 1 ? 180 - gunAimAngle : gunAimAngle;

            // Example: machineGunDamage 5 with a multiplier of 3 gives rounds of 15.
            float damageBoost = damageBoostActive ? Player.damageBoostMultiplier : 1;
            float adjustedDamage = machineGunDamage * damageBoost;
            // Rounds sort one above this aircraft's sortKey, while missiles sort one below.
            bulletData.configureMotion(offsetx, offsety, velx, vely, 1, 1, angle, adjustedDamage, false, sortKey + 1);
            PlayerTankMachineGunBullet.spawn(bulletData);
            ScoreManager.accuracy.recordShot(typeId, null);
        } else if (id == 60 && !isRespawn) {
            // Events 60, 65 and 70 are ignored for a respawned aircraft, and each one stops the
            // looping sound started by beginDestructing.
            SoundManager.stopSoundInstance(365, engineSoundId);
            dieExplosions.clearEffects();
        } else if (id == 65 && !isRespawn) {
            SoundManager.stopSoundInstance(365, engineSoundId);
            // Only a ridden aircraft hands over on event 65. Unlike endPlayerExit, this transfer
            // sets hasExtra true and does not detach the aircraft.
            if (isLocked()) {
                ControllerManager.setKeyboardState();
                ControllerManager.onKeyDown();
                PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.currentTransfer();

                if (rideBone != null)
                    transferInfo.spawnPoint = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                else transferInfo.spawnPoint = null;

                transferInfo.sourceEntity = this;
                transferInfo.sourceIndex = subTypeId;
                transferInfo.hasExtra = true;
                transferInfo.hasSpecial = false;
                ViewGameplay.playerManager.setTransferPlayer(this);
                HUDManager.pauseHud();
            }

        } else if (id == 70 && !isRespawn) {
            SoundManager.stopSoundInstance(365, engineSoundId);
            // Event 70 bursts the explosion particles and hides the gun.
            dieExplosions.spawnParticles();
            dieExplosions.reset();
            gunVisible = false;
        }
    }

    @Override
    public void updateTimersAndEffects() {
        if (tintTimer.advance(animationSpeed)) {
            // Each firing toggles the tint: a RED tint goes back to white, and anything else
            // becomes Enemy.hitFlashColor.
            if (tintColor.equals(Color.RED)) {
                tintColor.set(1f, 1f, 1f, 1f);
            } else {
                tintColor.set(Enemy.hitFlashColor);
            }
        }

        // If the get-out timer runs out, the aircraft is destroyed with the rider still inside.
        if (getOutTimer.advance(animationSpeed)) {
            setMode(Mode.DIE);
        }

        // At 60 frames per unit this matches exactly 120 frames before the get-out time. For
        // maxTimeToGetOut 5 that is frame 180, when a faster 0.13 tint timer takes over. The
        // comparison is exact, so it fires only on that frame count.
        if (getOutTimer.getElapsedFrames() == maxTimeToGetOut * 60 - 120) {
            tintTimer = new Timer(0.13f);
            tintTimer.start();
        }

        // A completed cooldown re-arms the missile.
        if (missileCooldownTimer.advance(animationSpeed)) {
            missileReady = true;
        }

        updateFlashEffects();
        updateDamageTimers();
        updateFlashTimer();
        updateHealthBarEffects();
    }

    @Override
    public void applyMapInfo(EntityMapInfo mapInfo, boolean newSpawn) {
        super.applyMapInfo(mapInfo, newSpawn);

        String trapPlayerInVehicle = mapInfo.attributes.getOrDefault("trapPlayerInVehicle", "false");

        // Only the exact text "true" traps the rider.
        if (trapPlayerInVehicle.equals("true")) {
            isTrapped = true;
            ControllerManager.setKeyboardState();
            ControllerManager.onSurfaceChanged();
        }
    }

    /**
     * Ignored while isActive or isInvincible. A respawned aircraft always goes to DIE. Otherwise
     * killDie chooses DIE, and false chooses DESTRUCTING, which starts the get-out countdown. The
     * DIE checks keep beginDie from running again on repeat kills.
     */
    @Override
    public void onKilled(Entity source, int fromDir, boolean directHit, boolean killDie) {
        if (isActive || isInvincible) {
            return;
        }

        if (isRespawn) {
            if (mode != Mode.DIE) {
                setMode(Mode.DIE);
            }
        } else {
            if (killDie) {
                if (mode != Mode.DIE) {
                    setMode(Mode.DIE);
                }
            } else {
                setMode(Mode.DESTRUCTING);
            }
        }
    }

    public final void updateDestructing() {
    }

    /**
     * Zeroes HP, resets input, shows the exit effect at the playerIn bone, applies the hit flash
     * tint, starts the tint and get-out timers, and loops sound 365. If the rider leaves, the exit
     * animation's id finds HP at zero and sends the aircraft to DIE.
     */
    public final void beginDestructing() {
        currentHP = 0;
        ControllerManager.resetController(playerIndex);

        rideEffect = VFX.spawn(VFX.animOut, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);
        if (tintColor != null) {
            tintColor.set(Enemy.hitFlashColor);
        }
        tintTimer.start();
        getOutTimer.start();
        engineSoundId = SoundManager.playSound(365, true);
    }

    public final void endDestructing() {
        stopEntryVFX();
    }

    /**
     * Marks the current ride effect for removal; the reference itself stays set.
     */
    public void stopEntryVFX() {
        if (rideEffect != null) {
            rideEffect.setRemove(true);
        }
    }

    @Override
    public boolean canBeHurt() {
        return true;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public void onSwitchCollision(GameObject go) {
        // Sends child event 603 with this aircraft as the source; go must be a Switch_v2 or the
        // cast throws ClassCastException.
        if (isCollidable()) {
            ((Switch_v2) go).onChildEvent(603, this);
        }
    }

    @Override
    public void createHitBox() {
        // The collision follows the body skeleton, so getMaxY and getMinY change with its animated
        // pose.
        collision = new CollisionSpine(animation.skeleton.skeleton);
    }

    public final void beginFly() {
        // Loops the fly animation and shows the gun again.
        animation.play(flyAnimation, false, -1);
        gunVisible = true;
    }

    /**
     * Plays the hurt animation once; its id reaching handleIntEvent returns the aircraft to FLY.
     */
    public final void beginHurt() {
        animation.play(hurtAnimation, false, 1);
        resetHitState();
        resetHitBlink();
    }

    /**
     * Builds the body and gun skeletons and looks up every bone the rest of the class reads.
     * initHelicopter must run first, because it sets machineGunBoneName, which the lookup below
     * uses.
     */
    @Override
    public void parseMapInfo(EntityMapInfo mapInfo) {
        initHelicopter();
        animation.play(flyAnimation, false, -1);
        BitmapCacher.loadMachineGunPlayer();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        gunAnimation.play(Constants.MACHINE_GUN.idleAnimation, false, -1);

        machineGunBone = animation.skeleton.skeleton.findBone(machineGunBoneName);
        gunMuzzleBone = gunAnimation.skeleton.skeleton.findBone("bone4");
        explosionBone = gunAnimation.skeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.skeleton.skeleton.findBone("playerIn");

        rootBone = animation.skeleton.skeleton.getRootBone();
        gunRootBone = gunAnimation.skeleton.skeleton.getRootBone();

        setupAnimationBlends();
    }

    public final void beginPlayerEnter() {
        ControllerManager.setKeyboardState();
        isRiding = true;
        stopEntryVFX();
        animation.play(playerEnterAnimation, false, 1);
        // Updates the animation at once so the enter pose applies this frame rather than the next.
        animation.update();
    }

    public final void beginPlayerExit() {
        animation.play(playerExitAnimation, false, 1);
        gunAnimation.play(Constants.MACHINE_GUN.idleAnimation, false, -1);
    }

    /**
     * Runs on entering READY_FOR_ENTER. It skips the enter effect while the get-out timer runs,
     * and saves offsetX before setting the waiting value of 0.05, which endReadyForEnter undoes.
     */
    public final void beginReadyForEnter() {
        if (!isGetOutTimerRunning()) {
            rideEffect = VFX.spawn(VFX.animIn, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);
        }
        animation.play(readyForEnterAnimation, false, -1);
        savedSpeedFactor = offsetX;
        offsetX = 0.05f;
    }

    public final void beginRespawn() {
        // Starts one getAnimationWidth left of the camera at mid height and at full HP, then
        // updateRespawn flies it in.
        position.x = CameraController.getLeft() - animation.getAnimationWidth();
        position.y = CameraController.getCenterY();
        currentHP = maxHP;
        gunVisible = true;
        setSpawnHeight(99);
        animation.play(flyAnimation, false, -1);
    }

    /**
     * Zeroes HP, clears the tint and stops both timers so the flash and the get-out countdown end.
     * For a respawned aircraft, handleDeath runs here and, with lives left, calls setMode(RESPAWN)
     * inside this setMode(DIE). DIE's end hook runs, the mode becomes RESPAWN and beginRespawn
     * runs, so the outer call finishes in RESPAWN.
     */
    public final void beginDie() {
        currentHP = 0;
        tintColor.set(1f, 1f, 1f, 1f);
        tintTimer.stop();
        getOutTimer.stop();

        gunAnimation.play(Constants.MACHINE_GUN.idleAnimation, false, -1);

        animation.play(dieAnimation, false, 1);

        if (isRespawn)
            handleDeath();
    }

    public final void endDie() {
    }

    public final void endFly() {
    }

    public final void endHurt() {
    }

    /**
     * Hides the aircraft and turns off its hit box. With no lives left, deathTimer starts and
     * updateDie later queues the game-over screen.
     */
    public final void handleDeath() {
        hiddenForRespawn = true;
        dieExplosions.spawnParticles();
        gunVisible = false;
        setHitBoxActive(false);

        if (PlayerProfile.getRemainingLives() > 0)
            setMode(Mode.RESPAWN);
        else deathTimer.start();
    }

    @Override
    public void releaseController() {
        // Blocks this player's input first, then reports the level complete.
        ControllerManager.blockInput(playerIndex);
        ViewGameplay.getInstance().onLevelComplete();
    }

    /**
     * The argument is ignored; the speed always comes from Player.timeScale.
     */
    @Override
    public void setAnimationSpeed(float speed) {
        super.setAnimationSpeed(Player.timeScale);
    }

    @Override
    public void onEquip(Gun newGun) {
    }

    /**
     * Ridden means locked. In this class isRiding is set by beginPlayerEnter and by respawns, and
     * cleared by endPlayerExit.
     */
    @Override
    public boolean isLocked() {
        return isRiding;
    }

    @Override
    public boolean isDyingState() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    /**
     * Always runs the old mode's end hook before the new one's begin hook, even when both are the
     * same mode, so setMode(FLY) while in FLY restarts the fly animation. A setMode called from a
     * begin hook takes effect last.
     */
    public void setMode(Mode mode) {
        exitMode(this.mode);
        this.mode = mode;
        enterMode(mode);
    }

    public void enterMode(Mode mode) {
        switch (mode) {
            case FLY:
                beginFly();
                break;
            case DIE:
                beginDie();
                break;
            case PLAYER_EXIT:
                beginPlayerExit();
                break;
            case READY_FOR_ENTER:
                beginReadyForEnter();
                break;
            case PLAYER_ENTER:
                beginPlayerEnter();
                break;
            case HURT:
                beginHurt();
                break;
            case DESTRUCTING:
                beginDestructing();
                break;
            case RESPAWN:
                beginRespawn();
                break;
            default:
                break;
        }
    }

    public void exitMode(Mode mode) {
        switch (mode) {
            case FLY:
                endFly();
                break;
            case DIE:
                endDie();
                break;
            case PLAYER_EXIT:
                endPlayerExit();
                break;
            case READY_FOR_ENTER:
                endReadyForEnter();
                break;
            case PLAYER_ENTER:
                endPlayerEnter();
                break;
            case HURT:
                endHurt();
                break;
            case DESTRUCTING:
                endDestructing();
                break;
            case RESPAWN:
                endRespawn();
                break;
            default:
                break;
        }
    }

    @Override
    public void reset() {
    }

    /**
     * Hits are dropped while the aircraft is active, invincible, immune, hurt, dying, entering or
     * exiting, but a destroyed source still gets event 12. A fatal hit goes to onKilled with
     * killDie false, which means DESTRUCTING. Otherwise HP drops and the source gets event 11. The
     * switch to HURT then blocks further hits until the hurt animation ends.
     */
    @Override
    public void takeDamage(Entity enemy, float damage, int fromDir) {
        if (isActive || isInvincible || isImmuneTo(enemy) || isHurt() || isDyingState() || isEnteringOrExiting()) {
            if (enemy != null && enemy.destroyed) {
                enemy.onChildEvent(12, this);
            }
            return;
        }

        if (isFatal(damage)) {
            onKilled(enemy, fromDir, false, false);
            return;
        }

        reduceHealth(damage);
        if (enemy != null) {
            enemy.onChildEvent(11, this);
        }
        setMode(Mode.HURT);
        return;
    }

    @Override
    public void deallocate() {
    }

    /**
     * Pulses and drops each timer, frees the gun skeleton, releases the config and clears the bone
     * references before the base class disposes its own. The flag is cleared at the end, so a
     * later call runs again but finds these fields null and skips them.
     */
    @Override
    public void disposeFields() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        mode = null;

        if (tintTimer != null) {
            tintTimer.pulse();
        }
        tintTimer = null;

        if (getOutTimer != null) {
            getOutTimer.pulse();
        }
        getOutTimer = null;

        if (missileCooldownTimer != null) {
            missileCooldownTimer.pulse();
        }
        missileCooldownTimer = null;

        if (gunAnimation != null) {
            gunAnimation.deallocate();
        }
        gunAnimation = null;

        machineGunBone = null;
        gunMuzzleBone = null;
        explosionBone = null;
        missileBone = null;

        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;

        rideBone = null;

        super.disposeFields();
        isDeallocating = false;
    }

    @Override
    public void handleEntityReleased(Entity entity) {
        // For a destroyed entity, event 12 goes to its bullet rather than to the entity itself.
        if (entity != null && entity.destroyed) {
            entity.bullet.onChildEvent(12, this);
        }
    }

    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    @Override
    public boolean isCollidable() {
        return true;
    }

    @Override
    public void updateCameraTarget() {
        // Takes over the camera only when it is following an entity of type Player.ID.
        if (CameraController.getTargetEntity().typeId == Player.ID) {
            CameraController.setTargetEntity(this);
        }
    }

    @Override
    public void onActionDown(AG2Action action) {
        // SHOOT is tracked here for isShooting and the gun animation; every other action goes to
        // the base class.
        switch (action) {
            case SHOOT:
                shootPressed = true;
                return;
            default:
                super.onActionDown(action);
                return;
        }
    }

    @Override
    public void onActionUp(AG2Action action) {
        switch (action) {
            case SHOOT:
                shootPressed = false;
                return;
            default:
                super.onActionUp(action);
                return;
        }
    }

    @Override
    public void onSwitchMessageString(Switch_v2 sender, String message, String param) {
        super.onSwitchMessageString(sender, message, param);
        // A "change" message with "normal" hands over to a land player at the ride bone. The
        // transfer carries this aircraft's own mapInfo with playerType rewritten to "land". Then
        // every sound stops, the HUD pauses and the player is killed.
        if (message.equals("change") && param.equals("normal")) {
            PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.currentTransfer();

            if (rideBone != null)
                transferInfo.spawnPoint = new Point(rideBone.getWorldX(), rideBone.getWorldY());
            else transferInfo.spawnPoint = null;

            transferInfo.sourceEntity = this;
            transferInfo.sourceIndex = subTypeId;
            transferInfo.hasExtra = false;
            transferInfo.hasSpecial = false;

            mapInfo.attributes.put("playerType", "land");
            transferInfo.playerMapInfo = mapInfo;

            ViewGameplay.playerManager.setTransferPlayer(this);

            SoundManager.stopAll();
            HUDManager.pauseHud();
            killPlayer(true);
        }
    }

    @Override
    public void onTransferred(PlayerManager.TransferInfo data) {
        // Moves the collision onto the "rideableVehicle" layer.
        collision.setLayer("rideableVehicle");
    }

    /**
     * FLY is the ridden state. PLAYER_ENTER, PLAYER_EXIT and READY_FOR_ENTER cover mounting,
     * dismounting and waiting empty. HURT and DESTRUCTING follow damage, DIE ends the aircraft,
     * and RESPAWN flies a respawned one back in from the left.
     */
    enum Mode {
        FLY,
        DIE,
        HURT,
        PLAYER_EXIT,
        READY_FOR_ENTER,
        PLAYER_ENTER,
        DESTRUCTING,
        RESPAWN
    }
}
