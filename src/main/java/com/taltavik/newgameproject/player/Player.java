/*
 * The plane and each ride share the damage, death and input paths here, while only the plane gets
 * a PlayerStateManager; many methods test stateManager and fall back for rides. Many methods are
 * thin aliases that forward to one another, so a ride that overrides any name in a chain changes
 * every caller of that chain. Each frame updateMovement applies held keys to targetPosition, lets
 * the state manager move the plane, then updates animation, hit box, timers, drones and ability
 * centres. Ability values arrive as key and value strings through applyAbility and land in public
 * fields that other entities read.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.SlowMoVisuals;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.DropPod;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.DecorationTruck;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.ChaserDroneUnlimited;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDroneUnlimited;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.TargetedThunder;
import com.taltavik.newgameproject.sf2.TetherPowerUp;
import com.taltavik.newgameproject.sf2.activeAbilities.ImmunityShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingAbility;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingBouncyShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingFireBalls;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingLaserShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingShield;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * The player's plane (typeId 100) and the base of the rides. ViewGameplay drags it through
 * dragOffset, which moves targetPosition; the fly state puts the plane on targetPosition. Hits
 * arrive as child event 10 and go through onDamaged: a hit that leaves health above zero hurts,
 * the last one kills. Dying costs a life; respawn brings back full health while lives remain.
 */
public class Player extends GameObject implements ControllerListener {

    /**
     * Type id given to GameObject by the map constructor.
     */
    public static final int ID = 100;

    /** Shared speed of the player and its bullets; slow motion lowers it. */
    public static float timeScale = 1;
    /**
     * Distance a held direction key adds to targetPosition per update, before speedFactor is
     * applied.
     */
    public static float runSpeed = 6;
    public static float dieSpeed = 4;
    /**
     * Length given to hurtBlinkTimer when initPlayer builds it; a change only applies to timers
     * built afterwards.
     */
    public static float hurtBlinkTime = 1;
    public static float damageBoostMultiplier = 2;
    /**
     * Health every player starts with in initPlayer; an HP map attribute or the maxHP ability
     * replaces it.
     */
    public static float defaultMaxHP = 100;
    public static String invincibleVariantName = "invincible";

    /**
     * Built only by the map constructor, so it is null on rides; the state queries below check for
     * that.
     */
    public PlayerStateManager stateManager;
    public Constants.PlayerAnims constants = new Constants.PlayerAnims();

    // position and movement
    public Point targetPosition = new Point();
    /**
     * Per-frame accumulator: ViewGameplay drags and held keys add to it, and updateMovement moves
     * it into targetPosition and zeroes it. targetPosition is where the plane is asked to be;
     * setPosition and resetState set it equal to position so nothing pulls the plane away.
     */
    public Point dragOffset = new Point();
    /**
     * Copied from position at the end of each update.
     */
    public Point centerPosition = new Point();
    /**
     * Holds x and y of position, refreshed each update through syncCachedPosition.
     */
    public Point cachedPosition = new Point();
    public Point savedRespawnPoint;
    public ArrayList<Point> respawnPoints = new ArrayList<>();
    public int respawnState;
    public float slopeAngle;
    public float groundDistance;
    public float verticalOffset;
    public float maxVelocityY = 20;
    public float scrollSpeed;
    public float platformSpeed;
    public float gunSpeedFactor = 1;
    public int direction = 1;
    public boolean isScrolling;
    public boolean isMoving;
    public boolean onGround;
    public boolean isManualAxisEnabled;
    public boolean immuneToEnemies;
    public boolean movementBlocked;
    public boolean needsGunReset;
    public boolean inWater;
    public boolean skipCollisionCheck;
    public boolean pathClear = true;
    public int moveDirection = 1;
    public int surfaceType;
    public int hitBoxIndex;
    /**
     * Set by onGroundCollision; updateFootState derives onGround from whether it is null.
     */
    public CollisionPoly groundPoly;

    // input
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    /**
     * Read by isShooting and isAttacking, so holding shoot is what lets boardTouchedRide take a
     * left ride back; onDeath clears it.
     */
    public boolean shootPressed;
    public boolean jumpPressed;

    // identity and transfer between plane and rides
    public int playerId = 1;
    /**
     * Key for ControllerManager.blockInput at victory and, through getId, for PlayerInventory.
     */
    public int playerIndex;
    public int vehicleState;
    public boolean flagO;
    public boolean flagP;
    public boolean transferFlag;
    public boolean isRiding;
    /**
     * Set by a ride the player left; boardTouchedRide reads and clears it every frame.
     */
    public Player rideVehicle;
    public SlowMoVisuals slowMoVisuals;
    public DictionaryKeyValue<String, Switch_v2> switches;
    public BulletData bulletData;
    /** The tank's name for bulletData (the tank declares a bulletData of its own). */
    public BulletData shotData;
    /**
     * Null unless assigned; updateBoostTimer skips it while it is null.
     */
    public Timer damageBoostTimer;

    // health and damage
    public float shieldHP;
    public boolean isInvincible;
    public boolean damageFlag = true;
    public boolean damageBoostActive;
    /**
     * While set, the player is not drawn, not collidable and not targetable; resetState adds a
     * DropPod when it is set.
     */
    public boolean hiddenForRespawn;
    public boolean playerFrozen;
    public boolean cameraSuspended;
    public boolean fireBlastBoost;
    public float speedBoost;
    public float blendFactor = 1;
    /**
     * Also the hit and respawn invulnerability: isInvulnerable is true while it runs, and
     * renderSelf blinks the player meanwhile.
     */
    public Timer hurtBlinkTimer;
    /**
     * Advanced by updateDeath only when not null.
     */
    public Timer deathTimer;
    public Timer frameTimer;
    public Color tintColor;
    public DieExplosions dieExplosions;
    /**
     * Consumed and cleared every frame by boardTouchedRide.
     */
    public Entity touchedVehicle;
    public Entity companionEntity;
    /**
     * Follows the player's position every frame through updateAttachments while not null.
     */
    public Entity heldObject;
    public VFX rideEffect;
    public ParticleFX gunEffect;
    public int transformType;
    public float transformProgress;

    // guns, drones and power-ups
    public Gun weapon;
    public boolean suppressEquipSound;
    public ArrayList<Drone> drones = new ArrayList<>();
    /**
     * Spawners added by addBulletSpawners, which also makes them children of the player.
     */
    public ArrayList<BulletSpawner> powerUpSpawners = new ArrayList<>();
    public Point absorbCenter = new Point();
    /**
     * Zero means the bullet absorber is off (isAbsorbingBullets).
     */
    public int absorbRadius;
    public float absorbSpeed;
    public Point shieldCenter = new Point();
    /**
     * Zero means the shield is off (isShieldActive).
     */
    public int shieldRadius;
    public boolean isOnHoverBoard;

