package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.SlowMoVisuals;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.ChaserDroneUnlimited;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDroneUnlimited;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * The player's plane (typeId 100) and the base of the rides. ViewGameplay drags it through
 * dragOffset, which moves targetPosition; the fly state puts the plane on targetPosition. Hits
 * arrive as child event 10 and go through onDamaged: a hit that leaves health above zero hurts,
 * the last one kills. Dying costs a life; respawn brings back full health while lives remain.
 */
public class Player extends GameObject implements ControllerListener {

    public static final int ID = 100;

    /** Shared speed of the player and its bullets; slow motion lowers it. */
    public static float timeScale = 1;
    public static float runSpeed = 6;
    public static float dieSpeed = 4;
    public static float hurtBlinkTime = 1;
    public static float damageBoostMultiplier = 2;
    public static float defaultMaxHP = 100;
    public static String isInvincibleStage = "invincible";

    public PlayerStateManager stateManager;
    public Constants.PlayerAnims constants = new Constants.PlayerAnims();

    // position and movement
    public Point targetPosition = new Point();
    public Point dragOffset = new Point();
    public Point centerPosition = new Point();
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
    public boolean isGrounded;
    public boolean isManualAxisEnabled;
    public boolean getZeroOffset;
    public boolean movementLocked;

    // input
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean shootPressed;
    public boolean jumpPressed;

    // identity and transfer between plane and rides
    public int playerId = 1;
    public int playerIndex;
    public int vehicleState;
    public boolean flagO;
    public boolean flagP;
    public boolean transferFlag;
    public boolean isRiding;
    public Player rideVehicle;
    public SlowMoVisuals slowMoVisuals;
    public DictionaryKeyValue<String, Switch_v2> switches;
    public BulletData bulletData;

    // health and damage
    public float shieldHP;
    public boolean isInvincible;
    public boolean damageFlag = true;
    public boolean damageBoostActive;
    public boolean hidden2;
    public boolean frozen2;
    public boolean cameraSuspended;
    public boolean fireBlastBoost;
    public float speedBoost;
    public float alpha = 1;
    public Timer hurtBlinkTimer;
    public Timer deathTimer;
    public Timer frameTimer;
    public Color tintColor;
    public DieExplosions dieExplosions;
    public Entity attackingEnemy;
    public Entity companionEntity;
    public Entity heldObject;
    public VFX rideEffect;
    public ParticleFX gunEffect;
    public int transformType;
    public float transformProgress;

    // guns, drones and power-ups
    public Gun weapon;
    public boolean suppressEquipSound;
    public ArrayList<Drone> drones = new ArrayList<>();
    public ArrayList<BulletSpawner> powerUpSpawners = new ArrayList<>();
    public Point absorbCenter = new Point();
    public int absorbRadius;
    public float absorbSpeed;
    public Point shieldCenter = new Point();
    public int shieldRadius;
    public boolean isOnHoverBoard;

    // skeleton bones
    public Bone rootBone;
    public Bone gunRootBone;
    public Bone playerInBone;
    public Bone sideGunBone;
    public Bone upGunBone;
    public Bone downGunBone;
    public Bone hoverBoardBone;
    public Slot hoverBoardSlot;

    public Player(EntityMapInfo mapInfo) {
        super(ID, mapInfo);
        initPlayer();
        animation = createAnimation();
        stateManager = new PlayerStateManager(this);
    }

    /**
     * Rides pass the type id of the vehicle they were built from, and no map info. A ride drives
     * itself through its own modes, so it gets no state manager.
     */
    public Player(int typeId, BulletData bulletData, EntityMapInfo mapInfo) {
        super(typeId);
        this.bulletData = bulletData;
        this.mapInfo = mapInfo;
        initPlayer();
    }

    public final void initPlayer() {
        maxHP = defaultMaxHP;
        currentHP = maxHP;
        hurtBlinkTimer = new Timer(hurtBlinkTime);
        initTimersAndLists();
    }

    public Animation createAnimation() {
        BitmapCacher.loadPlayerAirSkeleton();
        return new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
    }

    public void initTimersAndLists() {
    }

    public void initFromMapInfo(EntityMapInfo mapInfo, boolean newSpawn) {
        this.mapInfo = mapInfo;
        if (mapInfo != null && mapInfo.attributes.containsKey("HP")) {
            maxHP = Float.parseFloat(mapInfo.attributes.get("HP"));
            currentHP = maxHP;
        }
    }

    public void applyConfig(ConfigrationAttributes config) {
    }

    public void applyTransferInfo(PlayerManager.TransferInfo info) {
    }

    // ----- rules: damage, death, lives, respawn, victory

    /**
     * Event 10 is a hit from a bullet or enemy; the damage is the source's damage.
     */
    @Override
    public void onChildEvent(int eventID, Entity child) {
        if (eventID == 10 && child != null) {
            onDamaged(child, child.damage, 0);
        }
    }

    /**
     * Ignored while invincible, immune to the source, hurt or dying; a destroyed source still gets
     * event 12. A hit that would take health to zero kills, any other hurts and tells the source
     * with event 11.
     */
    public void onDamaged(Entity source, float damage, int type) {
        if (isInvincible || isImmune(source) || isHurt() || isDying()) {
            if (source != null && source.destroyed) {
                source.onChildEvent(12, this);
            }
            return;
        }
        if (isFatalDamage(damage)) {
            handleDeath(source, type, false, false);
            return;
        }
        reduceHealth(damage);
        if (source != null) {
            source.onChildEvent(11, this);
        }
        stateManager.setState(stateManager.getState(15));
    }

    public boolean isFatalDamage(float damage) {
        return currentHP - damage <= 0;
    }