    // abilities: applyAbility sets these, the player's update and the abilities' readers use them
    /** 2 in water: bullets then use their water impacts (no writer found yet). */
    public int environmentType;
    /** The bone a tether is drawn from; the plane's (or the ride's) root bone. */
    public Bone tetherAnchor;
    /** Widens the pickup box of power-ups (PowerUps) and of coins (Coin). */
    public float pickupRangeFactor;
    /**
     * Multiplies runSpeed for held keys; 0, the value while unset, counts as 1.
     */
    public float speedFactor;
    /** Added to the player's bullet spawners' timer step. */
    public float fireRateBonus;
    /** Added to the wave spawn timer's step while reducePowerUpInterval is active. */
    public float powerUpIntervalBonus;
    /** Scores at which deathNova and lifeSteal trigger are multiples of these. */
    public float deathNovaInterval = 1;
    public float lifeStealInterval = 1;
    /** Health one collected health orb gives back, up to maxHP. */
    public float healthOrbHP = 1;
    /** Scales the health of the player's bullets when not 1. */
    public float damageMultiplier = 1;
    /** While set, a bullet's impact only flags it for destruction instead of deactivating it. */
    public boolean primaryImpactShield;
    public boolean secondaryImpactShield;
    public boolean isInvisibleToEnemies;
    /** Drones fire only while the player may shoot. */
    public boolean shootingEnabled = true;
    /** Actions a tutorial message holds down until it is hidden. */
    public AG2Action[] externalActions;

    // skeleton bones
    public Bone rootBone;
    public Bone gunRootBone;
    public Bone playerInBone;
    public Bone sideGunBone;
    public Bone upGunBone;
    public Bone downGunBone;
    /**
     * Null when the skeleton has no hoverBoard bone; boardHoverBoard then checks no boards at all.
     */
    public Bone hoverBoardBone;
    public Slot hoverBoardSlot;

    public Player(EntityMapInfo mapInfo) {
        // initPlayer runs right after super, so health and the blink timer exist before anything
        // can hurt the player.
        super(ID, mapInfo);
        initPlayer();
        // A level's player starts with none of the last run's abilities; applyAbility builds them.
        RotatingShield.clearInstance();
        RotatingBouncyShield.clearInstance();
        RotatingLaserShield.clearInstance();
        ImmunityShield.clearInstance();
        RotatingFireBalls.clearInstance();
        TargetedThunder.initHitTargets();
        TetherPowerUp.initHitTargets();
        // The skeleton must exist before the hit box built on it and before the bone lookups
        // below.
        animation = createAnimation();
        // The hit box follows the skeleton's own shape rather than a fixed box.
        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayer("playerLayer");
        // A health bar that already exists is kept; a new one is made only when there is none.
        if (healthBar == null)
            healthBar = new HealthBar(this, "top", position);
        hoverBoardBone = animation.skeleton.skeleton.findBone("hoverBoard");
        hoverBoardSlot = animation.skeleton.skeleton.findSlot("hoverBoard");
        // Abilities tether from the root bone, and centerBone uses that same bone.
        tetherAnchor = animation.skeleton.skeleton.getRootBone();
        centerBone = tetherAnchor;
        // Made after the animation, hit box and bones exist.
        stateManager = new PlayerStateManager(this);
        // The fly state turns a flying plane left and right; it leaves animation 0 (none) alone.
        animation.setAnimation(Constants.SF2.PLAYER_ANIMS.FLY_STRAIGHT, false, -1);
    }

    /**
     * Rides pass the type id of the vehicle they were built from (the aircraft and the submarine
     * read it as subTypeId), and no map info. A ride drives itself through its own modes, so it
     * gets no state manager; its skeletons and hit box are built here, before its constructor starts its enter
     * mode. Its health shows in the HUD as the player's (HUDChargeBar); PlayerManager configures
     * the bar it keeps on each transfer.
     */
    public Player(int typeId, BulletData bulletData, EntityMapInfo mapInfo) {
        super(typeId);
        // The ride's own type id doubles as its subTypeId.
        subTypeId = typeId;
        this.bulletData = bulletData;
        // shotData and bulletData are the same object.
        this.shotData = bulletData;
        this.mapInfo = mapInfo;
        // A new health bar every time, unlike the plane, which keeps an existing one.
        healthBar = new HealthBar(this, "top", position);
        initPlayer();
        // parseMapInfo calls initFromMap, empty here, which a ride can fill to build its skeletons
        // before createHitBox runs.
        parseMapInfo(mapInfo);
        createHitBox();
        if (collision != null) { // a ride's; the plane's type alone builds none
            collision.setLayer("playerLayer");
            // As on the plane, both the centre and the tether anchor are the skeleton's root bone.
            centerBone = tetherAnchor = animation.skeleton.skeleton.getRootBone();
        }
    }

    /**
     * final, so no subclass can replace the reset of health and the blink timer that both
     * constructors rely on.
     */
    public final void initPlayer() {
        maxHP = defaultMaxHP;
        currentHP = maxHP;
        // A new timer on every call, so a changed hurtBlinkTime applies to the next player built.
        hurtBlinkTimer = new Timer(hurtBlinkTime);
        initTimersAndLists();
    }

    public Animation createAnimation() {
        // Loads the shared air skeleton into BitmapCacher before the animation is built from it.
        BitmapCacher.loadPlayerAirSkeleton();
        return new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
    }

    public void initTimersAndLists() {
    }

    public void initFromMapInfo(EntityMapInfo mapInfo, boolean newSpawn) {
        applyMapInfo(mapInfo, newSpawn);
    }

    public void applyMapInfo(EntityMapInfo mapInfo, boolean newSpawn) {
        this.mapInfo = mapInfo;
        // An HP attribute of "250" makes both maximum and current health 250; without it both stay
        // as they are.
        if (mapInfo != null && mapInfo.attributes.containsKey("HP")) {
            maxHP = Float.parseFloat(mapInfo.attributes.get("HP"));
            currentHP = maxHP;
        }
    }

    /** Rides built their skeletons in their constructor. */
    public void applyConfig(ConfigrationAttributes config) {
        // Guards against a second build replacing an animation that already exists.
        if (animation == null)
            parseMapInfo(mapInfo);
    }

    public void loadAttributes(ConfigrationAttributes config) {
        applyConfig(config);
    }

    public void parseMapInfo(EntityMapInfo mapInfo) {
        initFromMap(mapInfo);
    }

    /** The plane builds its skeleton in its constructor. */
    public void initFromMap(EntityMapInfo mapInfo) {
    }

    public void finishInit() {
        setupAnimationBlends();
    }

    public void setupAnimBlends() {
        setupAnimationBlends();
    }

    /** Cross-fades between the skeleton's animations. */
    public void setupAnimationBlends() {
        // Each link is checked, since a ride may have no skeleton or state data; the default mix
        // applies to every pair of animations that has no mix of its own.
        if (animation != null && animation.skeleton != null && animation.skeleton.stateData != null) {
            animation.skeleton.stateData.setDefaultMix(0.1f);
        }
    }

    public void applyTransferInfo(PlayerManager.TransferInfo info) {
        // Chain applyTransferInfo, then onTransfer, then onTransferred, which is empty; a ride can
        // override any link to react to a transfer.
        onTransfer(info);
    }

    public void onTransfer(PlayerManager.TransferInfo info) {
        onTransferred(info);
    }

    public void onTransferred(PlayerManager.TransferInfo info) {
    }

    // ----- rules: damage, death, lives, respawn, victory

    /**
     * Event 10 is a hit from a bullet or enemy; the damage is the source's damage.
     */
    @Override
    public void onChildEvent(int eventID, Entity child) {
        // Other event ids, and a null child, are ignored; the damage type passed is 0.
        if (eventID == 10 && child != null) {
            onDamaged(child, child.damage, 0);
        }
    }

    /** A laser beam's hit (GameObject.takeDamage's path); the beam's zero ability bonus is no hit. */
    @Override
    public void receiveDamage(Entity child, float damage) {
        // A zero or negative amount is dropped before any invulnerability check.
        if (damage > 0) {
            onDamaged(child, damage, 0);
        }
    }

    /**
     * Ignored while invulnerable (in the hurt blink too), immune to the source, hurt or victorious; a destroyed
     * source still gets event 12. A hit that would take health to zero kills, any other hurts and tells the source
     * with event 11.
     */
    public void onDamaged(Entity source, float damage, int type) {
        takeDamage(source, damage, type);
    }

    /** The aircraft's name for onDamaged. */
    public void takeDamage(Entity source, float damage, int type) {
        // Any ignore condition ends the hit with no health change, no state change and no event
        // 11; onEntityCollide only sends event 12 to a source that is already destroyed.
        if (isInvulnerable() || isImmune(source) || isHurt() || isVictorious()) {
            onEntityCollide(source);
            return;
        }
        // Checked before reduceHealth, so a fatal hit leaves currentHP unchanged and goes straight
        // to death. At 30 health, 30 damage kills, while 29 leaves 1 and hurts.
        if (isFatalDamage(damage)) {
            handleDeath(source, type, false, false);
            return;
        }
        // reduceHealth also starts the blink timer, so further hits are ignored until it ends.
        reduceHealth(damage);
        if (source != null) {
            source.onChildEvent(11, this);
        }
        // State 15 is the one isHurt tests, so entering it also blocks further damage while it
        // lasts.
        stateManager.setState(stateManager.getState(15));
        // Gameplay's red overlay shows the hit (there is no gameplay view outside a level).
        if (ViewGameplay.instance != null) {
            ViewGameplay.instance.redEffectFront.start();
        }
    }

    /** A destroyed source still gets event 12 when a hit is ignored. */
    public void onEntityCollide(Entity source) {
        notifyEntityLinked(source);
    }

    public void notifyEntityLinked(Entity source) {
        handleEntityReleased(source);
    }

    public void handleEntityReleased(Entity source) {
        // Only a source already flagged destroyed gets event 12.
        if (source != null && source.destroyed) {
            source.onChildEvent(12, this);
        }
    }

    public boolean isFatal(float damage) {
        return isFatalDamage(damage);
    }

    public void reduceHP(float damage) {
        reduceHealth(damage);
    }

    public boolean isImmuneTo(Entity source) {
        return isImmune(source);
    }

    public boolean ignoresAttacker(Entity source) {
        return isImmune(source);
    }

    public boolean canTakeDamage() {
        return canBeHurt();
    }

    public boolean canBeHurt() {
        return canCollide();
    }

    public boolean canCollide() {
        return true;
    }

    public boolean canRide() {
        return true;
    }

    public boolean isFatalDamage(float damage) {
        // Less-or-equal: damage equal to the remaining health kills.
        return currentHP - damage <= 0;
    }

    public void reduceHealth(float damage) {
        // Floored at zero; takeDamage only reaches it for hits that are not fatal.
        currentHP = Math.max(0, currentHP - damage);
        hurtBlinkTimer.start();
    }

    public boolean isImmune(Entity source) {
        // Only hits from the player itself are ignored by this check.
        return source == this;
    }

    public boolean isHurt() {
        return stateManager != null && stateManager.currentState != null && stateManager.currentState.stateId == 15;
    }

    public boolean isDying() {
        return isDyingState();
    }

    public boolean isDyingState() {
        return isDeadMode();
    }

    public boolean isDeadMode() {
        return stateManager != null && stateManager.currentState != null && stateManager.isDead();
    }

    public boolean isDead() {
        return isDying();
    }

    public boolean isInvulnerable() {
        // Three sources of invulnerability: the isInvincible flag, dying, and the hurt blink after
        // a hit or a respawn.
        return isInvincible || isDying() || hurtBlinkTimer.isRunning();
    }

    /**
     * Kills the player; deathZone is a kill by the level itself (a pit, a crusher).
     */
    public void handleDeath(Entity killer, int deathType, boolean keepCamera, boolean deathZone) {
        onKilled(killer, deathType, keepCamera, deathZone);
    }

    /** The aircraft's name for handleDeath. */
    public void onKilled(Entity killer, int deathType, boolean keepCamera, boolean deathZone) {
        onDeathTrigger(killer, deathType, keepCamera, deathZone);
    }

    /** The submarine's name for handleDeath. */
    public void onDeathTrigger(Entity killer, int deathType, boolean keepCamera, boolean deathZone) {
        // die receives the killer, the type and keepCamera; deathZone goes no further than this.
        stateManager.die(killer, deathType, keepCamera);
    }

    public void killPlayer(boolean keepCamera) {
        // A kill with no killer and death type 0.
        handleDeath(null, 0, keepCamera, false);
    }