    public void reduceHealth(float damage) {
        currentHP = Math.max(0, currentHP - damage);
        hurtBlinkTimer.start();
    }

    public boolean isImmune(Entity source) {
        return source == this;
    }

    public boolean isHurt() {
        return stateManager != null && stateManager.currentState != null && stateManager.currentState.stateId == 15;
    }

    public boolean isDying() {
        return stateManager != null && stateManager.currentState != null && stateManager.isDead();
    }

    public boolean isDead() {
        return isDying();
    }

    public boolean isInvulnerable() {
        return isInvincible || isDying() || hurtBlinkTimer.isRunning();
    }

    /**
     * Kills the player; deathZone is a kill by the level itself (a pit, a crusher).
     */
    public void handleDeath(Entity killer, int deathType, boolean keepCamera, boolean deathZone) {
        stateManager.die(killer, deathType, keepCamera);
    }

    public void killPlayer(boolean keepCamera) {
        handleDeath(null, 0, keepCamera, false);
    }

    /**
     * Entered with the die state: the death costs one life.
     */
    public void onDeath() {
        PlayerProfile.setLives(PlayerProfile.getLives() - 1);
        stopShooting();
    }

    /**
     * Runs when the die state's respawn timer ends. With a life left the player comes back at
     * the respawn point with full health; with none, it stays dead and the game-over screen
     * (ViewGameplay.pausedScreen) is shown, as the rides do.
     */
    public void respawn(Respawner.SpawnPointInfo info) {
        if (PlayerProfile.getRemainingLives() <= 0) {
            ViewGameplay.setPendingScreen(ViewGameplay.pausedScreen);
            return;
        }
        if (info != null) {
            position.set(info.point);
        }
        resetState();
    }

    /**
     * Full health and the fly state again; used by respawn and by save-me.
     */
    public void resetState() {
        currentHP = maxHP;
        targetPosition.set(position);
        dragOffset.set(0, 0);
        hurtBlinkTimer.start();
        stateManager.initState();
    }

    public boolean tryRevive() {
        if (!isDead()) {
            return false;
        }
        resetState();
        return true;
    }

    public void triggerVictory() {
        stateManager.triggerVictory();
    }

    public boolean isVictorious() {
        return stateManager != null && stateManager.currentState != null && stateManager.currentState.stateId == 24;
    }

    public void playVictoryEffect() {
    }

    public void clearEffects() {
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
        updatePreviousPosition();
        targetPosition.x += dragOffset.x;
        targetPosition.y += dragOffset.y;
        dragOffset.set(0, 0);
        if (stateManager != null) {
            stateManager.update();
            stateManager.checkStateChange();
        }
        updateTimers();
        centerPosition.set(position);
        groundDistance = getGroundDistance();
    }

    @Override
    public void updateLogic() {
    }

    public void updatePreviousPosition() {
        lastX = position.x;
        lastY = position.y;
    }

    public void updateTimers() {
        hurtBlinkTimer.advance(animationSpeed);
    }

    @Override
    public void onAnimationStateComplete(int stateId) {
        if (stateManager != null) {
            stateManager.onAnimComplete(stateId);
        }
    }

    @Override
    public void onAnimationEvent(int id, float eventTime, String eventName) {
        if (stateManager != null) {
            stateManager.onAnimEvent(id, eventTime, eventName);
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cPoint) {
    }

    @Override
    public void onResetToDefaults() {
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        if (other.typeId == 9992) {
            onSwitchCollision(other);
        }
        return false;
    }

    public void onSwitchCollision(GameObject sw) {
    }

    public void onExplosiveObjectCollision(ExplosiveObject explosiveObject) {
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
        setInput(action, true);
    }

    public void onActionReleased(AG2Action action) {
        setInput(action, false);
    }

    public final void setInput(AG2Action action, boolean pressed) {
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
        return isDying() || movementLocked;
    }

    @Override
    public void onReset() {
        leftPressed = rightPressed = upPressed = downPressed = jumpPressed = shootPressed = false;
    }

    // ----- state queries

    public boolean isCollidable() {
        return !hidden2 && !isDying();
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
        return movementLocked;
    }

    public boolean isAttacking() {
        return isShooting();
    }

    public boolean isBlastReady() {
        return fireBlastBoost;
    }

    public boolean isGrounded() {
        return isGrounded;
    }

    public boolean isInAir() {
        return !isGrounded;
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
        frozen2 = true;
        movementLocked = true;
    }

    public void unfreeze() {
        frozen2 = false;
        movementLocked = false;
    }

    public void resetPlayer() {
        onReset();
        resetState();
    }

    public void restoreState() {
        position.set(targetPosition);
    }

    public void refreshState() {
        targetPosition.set(position);
    }

    public void onRestored() {
        refreshState();
    }

    public void releaseResources() {
        releaseReferences();
    }

    public void releaseReferences() {
        attackingEnemy = null;
        companionEntity = null;
        heldObject = null;
        rideVehicle = null;
    }

    // ----- held object

    public void updateHeldObject() {
        heldObject.position.set(position);
    }

    public void dropHeldObject() {
        heldObject = null;
    }

    // ----- guns

    public void onGunEquipped(Gun gun) {
        weapon = gun;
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

    public void addBulletSpawners(ArrayList<BulletSpawner> spawners) {
        for (int i = 0; i < spawners.size(); i++) {
            powerUpSpawners.add(spawners.get(i));
        }
    }

    public void setPowerUpSpawners(ArrayList<BulletSpawner> spawners) {
        powerUpSpawners = spawners;
    }

    // ----- drones

    public void addDrone(Drone drone) {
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
        drones.clear();
    }
}