    /**
     * Entered with the die state: the death costs one life.
     */
    public void onDeath() {
        // The life is taken when dying starts; respawn later reads getRemainingLives to decide
        // between coming back and the save-me offer.
        PlayerProfile.setLives(PlayerProfile.getLives() - 1);
        // Clears the held shoot flag, so the player does not come back firing until shoot is
        // pressed again.
        stopShooting();
    }

    /**
     * Runs when the die state's respawn timer ends. With a life left the player comes back at
     * the respawn point with full health; with none, it stays dead and the save-me offer
     * (ScreenSaveME, ViewGameplay.saveMeScreen) is shown.
     */
    public void respawn(Respawner.SpawnPointInfo info) {
        // With no lives left nothing is reset, so health, position and state stay as they were at
        // death.
        if (PlayerProfile.getRemainingLives() <= 0) {
            ViewGameplay.showSaveMeScreen();
            return;
        }
        if (info != null) {
            // A null info keeps the current position.
            position.set(info.point);
        }
        resetState();
    }

    /**
     * Full health and the fly state again; used by respawn and by save-me.
     */
    public void resetState() {
        // Health goes back to maxHP, not defaultMaxHP, so an ability's maxHP survives a respawn.
        currentHP = maxHP;
        // The target and the drag are matched to the current position, so the fly state does not
        // pull the plane back toward where it died.
        targetPosition.set(position);
        dragOffset.set(0, 0);
        // Respawn invulnerability reuses the hurt blink: the player blinks and ignores hits for
        // hurtBlinkTime.
        hurtBlinkTimer.start();
        initState();
        // Respawn and save-me hide the player; a drop pod brings it back (DropPod).
        if (hiddenForRespawn)
            PolygonMap.getInstance().addEntity(new DropPod(this, position));
    }

    public void initState() {
        initMode();
        // Only the plane is put back on the straight-flight animation; a ride with no state
        // manager keeps its own.
        if (stateManager != null)
            animation.setAnimation(Constants.SF2.PLAYER_ANIMS.FLY_STRAIGHT, false, -1);
    }

    public void initMode() {
        enterInitialState();
    }

    public void enterInitialState() {
        stateManager.initState();
    }

    public boolean tryRevive() {
        // Only a dead player is revived; otherwise the result is false and nothing changes.
        if (!isDead()) {
            return false;
        }
        resetState();
        return true;
    }

    public void triggerVictory() {
        ViewGameplay.inputBlocked = true; // gameplay's own block: touches, booster, coins homing in
        // Chain releaseController, releaseControls, unregisterControls, ending in
        // stateManager.triggerVictory, after ControllerManager has blocked this player's input.
        releaseController();
    }

    /** On victory the input is blocked; the rides end the level, the plane plays its victory state. */
    public void releaseController() {
        ControllerManager.blockInput(playerIndex);
        releaseControls();
    }

    public void releaseControls() {
        unregisterControls();
    }

    public void unregisterControls() {
        stateManager.triggerVictory();
    }

    public boolean isVictorious() {
        // takeDamage ignores every hit while the state id is 24.
        return stateManager != null && stateManager.currentState != null && stateManager.currentState.stateId == 24;
    }

    public void playVictoryEffect() {
    }

    public void clearEffects() {
        // The effect is flagged for removal before the reference is dropped, so the effect is
        // removed and not just forgotten.
        if (gunEffect != null) {
            gunEffect.setRemove(true);
        }
        gunEffect = null;
    }

    // ----- update

    @Override
    public void onUpdate() {
        updateMovement();
    }

    @Override
    public void updateMovement() {
        // Stores the previous position before anything moves, so lastX and lastY hold last frame's
        // values.
        beginUpdate();
        initialized = false; // off a truck's top until it touches one again (handleDefaultCollision)
        boardTouchedRide();
        boardHoverBoard();
        // Held direction keys move the plane as a drag does, runSpeed a step (times an ability's speedFactor).
        float step = runSpeed * (speedFactor > 0 ? speedFactor : 1);
        // Right minus left: runSpeed 6 with speedFactor 1.5 gives 9 per update, and holding both
        // keys cancels to 0.
        dragOffset.x += ((rightPressed ? 1 : 0) - (leftPressed ? 1 : 0)) * step;
        // Down adds to y and up subtracts, with the same step.
        dragOffset.y += ((downPressed ? 1 : 0) - (upPressed ? 1 : 0)) * step;
        targetPosition.x += dragOffset.x;
        targetPosition.y += dragOffset.y;
        // Zeroed every update, so each drag amount is applied once.
        dragOffset.set(0, 0);
        if (stateManager != null) {
            // update runs before checkStateChange, so the current state acts on this frame before
            // any change of state is chosen.
            stateManager.update();
            stateManager.checkStateChange();
        }
        // Animation and hit box update after the state has moved the plane, so hits are tested
        // against this frame's pose.
        animation.update();
        collision.update();
        syncCachedPosition();
        updateTimers();
        updatePositionHistory();
        updateCooldowns();
        updateDrones();
        updateAbilities();
        // getGroundDistance returns 0 here; a ride can override it.
        groundDistance = getGroundDistance();
    }

    /**
     * A ride the player touched becomes its transfer, which PlayerManager.applyTransfer carries out on the next
     * frame: a vehicle of the map (touchedVehicle, set by Enemy.isCollidingWith while the player fires) is built into a
     * ride (state 1), a ride the player got out of (rideVehicle, set by the ride) takes the player back while it fires
     * (state 2) and starts its enter mode again (onRestored). The ride keeps the
     * plane's map info, from which the plane is built again when the player gets out.
     */
    public void boardTouchedRide() {
        // A touched map vehicle comes first; a ride the player left only counts while the player
        // is shooting.
        Entity ride = touchedVehicle != null ? touchedVehicle : isAttacking() ? rideVehicle : null;
        // State 1 builds a ride from a map vehicle, and state 2 takes the player back into a ride;
        // when both fields are null the early return below catches it.
        int state = ride == touchedVehicle ? 1 : 2;
        // Both fields are cleared every frame, transfer or not, so a touch has to be reported
        // again on the next frame to count.
        touchedVehicle = null;
        rideVehicle = null;
        PlayerManager.TransferInfo info = ViewGameplay.playerManager == null ? null : ViewGameplay.playerManager.currentTransfer();
        // No transfer is made without a player manager or a current transfer slot, or when the
        // slot already names a player; the first player to fill the slot keeps it.
        if (ride == null || info == null || info.player != null)
            return;
        // The ride, the player and the plane's map info are stored before the state is set, so the
        // transfer has everything when it runs.
        info.sourceEntity = ride;
        info.player = this;
        info.playerMapInfo = mapInfo;
        PlayerManager.TransferInfo.setTransferState(info, state);
    }

    /**
     * A hover board of the map whose board the plane reaches carries it: the plane's hoverBoard
     * bone is lined up with the board (HoverBoard.attachToPlayer), which follows it until the plane
     * leaves it (its board out of the plane's hit box).
     */
    public void boardHoverBoard() {
        // Checks every game object every frame; a null hoverBoardBone ends the loop before its
        // first test.
        for (int i = 0; i < PolygonMap.getInstance().gameObjects.size() && hoverBoardBone != null; i++) {
            if (!(PolygonMap.getInstance().gameObjects.get(i) instanceof HoverBoard))
                continue;
            HoverBoard board = (HoverBoard) PolygonMap.getInstance().gameObjects.get(i);
            // Touching means the board's attach bone lies inside the plane's hit box.
            boolean touching = collision.containsPoint(board.attachBone.getWorldX(), board.attachBone.getWorldY());
            // The rider of a board that goes out of the hit box is marked as off the board.
            if (board.rider == this && board.isRiding && !touching) {
                isOnHoverBoard = false;
            } else if (!isOnHoverBoard && !board.isRiding && touching) {
                // Boarding needs the player off any board and the board free; setting
                // isOnHoverBoard also stops other boards from attaching later in the same loop.
                board.attachToPlayer(this);
                board.isRiding = isOnHoverBoard = true;
                // The target y is set to the current y, so the fly state does not pull the plane
                // off the board.
                targetPosition.y = position.y;
            }
        }
    }

    /** The shield and the bullet absorber sit on the player. */
    public void updateAbilities() {
        // Both centres follow the player, set after the other updates of the frame.
        shieldCenter.set(position);
        absorbCenter.set(position);
    }

    @Override
    public void updateLogic() {
    }

    public void updatePreviousPosition() {
        lastX = position.x;
        lastY = position.y;
    }

    public void updateTimers() {
        updateTimersAndEffects();
    }

    /** The aircraft's name for updateTimers. */
    public void updateTimersAndEffects() {
        updateBlinkTimer();
        updateBoostTimer();
        updateFlashTimer();
        updateInvincibilityTimer();
    }

    /** The hurt blink runs for hurtBlinkTime after a hit; the player is invulnerable meanwhile. */
    public void updateBlinkTimer() {
        // advance is given animationSpeed as the step; when it reports the end, the timer is
        // stopped, which ends the blink and the invulnerability.
        if (hurtBlinkTimer.advance(animationSpeed)) {
            hurtBlinkTimer.stop();
        }
    }

    public void updateFlashEffects() {
        updateBlinkTimer();
    }

    public void updateHitTimer() {
        updateBlinkTimer();
    }

    /** A damage boost lasts until its timer runs out. */
    public void updateBoostTimer() {
        // The boost flag drops when its timer ends; with no timer the flag stays as it is.
        if (damageBoostTimer != null && damageBoostTimer.advance(animationSpeed)) {
            damageBoostActive = false;
            damageBoostTimer.stop();
        }
    }

    public void updateDamageTimers() {
        updateBoostTimer();
    }

    public void updateDeathFlash() {
        updateBoostTimer();
    }

    public void updateFlashTimer() {
        // The frame timer is advanced only; nothing here reacts when it ends.
        if (frameTimer != null) {
            frameTimer.advance(animationSpeed);
        }
    }

    public void updateBlink() {
        updateFlashTimer();
    }

    /** The hurt blink shows in renderSelf: visible is the enemies' mark (Enemy sets it), which bullets read. */
    public void updateInvincibilityTimer() {
    }

    public void updateHealthBarEffects() {
        updateInvincibilityTimer();
    }

    public void updateVisibility() {
        updateInvincibilityTimer();
    }

    public void resetHitBlink() {
        hurtBlinkTimer.start();
    }

    /** A wall hit or a pending reset restarts the weapon's reload. */
    public void resetGunTimer() {
        if (weapon != null) {
            weapon.reload();
        }
    }

    public void resetHitState() {
        resetGunTimer();
    }

    public void clearHitFlags() {
        resetGunTimer();
    }

    public void onBlocked() {
        resetGunTimer();
    }

    public void resetHitBlinkFlags() {
        needsGunReset = false;
    }

    // ----- per-frame steps the rides call under their own names

    public void beginUpdate() {
        updatePreviousPosition();
    }

    public void updateCommon() {
        // The ceiling snap runs first and the ground snap last, so the ground snap has the final
        // say on y.
        snapToCeiling();
        snapToGround();
    }

    public void snapToGround() {
        GameObjectUtils.snapToGround(this);
    }

    public void snapToCeiling() {
        GameObjectUtils.snapToCeiling(this, CollisionPoly.PLAYER_MASK);
    }

    public void checkGround() {
        snapToGround();
    }

    public void updateFootState() {
        onGround = groundPoly != null;
    }

    /** Runs each frame while a rider is in the vehicle. */
    public void updateLocked() {
    }

    public void handleInput() {
        updateLocked();
    }

    public void syncCachedPosition() {
        syncCrosshair();
    }

    public void syncCrosshair() {
        syncPositionCache();
    }

    public void syncPositionCache() {
        // Only x and y are copied; z is left as it was.
        cachedPosition.set(position.x, position.y);
    }

    public void updatePositionHistory() {
        centerPosition.set(position);
    }

    public void updateCooldowns() {
        updateAttachments();
    }

    public void updateAttachments() {
        if (heldObject != null) {
            updateHeldObject();
        }
    }

    public void updateDrones() {
        for (int i = 0; i < drones.size(); i++) {
            // Each drone takes its facing from the player every update.
            drones.get(i).copyDirectionFromPlayer();
        }
    }

    public void updateCamera() {
        updateCameraTarget();
    }

    public void focusCamera() {
        updateCameraTarget();
    }

    /** Runs each frame after input; a hook for rides that scale their own motion. */
    public void applyDeltaTime(float dt) {
    }

    public void advanceAnimation(float dt) {
        updateDeath(dt);
    }

    /** A dying ride keeps its death timer running. */
    public void updateDeath(float dt) {
        if (deathTimer != null) {
            deathTimer.advance(dt);
        }
    }

    public void checkBounds() {
    }

    public void setHitBoxActive(boolean active) {
        // Only the collidable flag changes; the hit box itself is kept.
        collidable = active;
    }

    public void setSpawnHeight(int height) {
        position.y = height;
    }

    @Override
    public void onAnimationStateComplete(int stateId) {
        // The plane's state manager receives animation completions and events; a ride, having
        // none, falls back to GameObject's handling.
        if (stateManager != null) {
            stateManager.onAnimComplete(stateId);
        } else {
            super.onAnimationStateComplete(stateId); // a ride's handleIntEvent
        }
    }

    @Override
    public void onAnimationEvent(int id, float eventTime, String eventName) {
        if (stateManager != null) {
            stateManager.onAnimEvent(id, eventTime, eventName);
        } else {
            super.onAnimationEvent(id, eventTime, eventName); // a ride's handleAnimationEventData
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cPoint) {
        // While the hurt blink runs, the player shows every other four frames.
        if (hiddenForRespawn || hurtBlinkTimer.isRunning() && hurtBlinkTimer.getElapsedFrames() % 8 >= 4) return;
        // Drawn straight through SpineSkeleton with the camera point; the hit box is only drawn by
        // paintDebug.
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cPoint);
    }

    @Override
    public void onResetToDefaults() {
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        // Objects of typeId 9992 go to onSwitchCollision, empty here; every other object goes down
        // the default collision chain.
        if (other.typeId == 9992) {
            onSwitchCollision(other);
        } else {
            onCollide(other);
        }
        // Always false: the effects happen inside, and the caller is never told of a collision.
        return false;
    }

    public void onCollide(GameObject other) {
        handleCollision(other);
    }

    public void handleCollision(GameObject other) {
        handleDefaultCollision(other);
    }

    /**
     * Touching the body of an enemy with an acidic body hurts by its damage (EnemyCustomAnim.acidicBody). A truck
     * the player touches puts it on its top (DecorationTruck.snapToSurface, once), where it stays.
     */
    public void handleDefaultCollision(GameObject other) {
        // An acidic enemy hurts through the same onDamaged path as a bullet, so during the blink
        // after a hit further contact is ignored.
        if (other instanceof EnemyCustomAnim && ((EnemyCustomAnim) other).acidicBody) {
            onDamaged(other, other.damage, 0);
        } else if (other instanceof DecorationTruck && !initialized) {
            ((DecorationTruck) other).snapToSurface(this);
            // The target y moves to the snapped y, so the fly state keeps the plane on the truck.
            targetPosition.y = position.y;
        }
    }

    public void checkCollisionWith() {
    }

    public void checkCollisionEntity() {
    }

    public void onGroundCollision(CollisionPoly poly, float globalY) {
        groundPoly = poly;
        onGround = true;
    }

    public void onCollisionEnter() {
    }

    public void onCollisionStay() {
    }

    public void afterLoad() {
    }

    public void onPlayerLocked() {
    }

    public void onDeactivate() {
    }

    public void onFinish() {
    }

    public void paintDebug(PolygonSpriteBatch g, Point cameraOffset) {
        // Draws the hit box only when one exists, which a ride without a hit box may lack.
        if (collision != null) {
            collision.paint(g, cameraOffset);
        }
    }

    /** After a rider gets out, the ride lets go of it. */
    public void spawnPlayer() {
        detachFromLevel();
    }

    public void onStatsRefresh() {
        detachFromLevel();
    }

    public void finishRide() {
        detachFromLevel();
    }

    public void detachFromLevel() {
        releaseReferences();
    }

    public void setUpdateEnabled(boolean enabled) {
        setDeactivated(enabled);
    }

    public void onSwitchCollision(GameObject sw) {
    }

    public void onExplosiveObjectCollision(ExplosiveObject explosiveObject) {
        // Damage type 2 marks an explosive object's hit; it goes through onDamaged like every
        // other hit.
        onDamaged(explosiveObject, explosiveObject.damage, 2);
    }

    public float getGroundDistance() {
        return 0;
    }

    public float getFootOffset() {
        return 0;
    }

    public float getHitBoxWidth() {
        return collision != null ? collision.getWidth() : 0;
    }

    public void createHitBox() {
    }

    public void updateCameraTarget() {
    }

    // ----- input (ControllerListener)

    @Override
    public void onPress(AG2Action action) {
        onActionPressed(action);
    }

    @Override
    public void onRelease(AG2Action action) {
        onActionReleased(action);
    }

    public void onActionPressed(AG2Action action) {
        onActionDown(action);
    }

    public void onActionReleased(AG2Action action) {
        onActionUp(action);
    }

    public void onActionDown(AG2Action action) {
        setInput(action, true);
    }

    public void onActionUp(AG2Action action) {
        setInput(action, false);
    }

    public final void setInput(AG2Action action, boolean pressed) {
        // Only the six movement, jump and shoot actions are stored; every other action is ignored.
        switch (action) {
            case LEFT:
                leftPressed = pressed;
                break;
            case RIGHT:
                rightPressed = pressed;
                break;
            case UP:
                upPressed = pressed;
                break;
            case DOWN:
                downPressed = pressed;
                break;
            case JUMP:
                jumpPressed = pressed;
                break;
            case SHOOT:
                shootPressed = pressed;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isBlocked() {
        // True while dying or blocked by freeze.
        return isDying() || movementBlocked;
    }

    @Override
    public void onReset() {
        // Clears every held input, so nothing stays pressed after a reset.
        leftPressed = rightPressed = upPressed = downPressed = jumpPressed = shootPressed = false;
    }

    // ----- state queries

    public boolean isCollidable() {
        // Hidden-for-respawn and dying players cannot be hit; isUntargetable is built on this.
        return !hiddenForRespawn && !isDying();
    }

    public boolean isLocked() {
        return isRiding;
    }

    public boolean isShooting() {
        return shootPressed;
    }

    public void stopShooting() {
        shootPressed = false;
    }

    public boolean isDisabled() {
        return movementBlocked;
    }

    public boolean isAttacking() {
        return isShooting();
    }

    public boolean isBlastReady() {
        return fireBlastBoost;
    }

    public boolean isGrounded() {
        return onGround;
    }

    public boolean isInAir() {
        return !onGround;
    }

    public boolean isGunHidden() {
        return weapon == null;
    }

    public float getSpeedBoost() {
        return speedBoost;
    }

    public boolean getFlagO() {
        return flagO;
    }

    public void setFlagO(boolean flag) {
        flagO = flag;
    }

    public boolean getFlagP() {
        return flagP;
    }

    public void setFlagP(boolean flag) {
        flagP = flag;
    }

    // ----- position

    public void setPosition(float x, float y) {
        // Position and target move together, so the fly state does not pull the plane back to its
        // old spot.
        position.x = x;
        position.y = y;
        targetPosition.x = x;
        targetPosition.y = y;
    }

    public void placeAt(float x, float y) {
        setPosition(x, y);
    }

    public void setPlatformSpeed(float speed, boolean vertical) {
        platformSpeed = speed;
    }

    public void setScaleX(float scaleX) {
        setScaleXY(scaleX, getScaleY());
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void freeze() {
        // movementBlocked is what isBlocked and isDisabled read.
        playerFrozen = true;
        movementBlocked = true;
    }

    public void unfreeze() {
        playerFrozen = false;
        movementBlocked = false;
    }

    public void resetPlayer() {
        // Inputs are cleared first, then health and state are reset.
        onReset();
        resetState();
    }

    public void restoreState() {
        // restoreState and refreshState copy in opposite directions: target onto position here,
        // position onto target below.
        position.set(targetPosition);
    }

    public void refreshState() {
        targetPosition.set(position);
    }

    public void onRestored() {
        // The target is matched to the position first, so the ride does not move on its own;
        // initState runs only when stateManager is null, the ride case.
        refreshState();
        if (stateManager == null)
            initState();
    }

    public void releaseResources() {
        releaseReferences();
    }

    public void releaseReferences() {
        // Drops the references to other entities; the fields that hold state stay as they are.
        touchedVehicle = null;
        companionEntity = null;
        heldObject = null;
        rideVehicle = null;
    }

    // ----- held object

    public void updateHeldObject() {
        // The held object takes the player's whole position, z included.
        heldObject.position.set(position);
    }

    public void dropHeldObject() {
        heldObject = null;
    }

    // ----- guns

    public void onGunEquipped(Gun gun) {
        // weapon is set before onEquip, so the hook already sees the new gun.
        weapon = gun;
        onEquip(gun);
    }

    public void onEquip(Gun gun) {
    }

    public float getGunAngle() {
        return 0;
    }

    public Bone getGunBone() {
        return sideGunBone;
    }

    public Bone getDiagonalGunBone() {
        return upGunBone;
    }

    public boolean useAlternateBones() {
        return false;
    }

    /**
     * Degrees with 0 to the right and 90 up, at 45-degree diagonals: up-right 45, up-left 135,
     * down-left 225, down-right 315.
     */
    public static float getUpRightAngle() {
        return 45;
    }

    public static float getUpLeftAngle() {
        return 135;
    }

    public static float getDownLeftAngle() {
        return 225;
    }

    public static float getDownRightAngle() {
        return 315;
    }

    /** The rides' turrets take 180 as forward (right) and 90 as up: the diagonals mirrored from getUpRightAngle's. */
    public float getAngleUpRight() {
        // Up-right in the turret's measure is the plane's up-left, 135.
        return getUpLeftAngle();
    }

    public float getAngleUpLeft() {
        return getUpRightAngle();
    }

    public float getAngleDownRight() {
        return getDownLeftAngle();
    }

    public float getAngleDownLeft() {
        return getDownRightAngle();
    }

    /**
     * Forward counts as right for the turrets, so forward up is 135 and forward down 225; the
     * diagonal pair matches forward, and the backward and back pairs give 45 and 315.
     */
    public float getForwardUpAngle() {
        return getUpLeftAngle();
    }

    public float getForwardDownAngle() {
        return getDownLeftAngle();
    }

    public float getBackwardUpAngle() {
        return getUpRightAngle();
    }

    public float getBackwardDownAngle() {
        return getDownRightAngle();
    }

    public float getDiagonalUpAngle() {
        return getUpLeftAngle();
    }

    public float getDiagonalDownAngle() {
        return getDownLeftAngle();
    }

    public float getBackUpAngle() {
        return getUpRightAngle();
    }

    public float getBackDownAngle() {
        return getDownRightAngle();
    }

    /** A collected power-up's or an equipped ability's variant: its spawners join the player's gun bone and fire. */
    public void addBulletSpawners(ArrayList<BulletSpawner> spawners) {
        for (int i = 0; i < spawners.size(); i++) {
            BulletSpawner spawner = spawners.get(i);
            // Kept in powerUpSpawners and made a child of the player, so the spawner is updated
            // with it.
            powerUpSpawners.add(spawner);
            addChild(spawner);
            spawner.onAllObjectsCreated(); // the variants map never runs it: builds its thunder and tether in the level
            spawner.position.set(position.x, position.y); // where the map's grid first places it
            // Registered in the map's lists under the spawner's own name and attributes.
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), spawner, spawner.name, spawner.mapInfo.attributes);
            // Activated last, after it has its position and is registered.
            spawner.activate();
        }
    }

    public void setPowerUpSpawners(ArrayList<BulletSpawner> spawners) {
        powerUpSpawners = spawners;
    }

    // ----- abilities

    /**
     * Every ability but smallerEnemyBullets comes here. Its attributes name the player values
     * they set ("pickupRangeFactor=0.5"), as smallerEnemyBullets' attributes name spawner values.
     */
    public void applyAbility(AbilityInfo ability) {
        // The ability is built before its values are set, so RotatingShield.getInstance and the
        // like already exist when setAbilityValue calls them.
        buildAbility(ability.id);
        // Each key goes to setAbilityValue; an unknown key is logged and skipped, so a misspelt
        // attribute silently has no effect.
        Object[] keys = ability.attributes.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            setAbilityValue((String) keys[i], ability.attributes.get((String) keys[i]));
        }
    }

    /**
     * An ability with a class of its own is built into the level's map, where it keeps its
     * instance; the spawner-driven ones are the player-gun spawners of the ability's namespace.
     */
    public void buildAbility(String id) {
        RotatingAbility ability = null;
        // Ids with no case and no spawner variants build nothing, though their attribute values
        // are still applied.
        switch (id) {
            case "rotatingShield":
                ability = new RotatingShield();
                break;
            case "rotatingBouncyShield":
                ability = new RotatingBouncyShield();
                break;
            case "rotatingLaserShield":
                ability = new RotatingLaserShield();
                break;
            case "immunityShield":
                ability = new ImmunityShield();
                break;
            case "rotatingFireBalls":
                ability = new RotatingFireBalls();
                break;
            case "deathNova": // its spawners wait in the level and fire where an enemy dies (EnemyCustomAnim.spawnDeathNova)
                // These spawners are not made children of the player: they go into the map under
                // the ability id, with no attributes.
                ArrayList<BulletSpawner> spawners = BulletSpawnerPowerUpVariants.getSpawners(id);
                for (int i = 0; i < spawners.size(); i++)
                    EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), spawners.get(i), id, null);
                break;
            default:
                if (BulletSpawnerPowerUpVariants.getSpawners(id) != null) {
                    addBulletSpawners(BulletSpawnerPowerUpVariants.getSpawners(id));
                }
                break;
        }
        // As the boosters, the ability is the player's child: it updates while the player is in view.
        if (ability != null) {
            // Added to the map first, then made a child.
            PolygonMap.getInstance().addEntity(ability);
            addChild(ability);
        }
    }

    public void setAbilityValue(String key, String value) {
        switch (key) {
            case "onDuration":
                // onDuration and offDuration go to RotatingShield's instance, so the ability that
                // carries them must be rotatingShield, built just before.
                RotatingShield.getInstance().setOnDuration(Float.parseFloat(value));
                break;
            case "offDuration":
                RotatingShield.getInstance().setOffDuration(Float.parseFloat(value));
                break;
            case "orbScale":
                // orbScale's value is passed to setOrbDamage.
                RotatingFireBalls.getInstance().setOrbDamage(Float.parseFloat(value));
                break;
            case "maxHP":
                maxHP = Float.parseFloat(value);
                // Raising maxHP also refills current health: maxHP=150 gives 150 of 150.
                currentHP = maxHP;
                break;
            case "damageMultiplier":
                damageMultiplier = Float.parseFloat(value);
                break;
            case "pickupRangeFactor":
                pickupRangeFactor = Float.parseFloat(value);
                break;
            case "speedFactor":
                speedFactor = Float.parseFloat(value);
                break;
            case "fireRateBonus":
                fireRateBonus = Float.parseFloat(value);
                break;
            case "powerUpIntervalBonus":
                powerUpIntervalBonus = Float.parseFloat(value);
                break;
            case "deathNovaInterval":
                deathNovaInterval = Float.parseFloat(value);
                break;
            case "lifeStealInterval":
                lifeStealInterval = Float.parseFloat(value);
                break;
            case "healthOrbHP":
                healthOrbHP = Float.parseFloat(value);
                break;
            case "shieldRadius":
                // Parsed as a whole number, so a value with a fraction such as 1.5 throws here.
                shieldRadius = Integer.parseInt(value);
                break;
            case "absorbRadius":
                absorbRadius = Integer.parseInt(value);
                break;
            case "absorbSpeed":
                absorbSpeed = Float.parseFloat(value);
                break;
            case "primaryImpactShield":
                // parseBoolean: anything other than "true", in any case, gives false.
                primaryImpactShield = Boolean.parseBoolean(value);
                break;
            case "secondaryImpactShield":
                secondaryImpactShield = Boolean.parseBoolean(value);
                break;
            default:
                Debug.log("Player: ability value not known " + key);
                break;
        }
    }

    /** Enemies inside shieldRadius of the player take 999 damage (EnemyCustomAnim). */
    public boolean isShieldActive() {
        // A radius of zero, the default, means the shield is off.
        return shieldRadius > 0;
    }

    /** Enemy bullets inside absorbRadius are pulled in and destroyed (CustomBullet). */
    public boolean isAbsorbingBullets() {
        return absorbRadius > 0;
    }

    public boolean hasDamageScaling() {
        // Exactly 1 means no scaling.
        return damageMultiplier != 1;
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    public float getDeathNovaInterval() {
        return deathNovaInterval;
    }

    public float getLifeStealInterval() {
        return lifeStealInterval;
    }

    /** The player's bullet spawners run faster by fireRateBonus. */
    public float getSpeedBonus(BulletSpawner spawner) {
        return fireRateBonus;
    }

    /** A health orb (lifeSteal) reached the player. */
    public void collectHealthOrb() {
        // Capped at maxHP: 95 of 100 plus 10 gives 100.
        currentHP = Math.min(maxHP, currentHP + healthOrbHP);
    }

    /** Homing enemy bullets give up on a player they cannot hit. */
    public boolean isUntargetable() {
        return !isCollidable();
    }

    public float getBodyRotation() {
        return positionZ;
    }

    public void setBodyRotation(float z) {
        positionZ = z;
    }

    /** The abilities' names for getBodyRotation and setBodyRotation. */
    public float getAbilityRotation() {
        return getBodyRotation();
    }

    public void setAbilityRotation(float z) {
        setBodyRotation(z);
    }

    /** Releases the actions held so far and holds the new ones (null releases all). */
    public void setExternalActions(AG2Action[] actions) {
        // The old actions are released before the new ones are pressed, so an action present in
        // both arrays ends up held.
        if (externalActions != null) {
            for (int i = 0; i < externalActions.length; i++) {
                setInput(externalActions[i], false);
            }
        }
        externalActions = actions;
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                setInput(actions[i], true);
            }
        }
    }

    /** Logged before a map error is reported. */
    public void dumpState() {
        Debug.log("Player " + playerId + " at " + position.x + "," + position.y + " hp " + currentHP + "/" + maxHP
                + " state " + (stateManager != null && stateManager.currentState != null ? stateManager.currentState.stateId : -1));
    }

    /** The inventory key of this player (PlayerInventory keeps inventories by playerIndex). */
    public int getId() {
        return playerIndex;
    }

    // ----- drones

    public void addDrone(Drone drone) {
        // No duplicate check; the same drone can be added twice.
        drones.add(drone);
    }

    public boolean hasDrone(int type) {
        for (int i = 0; i < drones.size(); i++) {
            if (drones.get(i).typeId == type) {
                return true;
            }
        }
        return false;
    }

    public void removeDroneOfType(int type) {
        // Walks backward, so removeAt does not skip the element that slides into the freed index;
        // every drone of the type is removed.
        for (int i = drones.size() - 1; i >= 0; i--) {
            if (drones.get(i).typeId == type) {
                drones.removeAt(i);
            }
        }
    }

    public void dismissDrone(int type) {
        removeDroneOfType(type);
    }

    public void removeDrone(Drone drone) {
        // The typed overloads all do the same removal from the list; Java picks the most specific
        // one from the argument's declared type.
        drones.remove(drone);
    }

    public void removeDrone(ChaserDrone drone) {
        drones.remove(drone);
    }

    public void removeDrone(ChaserDroneUnlimited drone) {
        drones.remove(drone);
    }

    public void removeDrone(HeavyDrone drone) {
        drones.remove(drone);
    }

    public void removeDrone(MachineGunDrone drone) {
        drones.remove(drone);
    }

    public void removeDrone(MachineGunDroneUnlimited drone) {
        drones.remove(drone);
    }

    public void detachDrones() {
        // Only the list is emptied; the drones themselves are not disposed here.
        drones.clear();
    }
}
