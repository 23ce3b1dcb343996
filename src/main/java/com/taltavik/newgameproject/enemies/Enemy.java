/*
 * Provides the abstract base for game enemies. It reads an entity's map attributes when
 * constructed and again in loadAttributes, then runs the per-frame update, damage, death and
 * cleanup around a table of EnemyState objects. updateMovement drives each frame: it applies a
 * state queued by setState, places the enemy once through updateSpawnState and updateSpawnSide,
 * and then picks one movement mode, which is riding a vehicle, hanging from a parachute parent, an
 * airborne jump or roll entry, or the subclass's updateIdle. Damage enters through receiveDamage,
 * which calls takeDamage, then playDeathState or handleCollisionHit to queue a death state, and
 * then fires any HP-threshold switches. The inner Range class tests whether a point lies in a
 * circular sector in front of the enemy and clamps aim angles to a shooting cone.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.Bone;

import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.AchievementsStorageClass;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FormationBlasts;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Subclasses must supply onCollide, updateIdle and renderBody, and may override the empty hooks
 * such as onAttributesLoaded, onDestroyHook, onStateChange, handleScriptEvent and drawOverlay.
 * Most state is public and is read and written directly by EnemyUtils, waves and the player, so
 * field meanings below are shared contracts.
 */
public abstract class Enemy extends GameObject {


    /**
     * A circular sector around the owner. Its two edges are stored as vectors from the centre at
     * radius length, and a second mirrored pair reflects each angle across the vertical axis (180
     * minus the angle) for a left-facing owner. It is an inner class, so isWarningScreenHidden
     * runs on the enclosing Enemy, not on owner.
     */
    public class Range {
        public Enemy owner;
        public float radius, startAngle, endAngle, centerOffset;
        public Point startPoint, endPoint;
        public Point mirrorStartPoint, mirrorEndPoint;
        public float shootStartAngle, shootEndAngle;
        public Point shootStartPoint, shootEndPoint;
        public Point shootMirrorStart, shootMirrorEnd;

        public Range(float radius, float startAngle, float endAngle, Enemy owner) {
            this.radius = radius;
            this.startAngle = startAngle;
            this.endAngle = endAngle;

            // The 180-minus mirroring treats the angles as degrees. For sightRange (90 to -90) the
            // start point is (0, R) and the end point is (0, -R), and the mirrored points come out
            // the same, because 180-90 is 90 and 180-(-90) is 270.
            startPoint = new Point(radius * Utility.cos(startAngle), radius * Utility.sin(startAngle));
            endPoint = new Point(radius * Utility.cos(endAngle), radius * Utility.sin(endAngle));
            mirrorStartPoint = new Point(radius * Utility.cos(180f - startAngle), radius * Utility.sin(180f - startAngle));
            mirrorEndPoint = new Point(radius * Utility.cos(180f - endAngle), radius * Utility.sin(180f - endAngle));
            this.owner = owner;
        }

        /**
         * Only this constructor fills centerOffset and the shoot points, so a Range made by the
         * short constructor keeps centerOffset 0 and null shoot points.
         */
        public Range(float radius, float startAngle, float endAngle, Enemy owner, float centerOffset, float shootStartAngle, float shootEndAngle) {
            this(radius, startAngle, endAngle, owner);

            this.centerOffset = centerOffset;
            this.shootStartAngle = shootStartAngle;
            this.shootEndAngle = shootEndAngle;

            shootStartPoint = new Point(radius * Utility.cos(shootStartAngle), radius * Utility.sin(shootStartAngle));
            shootEndPoint = new Point(radius * Utility.cos(shootEndAngle), radius * Utility.sin(shootEndAngle));
            shootMirrorStart = new Point(radius * Utility.cos(180f - shootStartAngle), radius * Utility.sin(180f - shootStartAngle));
            shootMirrorEnd = new Point(radius * Utility.cos(180f - shootEndAngle), radius * Utility.sin(180f - shootEndAngle));
        }

        /**
         * The target is taken relative to a centre moved by centerOffset: left of the owner when
         * not mirrored, right of it when mirrored. It is in range when it lies inside the circle
         * and between the two edge vectors. Example for the 90/-90 sightRange: a point 10 units
         * right gives isOnSide(start) = 10R (true) and isOnSide(end) = -10R (false), so it counts
         * only when not mirrored. A point 10 units left counts only in the mirrored test.
         */
        public boolean isInRange(float targetX, float targetY, boolean mirror) {
            // No target is in range at all while screen 421 is showing.
            if (!isWarningScreenHidden()) return false;
            Point ownerPos = owner.position;
            float ownerY = ownerPos.y;
            boolean res = false;
            if (!mirror) {
                float relX = targetX - (ownerPos.x - centerOffset);
                float relY = targetY - ownerY;
                if (isInCircle(relX, relY) && isOnSide(startPoint.x, startPoint.y, relX, relY) &&
                        !isOnSide(endPoint.x, endPoint.y, relX, relY))
                    res = true;
            } else {
                float relX = targetX - (ownerPos.x + centerOffset);
                float relY = targetY - ownerY;
                // The mirrored sector is tested with the sides swapped, because reflecting the
                // edges reverses their turning direction.
                if (isInCircle(relX, relY) && !isOnSide(mirrorStartPoint.x, mirrorStartPoint.y, relX, relY) &&
                        isOnSide(mirrorEndPoint.x, mirrorEndPoint.y, relX, relY))
                    res = true;
            }

            return res;
        }


        public final boolean isInCircle(float relX, float relY) {
            // Uses squared lengths, so no square root is taken. A point exactly on the rim counts
            // as inside.
            return (relX * relX + relY * relY <= radius * radius);
        }

        /**
         * Computes the negated 2D cross product of v and p. It is non-negative when p lies
         * clockwise of v or on its line (counting positive y as counterclockwise), and isInRange
         * combines two such tests to bound the sector.
         */
        public final boolean isOnSide(float vx, float vy, float px, float py) {
            return -vx * py + vy * px >= 0;
        }

        /**
         * Keeps an aim angle inside the shooting cone. The comparisons assume normalizeAngle gives
         * 0 to 360, and shootStartAngle is used as given, so it must be a positive angle up to 90.
         * Example with shoot angles 30 and -30 (nE = 330): 60 clamps to 30, 300 clamps to 330, and
         * 10 passes through unchanged.
         */
        public float clampAngle(float angle) {
            float normalized = Utility.normalizeAngle(angle);
            float start = shootStartAngle;
            float nE = Utility.normalizeAngle(shootEndAngle);
            if (normalized <= 90 || normalized >= 270) {
                if (normalized <= 90 && normalized > start) {
                    return start;
                }
                if (normalized >= 270 && normalized < nE) {
                    return nE;
                }
            } else {
                // facing left: clamp against the mirrored shoot angles
                float mirrorAngle = Utility.normalizeAngle(180f - normalized);
                if (mirrorAngle < 90 && mirrorAngle > start) {
                    return Utility.normalizeAngle(180f - start);
                }
                if (mirrorAngle > 270 && mirrorAngle < nE) {
                    return Utility.normalizeAngle(180f - nE);
                }
            }

            return Utility.normalizeAngle(angle);
        }
    }

    /**
     * Radius of sightRange: twice the screen height, so it covers more than any visible distance.
     */
    public static final float defaultRange = GameManager.screenHeight * 2;
    /**
     * Tint that onHit applies while hitFlashTimer runs. updateFlashTimers sets the tint back to
     * white afterwards.
     */
    public static final Color hitFlashColor = new Color(0.7f, 0.0f, 0.0f, 1.0f);
    /**
     * Static, so it applies to every enemy at once. When false, updateDespawn removes a dead enemy
     * at once instead of blinking through hitTimer.
     */
    public static boolean despawnTimerEnabled = true;
    /**
     * Filled by parseSizeFromName: 3 small, 2 big, 1 fat. It picks the blood VFX and the hit sound
     * set. The default -1 gives small blood and plays no hit sound.
     */
    public int sizeCategory = -1;
    /** Facing: 1 right, -1 left. */
    public int direction;
    /** While set, isInRect keeps the enemy in the update area. */
    public boolean forceInsideRect;
    /** Times the attack loop animation plays on a parachute rider. */
    public int attackLoops = 1;
    /** Hurts the player while the player attacks it. */
    public boolean harmful;
    public boolean noKillCredit;
    public boolean hitSoundDisabled;
    public int vehicleState;

    //misc
    public boolean isBoss;
    /**
     * applyKnockback eases offset.x only while this is set, and clears it once offset.x reaches
     * exactly 0.
     */
    public boolean knockbackActive = false;
    /**
     * dirAngle is set by applyHitAnim. A non-zero lastTimeBonus makes renderSelf draw the floating
     * time bonus text.
     */
    public float knockbackSpeed = 0, dirAngle, lastTimeBonus;
    public boolean keepRunning;
    /**
     * scoreText, scorePosition, scoreTextScale and scoreTimer are set together in receiveDamage
     * when a kill earns a time bonus, and renderScoreText draws them while scoreTimer runs.
     */
    public String scoreText;
    public Point scorePosition;
    public float timeScale, scoreTextScale;
    public Timer scoreTimer;
    public boolean killedVictory;
    /**
     * When set, updateDespawn removes the enemy at once and skips the blink through hitTimer.
     */
    public boolean removeImmediately;
    public boolean isCrawling;

    //Timers
    public Timer offScreenTimer;
    /**
     * Not created by this enemy itself. A vehicle's updateSpawnState creates it on each entering
     * child, and updateRiding on that child advances it, so updateRiding needs it set first.
     */
    public Timer spawnDelayTimer;

    //Human
    public boolean isHuman;
    /**
     * Nearest player to this enemy, looked up again at the start of every updateMovement.
     */
    public Player player;
    /**
     * Set by attackPlayer when the player leaves range. handleLanding consumes it to play the
     * shoot animation looping instead of counted.
     */
    public boolean pendingLanding;
    /**
     * True while a shake bone has been moved and its saved local position still has to be put
     * back.
     */
    public boolean hasSwitchedBone;
    public boolean wasLaunched;

    //Anim
    public Point shadowPoint;
    public boolean shakeCameraOnHit;
    public boolean playerDancesOnDie;
    public int lastAnimId, lastAnimEnd;
    /**
     * Animation ids. A value of 0 means not assigned, which isInDeathAnim and mixAnimations take
     * into account.
     */
    public int dieDrownAnim, dieExplodeAnim, hurtAnim, dieBlastAnim, dieSplashAnim, dieBurnAnim, dieAnim,
            dieFallingAnim, dieFallAnim, diePushedAnim, dieShockAnim, dieGunAnim;
    public int attackStartAnim, attackLoopAnim, attackEndAnim, shootAnim;
    public int recoilStartAnim, recoilLoopAnim, recoilEndAnim;
    public int runAnim, standingAnim, flinchAnim, jumpAnimAlt;
    public int defaultJumpAnim, jumpLoopAnim, jumpLandAnim;
    public int bazookaJumpAnim, heavyJumpAnim, chaserJumpAnim, pistolJumpAnim, shieldJumpAnim, knifeJumpAnim, shieldKnifeJumpAnim;

    //Range
    public Range range, sightRange;
    public float deathScale = 1f;
    public boolean removeFromWaveOnDie;
    public boolean applyRotation;
    public BulletData bulletData;
    public ArrayList<CustomBullet> bullets;
    public DieExplosions dieExplosions;
    public FireBurn fireBurn;
    public ExplosionFrame explosionFrame;
    public VFX vfxInstance;
    /**
     * The enemy that spawned this one. preRelease lowers its spawnedChildCount, and event 618 sent
     * by it kills this enemy.
     */
    public Enemy parentEnemy;
    public int spawnedChildCount;
    /**
     * Re-entry guard for deallocate, which can reach back into this enemy through parentEnemy and
     * state exits.
     */
    public boolean deallocating = false;

    //Bone | Slots | Attachments
    public Bone positionBone;
    /**
     * Set by parseSpawnOptions: -1 random side, 0 stay where placed, 1 beyond the left camera
     * edge, 2 beyond the right. updateSpawnSide applies it once.
     */
    public byte spawnSide;

    public com.esotericsoftware.spine.attachments.Attachment jetMuzzleAttachment2, jetMuzzleAttachment, shadowAttachment, jetpackAttachment2, jetpackAttachment, helmetAttachment;
    public Slot jetpackSlot, jetpackSlot2, jetMuzzleSlot, jetMuzzleSlot2, helmetSlot, shadowSlot;
    /**
     * Bones whose names contain "slotImpact". slotImpactSlots is keyed by bone index, while
     * slotImpactAttachments is keyed by slot index, so a lookup goes bone index, then slot, then
     * slot index, then attachment.
     */
    public ArrayList<Bone> slotImpactBones, shakeBones;
    public DictionaryKeyValue<Integer, Slot> slotImpactSlots;
    public DictionaryKeyValue<Integer, com.esotericsoftware.spine.attachments.Attachment> slotImpactAttachments;
    public VFXData smallBloodVfx, bloodVfx, bigBloodVfx;
    public VFXData waterSplashVfx;
    //EnemyMovement
    public Bone rangeBone, aimBone, launcherBone, tailBone;
    /**
     * rangeAngle is the full cone width in degrees. The default 90 means plus and minus 45 around
     * facing. aimAngle is the bone's current direction and aimAngleTarget the one rotateAim steers
     * toward.
     */
    public float rangeAngle = 90f, aimAngle, aimAngleTarget;
    /**
     * Fraction of the way toward aimAngleTarget passed to lerpAngle each frame.
     */
    public float aimSmoothing = 0.8f;

    //Entry State
    public int entryMode, rideOwnerId;
    public boolean directRide;


    //Hp
    public Bone hitBone;
    public float hitScale = 2;
    /**
     * Amount of HP that has to be lost before hasLostHitThreshold turns true.
     */
    public float hitThreshold;
    public Timer slotImpactTimer;
    public Timer hitTimer;
    public Timer hitFlashTimer, postHitTimer;
    public Color tintColor;
    /**
     * faceAndSetState flips the sign of its x toward the side away from the player, so it must be
     * non-null there.
     */
    public Point boundsPoint;

    //PowerUp
    public NumberPool<String> powerUpPool;
    /**
     * HP values from parseHpSwitches, in the order listed. receiveDamage removes each one as its
     * switch fires.
     */
    public ArrayList<Float> hpThresholds;
    public DictionaryKeyValue<Float, Switch_v2> switchesByHp;
    public NumberPool<Integer> intPool;
    public Timer powerUpTimer;
    /**
     * Fractions of the camera width (falling spawn) or of the view height (flying spawn), used by
     * spawnPowerUp. Only one of the two arrays is filled.
     */
    public float[] powerUpXRange, powerUpFlyRange;
    public float powerUpFlySpeed;
    public boolean powerUpMoveInScreen;

    //AI
    public EnemyState currentState, previousState;
    public DictionaryKeyValue<Integer, EnemyState> states;
    /**
     * State ids looked up in states. deathState may name an unregistered id, which playDeathState
     * checks for parachute riders before using it.
     */
    public int defaultState, fallState, deathState;
    /**
     * While waitingForAnim is set, a killing hit removes the enemy through playDeathBlast. The
     * flag clears when dieExplodeAnim completes. needsInit and needsSpawnSetup are one-shot flags.
     */
    public boolean hasParachute, waitingForAnim, needsInit, needsSpawnSetup;
    public Timer firstShotTimer;
    /**
     * -999 means no state switch is queued. setState stores an id here, and applyPendingState
     * performs the switch on the next update.
     */
    public int pendingStateId = -999;

    public Bone currentBone;
    public float savedSlotX, savedSlotY;
    /**
     * A separate skeleton that only plays the shake animations. Its "shake" bone is kept in
     * shakeAnim.
     */
    public SpineSkeleton shakeSkeleton;
    public final Bone shakeAnim;
    public final VFXData blastVfx;
    public FormationBlasts formationBlasts;

    /**
     * parseMapInfo runs before the timers and ranges are built, so the parse methods must not
     * touch them. Range, hitTimer and the anim ids come later from loadAttributes and subclasses.
     */
    public Enemy(int type, EntityMapInfo entityinfo) {
        super(type, entityinfo);
        visible = true;
        enemy = this;
        isStatic = false;
        parseMapInfo(entityinfo);
        bulletData = new BulletData();

        GameMode mode = LevelInfo.currentGameMode;
        if (mode != null && mode.modeId == ViewSurvival.SURVIVAL_MODE) {
        }

        sightRange = new Range(defaultRange, 90f, -90f, this);
        hitFlashTimer = new Timer(0.032f);
        slotImpactTimer = new Timer(Timer.framesToSeconds(1f));
        postHitTimer = new Timer(Timer.framesToSeconds(2f));
        // Acts only once isHuman is set. refreshAnimation in updateSpawnSide runs it again later,
        // after entryMode is known.
        applyJumpAnims();
        tintColor = new Color(0, 0, 1f, 1f);
        firstShotTimer = new Timer(0.5f);
        // How long an off-screen enemy lasts before removeIfOffScreen removes it.
        offScreenTimer = new Timer(3f);
        deathScale = 1f;
        // Consumed on the first updateSpawnSide and updateSpawnState calls, so both run their
        // setup once.
        needsInit = true;
        needsSpawnSetup = true;
        locked = true;
        bullets = new ArrayList<>();
        parseSizeFromName();
        scorePosition = new Point();
        scoreTimer = new Timer(1f);

        // The shake skeleton must be loaded before a SpineSkeleton is wrapped around it.
        BitmapCacher.loadShakeSkeleton();
        shakeSkeleton = new SpineSkeleton(this, BitmapCacher.shakeSkeleton);
        shakeSkeleton.setAnimation(Constants.SHAKE_LIGHT, 1);
        shakeAnim = shakeSkeleton.skeleton.findBone("shake");
        blastVfx = VFXData.createAdditiveSpine("timelineFX/blast_ground/small_bot");
        bloodVfx = VFXData.createAdditiveSpine("timelineFX/blood/sideBlood_fatGuy");
        bigBloodVfx = VFXData.createAdditiveSpine("timelineFX/blood/sideBlood_bigGuy");
        smallBloodVfx = VFXData.createAdditiveSpine("timelineFX/blood/sideBlood_smallGuy");
    }

    /**
     * Static switch shared by all enemies; see despawnTimerEnabled.
     */
    public static void setDespawnTimerEnabled(boolean enabled) {
        despawnTimerEnabled = enabled;
    }

    /**
     * Plays the animation again after the parachute is attached, so updateAnimation takes its
     * parachute-parent branch.
     */
    @Override
    public void spawnParachute() {
        super.spawnParachute();
        updateAnimation();
    }

    public final void loadHumanJumpAnims() {
        bazookaJumpAnim = Constants.HUMAN_JUMP.bazooka;
        chaserJumpAnim = Constants.HUMAN_JUMP.chaser;
        heavyJumpAnim = Constants.HUMAN_JUMP.heavy;
        pistolJumpAnim = Constants.HUMAN_JUMP.pistol;
        shieldJumpAnim = Constants.HUMAN_JUMP.shield;
        knifeJumpAnim = Constants.HUMAN_JUMP.knife;
        shieldKnifeJumpAnim = Constants.HUMAN_JUMP.shieldKnife;
    }

    /**
     * With the despawn timer on, this only starts hitTimer. updateHitTimer removes the enemy when
     * it fires, and renderBlink makes it blink meanwhile. If hitTimer is null here, nothing
     * happens.
     */
    public void updateDespawn() {
        if (removeImmediately) {
            setRemove(true);
            return;
        }
        // blink through the death timer before removal, or remove right away
        if (despawnTimerEnabled) {
            if (hitTimer != null && !hitTimer.isEnabled()) {
                hitTimer.start();
            }
        } else {
            setRemove(true);
        }
    }

    public final void refreshAnimation() {
        applyJumpAnims();
        updateAnimation();
    }

    /**
     * Parent type 111 is treated as a parachute elsewhere in this class. Under one, the shoot
     * animation plays, falling back to standing when shootAnim is still 0. In an entry state, the
     * enemy is marked as not landed, offset is seeded from rangeX and -rangeY, and the
     * weapon-specific jump plays before defaultJumpAnim.
     */
    public void updateAnimation() {
        if (parent.typeId == 111) {
            if (shootAnim == 0) shootAnim = standingAnim;
            animation.play(shootAnim, false, -1);
        } else if (isInEntryState()) {
            initialized = false;
            offset.x = rangeX;
            offset.y = -rangeY;
            // Skeletons without a rollJumpStart animation get the plain jump ids swapped in, so
            // that a jump animation id is always present.
            if (isHuman && animation.skeleton.skeleton.getData().findAnimation("rollJumpStart") == null)
                loadJumpAnims();
            playAnimByName();
            animation.update();
            animation.play(defaultJumpAnim, false, 1);
        }
    }

    @Override
    public void onCinematicUpdated() {
        onEnd();
    }

    public final void loadJumpAnims() {
        defaultJumpAnim = Constants.HUMAN_JUMP.jumpStart;
        jumpLoopAnim = Constants.HUMAN_JUMP.jumpLoop;
        jumpLandAnim = Constants.HUMAN_JUMP.jumpLand;
    }

    /**
     * Syncs the root bone with the entity scale before a cinematic takes over.
     */
    @Override
    public void onCinematicPrepare() {
        super.onCinematicPrepare();
        if (positionBone != null) {
            positionBone.setScaleX(getScaleX());
            positionBone.setScaleY(getScaleY());
        }
    }

    /**
     * onAnimationComplete calls this when defaultJumpAnim ends.
     */
    public final void playJumpLoop() {
        animation.play(jumpLoopAnim, false, -1);
    }

    /**
     * Swaps in the plain jump ids first, so the mixes below are set up for the ids that will
     * actually play. Each listed pair blends over 0.2 seconds. mixAnimations skips non-humans and
     * reports pairs with an unassigned id.
     */
    public final void setupAnimBlends() {
        if (isHuman && animation.skeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
            loadJumpAnims();
        }
        mixAnimations(jumpLandAnim, standingAnim, 0.2f);
        mixAnimations(jumpLandAnim, runAnim, 0.2f);
        mixAnimations(standingAnim, runAnim, 0.2f);
        mixAnimations(runAnim, standingAnim, 0.2f);
        mixAnimations(jumpAnimAlt, runAnim, 0.2f);
        mixAnimations(runAnim, jumpAnimAlt, 0.2f);
    }

    /**
     * A rider under a type 111 parent takes the parent's top bound, so things placed on boundTop
     * sit on the parent.
     */
    @Override
    public void updateBounds() {
        super.updateBounds();
        Entity entity = parent;
        if (entity.typeId == 111) {
            boundTop = entity.boundTop;
        }
    }

    /**
     * Does nothing while any attack animation is playing, so repeated calls from attackPlayer each
     * frame do not restart the attack.
     */
    public final void playAttackStartAnim() {
        if (!isAttackAnim()) {
            if (attackStartAnim != 0) {
                animation.play(attackStartAnim, false, 1);
            }
        }
    }

    public final void findPlayer() {
        player = ViewGameplay.playerQuery.findClosest(position);
    }

    /**
     * True when no screen is open or the open screen's id is not 421. Range.isInRange depends on
     * it.
     */
    public boolean isWarningScreenHidden() {
        Screen screen = ViewGameplay.currentScreen;
        return screen == null || screen.screenId != 421;
    }

    public boolean shouldKeepRunning() {
        return keepRunning;
    }

    /**
     * Order matters: the player is found before the queued state is applied, and setup runs before
     * the movement branch reads entryMode and parent. Then the shadow, drift, knockback and bone
     * scale are updated, and the timers are ticked last.
     */
    @Override
    public final void updateMovement() {
        checkVictoryKill();
        findPlayer();
        applyPendingState();
        if (formationBlasts != null) formationBlasts.playBlasts();
        updateSpawnState();
        // Humans still jumping or rolling in keep their bone aim untouched.
        if (aimBone != null && !(isHuman && isInEntryState())) {
            rotateAim();
        }
        // Enemies linked to a tutorial panel are exempt from off-screen removal.
        if (tutorialPanel == null)
            removeIfOffScreen();
        // One sort step below the vehicle draws the rider behind it.
        if (isHuman && (isInEntryState()) && Constants.isVehicle(parent.typeId)) {
            sortKey = parent.sortKey - 1;
            updateRiding();
        } else if (parent.typeId == 111) {
            updateInSpecialState();
        } else if (isInEntryState()) {
            updateInAir();
        } else {
            updateIdle();
        }

        // The shadow is hidden while initialized is false (airborne) and shown once the enemy is
        // initialized.
        if (shadowSlot != null) {
            if (!initialized) {
                shadowSlot.setAttachment((com.esotericsoftware.spine.attachments.Attachment) null);
            } else {
                shadowSlot.setAttachment(shadowAttachment);
            }
        }
        applyDrift();
        applyKnockback();
        if (positionBone != null) {
            positionBone.setScaleX(getScaleX());
            positionBone.setScaleY(getScaleY());
        }
        if (dieExplosions != null) dieExplosions.update();
        updateHitTimer();
        updatePowerUps();
        updateFlashTimers();
        if (scoreTimer.advance(animationSpeed))
            scoreTimer.stop();
        if (!cinematicActive)
            onEnd();
    }

    public final void onEnd() {}

    /**
     * Called from isCollidingWith after onCollideBase, for every collision.
     */
    public abstract void onCollide(GameObject collider);

    /**
     * Only parachute riders get here, through handleAnimationEventData, and only event 10 does
     * anything.
     */
    public final void onMessage(int eventId) {
        if (eventId == 10) {
            onPlayerDance();
        }
    }

    public void onPlayerDance() {}

    /**
     * Receives every animation event after the built-in handling in handleAnimationEventData.
     */
    public void onMessageWithData(int eventId, float payload1, String payload2) {}

    /**
     * Eases offset.x with Utility.applyDeadZone by knockbackSpeed while knockbackActive. The flag
     * clears whenever offset.x is exactly 0.
     */
    public final void applyKnockback() {
        if (knockbackActive) {
            offset.x = Utility.applyDeadZone(offset.x, knockbackSpeed);
        }
        if (offset.x == 0) knockbackActive = false;
    }

    /**
     * Runs for jump and roll entries. For states 12, 13 and deathState it only ends the entry by
     * setting entryMode to 3. Otherwise a living enemy plays the landing once initialized, or
     * turns around if blocked while airborne. A dead one despawns once landed or off screen.
     * Physics, flip, animation and collision then update.
     */
    public final void updateInAir() {
        int stateId = currentState.stateId;
        if (stateId != 12 && stateId != 13 && stateId != deathState) {
            if (currentHP > 0) {
                if (initialized) {
                    playJumpLandAnim();
                } else {
                    EnemyUtils.turnAroundIfBlocked(this);
                }
                // While still moving down (offset.y > 0) the enemy takes its wave's sort key.
                if (offset.y > 0 && wave != null) {
                    sortKey = wave.sortKey;
                }
            } else if (currentHP <= 0 && (initialized || !Utility.isOnScreen(enemy, PolygonMap.paintRect))) {
                updateDespawn();
                if (fireBurn != null && fireBurn.deactivated) {
                    fireBurn.resetParticles();
                }
            }
            EnemyUtils.updatePhysics(this, false);
            animation.skeleton.skeleton.setFlipX(spawnDirection == -1);
            resetFacing();
            animation.update();
            collision.updateFromSprite();
            return;
        }
        entryMode = 3;
    }

    /**
     * Switches at most once per frame. When setState runs twice before this, only the last id
     * takes effect.
     */
    public void applyPendingState() {
        if (pendingStateId != -999) {
            switchState(pendingStateId);
            pendingStateId = -999;
        }
    }

    public abstract void updateIdle();

    /**
     * Frame update for a rider under a parachute parent. Alive, it faces the player, follows its
     * path if any, and humans attack. Unlanded riders eject once the parent's gameObject is
     * initialized, and landed ones eject at once.
     */
    public final void updateInSpecialState() {
        if (currentHP > 0) {
            faceTowardPlayer();
            if (path != null) {
                moveWithVelocity();
            }
            if (isHuman) {
                attackPlayer();
            }
        }
        if (!initialized) {
            if (parent.gameObject != null && parent.gameObject.initialized) {
                ejectFromParachute();
            }
        } else {
            ejectFromParachute();
        }
        EnemyUtils.snapToGround(enemy);
        animation.skeleton.skeleton.setFlipX(spawnDirection == -1);
        animation.update();
        collision.updateFromSprite();
    }

    /**
     * Checks "small", then "big", then "fat", so "smallFatGuy" gets 3. Names with none of these
     * keep -1.
     */
    public final void parseSizeFromName() {
        if (name != null) {
            if (name.toLowerCase().contains("small")) sizeCategory = 3;
            else if (name.toLowerCase().contains("big")) sizeCategory = 2;
            else if (name.toLowerCase().contains("fat")) sizeCategory = 1;
        }
    }

    /**
     * Needs spawnDelayTimer from the vehicle's updateSpawnState. In a type 33 mission the rider
     * leaves the vehicle once the delay runs out, and refreshAnimation then starts its jump.
     */
    public final void updateRiding() {
        if (spawnDelayTimer.advance(animationSpeed) && LevelInfo.isMissionType33()) {
            removeFromParent();
            refreshAnimation();
        }
        faceTowardPlayer();
        animation.skeleton.skeleton.setFlipX(spawnDirection == -1);
        animation.update();
    }

    /**
     * A left-facing enemy (spawnDirection not 1) is tested against the mirrored sector. range and
     * player must both be set.
     */
    public boolean isPlayerInRange() {
        return range.isInRange(enemy.player.position.x, enemy.player.position.y, spawnDirection != 1);
    }

    public float getAimAngle() {
        return EnemyUtils.boneAngleToPlayer(enemy, enemy.aimBone);
    }

    /**
     * In range, it starts the attack and aims at the player, clamped to the shoot cone. Out of
     * range, it resets the aim to straight ahead and sets pendingLanding, so the next
     * handleLanding loops the shoot animation.
     */
    public final void attackPlayer() {
        if (isPlayerInRange()) {
            playAttackStartAnim();
            Enemy e = enemy;
            if (e.aimBone != null) {
                float ang = e.getAimAngle();
                Enemy target = enemy;
                target.aimAngleTarget = target.range.clampAngle(ang);
            }
        } else {
            enemy.resetFacing();
            pendingLanding = true;
        }
    }

    /**
     * True only for jump (1) and roll (2) entries.
     */
    public final boolean isInEntryState() {
        return entryMode == 1 || entryMode == 2;
    }

    /**
     * Returns true while less than hitThreshold HP has been lost, so it is the inverse of
     * hasLostHitThreshold. Example: with maxHP 100 and threshold 20, it is true while HP is
     * above 80.
     */
    public final boolean isWithinHitThreshold() {
        return !hasLostHitThreshold();
    }


    /**
     * powerUpTimer exists only when the map gave a powerUpList. Each time it fires, the next name
     * from powerUpPool spawns.
     */
    public final void updatePowerUps() {
        if (powerUpTimer != null) {
            if (powerUpTimer.advance(animationSpeed)) {
                spawnPowerUp(powerUpPool.getNext());
            }
        }
    }

    /**
     * Counts once per enemy through killedVictory. It needs typeId 432, a parent that is not 432,
     * a position inside paintRect and isActive false.
     */
    public final void checkVictoryKill() {
        if ((parent == null || parent.typeId != 432) && !killedVictory && typeId == 432
                && isInsideRect(PolygonMap.paintRect) && !isActive) {
            ScoreManager.addVictoryKill();
            killedVictory = true;
        }
    }

    /**
     * this.wave is cleared after the 607 event, so a second call does not notify the wave again.
     */
    public final void removeFromWave() {
        Wave wave = this.wave;
        if (wave != null) {
            wave.onChildEvent(607, wave);
            this.wave = null;
        }
    }

    /**
     * slotImpactTimer times how long a slot impact attachment stays visible. When it fires, all
     * impact attachments are cleared and the timer stops.
     */
    public void endHitFlash() {
        if (slotImpactTimer.advance(animationSpeed)) {
            clearSlotImpacts();
            slotImpactTimer.stop();
        }
    }

    /**
     * Places the enemy on its spawn side when it enters play. updateSpawnSide acts only once.
     */
    @Override
    public void onEnterPlay() {
        updateSpawnSide();
    }

    /**
     * Sets both direction and spawnDirection. A player exactly level in x makes the enemy face
     * left. With no player, or a dead one, facing is unchanged.
     */
    public void faceTowardPlayer() {
        if (enemy.player != null) {
            if (!enemy.player.isDead()) {
                if (enemy.player.position.x > position.x) {
                    direction = 1;
                    spawnDirection = 1;
                } else {
                    direction = -1;
                    spawnDirection = -1;
                }
            }
        }
    }

    /**
     * A hit flash lasts 0.032 s. It then turns the tint back to white and starts the 2-frame
     * postHitTimer, and onHit ignores new hits while either timer runs, so flashes cannot chain
     * frame to frame.
     */
    public void updateFlashTimers() {
        if (hitFlashTimer.advance(animationSpeed)) {
            hitFlashTimer.stop();
            colorTint.set(1f, 1f, 1f, 1f);
            postHitTimer.start();
        }
        endHitFlash();
        if (postHitTimer.advance(animationSpeed)) {
            postHitTimer.stop();
        }
    }

    /**
     * Same facing rule as faceTowardPlayer: a tie faces left, and a missing or dead player leaves
     * facing unchanged.
     */
    public void faceTowardPlayerOnLoad() {
        if (enemy.player != null) {
            if (!enemy.player.isDead()) {
                if (enemy.player.position.x > position.x) {
                    direction = 1;
                    spawnDirection = 1;
                } else {
                    direction = -1;
                    spawnDirection = -1;
                }
            }
        }
    }

    /**
     * && binds tighter than ||, so drift applies to dead enemies that are neither boss nor
     * stationary, or to non-airborne enemies that are initialized. Position moves against the
     * active SimpleObject's offset. A human's offset.x of exactly 8, the fling speed set by
     * playDeathState, is zeroed.
     */
    public void applyDrift() {
        if (SimpleObject.getActiveInstance() != null && position != null
                && (!Constants.isBoss(typeId) && !Constants.isStationary(typeId) && currentHP <= 0
                || !Constants.isAirborne(typeId) && initialized)) {
            position.x -= SimpleObject.getActiveInstance().offset.x * animationSpeed;
            position.y -= SimpleObject.getActiveInstance().offset.y * animationSpeed;
            if (isHuman)
                if (Math.abs(offset.x) == 8f)
                    offset.x = 0f;
        }
    }

    /**
     * Returns false on every path, so collisions only trigger side effects here. An invulnerable
     * player sends a human that is not already dying into a death state and, with no parachute,
     * flings it away with HP 0. It returns early and skips the hooks.
     */
    @Override
    public boolean isCollidingWith(GameObject collidingObject) {
        switch (collidingObject.typeId) {
            case Player.ID: {
                Player player = (Player) collidingObject;
                if (isHuman && player.isInvulnerable() && !isInDeathAnim()) {
                    if (hasParachute) {
                        if (deathState == 6) {
                            setState(6);
                        } else {
                            setState(132);
                        }
                    } else {
                        if (parent.typeId == 111) {
                            ((Parachute) parent).playSwayAnimation();
                            removeFromParent();
                        }
                        faceAndSetState(14);
                        offset.x = player.direction * 6;
                        offset.y = -8f;
                        currentHP = 0;
                    }
                    return false;
                }
                // Fragile types die and are removed on touching an invulnerable player, and the
                // player gets event 10.
                if (Constants.isFragile(this.typeId) && player.isInvulnerable()) {
                    currentHP = 0;
                    setRemove(true);
                    collidingObject.onChildEvent(10, this);
                    return false;
                }

                if (currentHP <= 0) {
                    // A dead static enemy touched by an attacking, vulnerable player becomes
                    // player.touchedVehicle, and a key-up is sent.
                    if (isStatic && player.isAttacking() && !player.isInvulnerable()) {
                        player.touchedVehicle = this;
                        ControllerManager.onKeyUp();
                    }
                }
                if (player.isAttacking() && harmful) {
                    collidingObject.onChildEvent(10, this);
                }
                break;
            }
            // Type 123 colliders ignite living non-human enemies whose FireBurn has not been
            // deactivated.
            case 123: {
                if (fireBurn != null && !fireBurn.deactivated && currentHP > 0 && !isHuman) {
                    fireBurn.startBurn(1);
                }
                break;
            }
        }

        onCollideBase(collidingObject);
        onCollide(collidingObject);

        return false;
    }

    public void onCollideBase(GameObject gameObject) {
    }

    /**
     * Runs once. For a random side, an enemy that is not ready and has no type 111 parent faces
     * the player and, when the roll is 1, moves one animation width past the camera edge on the
     * side opposite its placement: an enemy right of centre goes past the left edge.
     */
    public final void updateSpawnSide() {
        if (!needsInit) {
            return;
        }

        switch (spawnSide) {
            case -1:
                if (!ready && parent.typeId != 111) {
                    faceTowardPlayer();
                    int spawnRand = PlatformService.random(0, 2);
                    if (spawnRand == 1) {
                        if (position.x > CameraController.getCenterX()) {
                            position.x = CameraController.getLeft() - animation.getAnimationWidth();
                        } else {
                            position.x = CameraController.getRightEdge() + animation.getAnimationWidth();
                        }
                    }
                }
                break;
            case 0:
                break;
            case 1:
                position.x = CameraController.getLeft() - animation.getAnimationWidth();
                break;
            case 2:
                position.x = CameraController.getRightEdge() + animation.getAnimationWidth();
                break;
        }

        // Jump animations are refreshed after placement, so they follow the final entryMode.
        refreshAnimation();
        needsInit = false;
    }

    /**
     * Chooses the death state from the hitter. A null hitter gives 11 and a bounce along its own
     * facing. wasCreated is checked before type and gives 13. Types 123, 425, 120 and 112 give 12,
     * and 109 gives 37 with a blood splatter for a landed human. Any other hitter gives 11 and a
     * bounce away from it.
     */
    public final void handleCollisionHit(Entity incomingEntity, float enemyDmg) {
        if (incomingEntity == null) {
            setState(11);
            bounceOffEdge();
            return;
        }
        if (incomingEntity.wasCreated) {
            setState(13);
        } else {
            switch (incomingEntity.typeId) {
                case 123:
                case 425:
                case 120:
                case 112: {
                    setState(12);
                    break;
                }

                case 109: {
                    if (isHuman && initialized) {
                        BloodSplatter.spawn(position.x, position.y, sortKey - 2);
                    }
                    setState(37);
                    break;
                }
                default: {
                    setState(11);
                    bounceBack(incomingEntity);
                    break;
                }
            }
        }
    }

    /**
     * Flings a human along the sign of the hitter's horizontal speed. A hitter with offset.x -3
     * gives offset (-5, -8). Clearing initialized puts it back in the airborne state.
     */
    public final void bounceBack(Entity incomingEntity) {
        if (isHuman) {

            float sign = incomingEntity.offset.x > 0f ? 1f : -1f;
            offset.x = sign * 5;
            offset.y = -8f;
            enemy.initialized = false;
        }
    }

    /**
     * Like bounceBack, but it uses the enemy's own facing: direction -1 gives offset (-5, -8).
     */
    public final void bounceOffEdge() {
        if (isHuman) {
            offset.x = direction * 5;
            offset.y = -8f;
            enemy.initialized = false;
        }
    }

    /**
     * Needs the map loaded, since the tutorial panel and HP switches are looked up by entity name.
     * Bone caches need the skeleton. For humans it also caches the shadow and jetpack slots, and
     * loads a water splash when the main player's environmentType is 2.
     */
    @Override
    public void loadTutorialEntities() {
        findPlayer();
        parseHpSwitches();
        if (mapInfo.attributes.containsKey("showTutorial")) {
            tutorialPanel = (TutorialPanel) PolygonMap.entitiesByName.get(mapInfo.attributes.get("showTutorial", "").trim());
        }
        if (animation != null) {
            this.lastAnimId = animation.currentAnimationId;
            this.lastAnimEnd = animation.loopCount;
            shadowPoint = this.offset;
            if (animation.skeleton != null) {
                cacheShakeBones();
                cacheSlotBones();
            }
        }
        if (isHuman) {
            if (animation != null && animation.skeleton != null) {
                shadowSlot = this.animation.skeleton.skeleton.findSlot("shadow");
                shadowAttachment = this.animation.skeleton.skeleton.getAttachment("shadow", "shadow");
                loadJetpackBones();
                if (isHuman && ViewGameplay.playerQuery.getMainPlayer().environmentType == 2) {
                    waterSplashVfx = VFXData.parsePrefixed("waterExplosion/waterExplosion_small", 3);
                }
            }
        }
    }

    /**
     * Runs once. Wave members start their off-screen timer, parachute spawns attach a parachute,
     * and otherwise a type 111 parent is moved to the enemy, one z step behind and one sort step
     * below.
     */
    public void updateSpawnState() {
        if (!needsSpawnSetup) {
            return;
        }

        if (mapInfo.attributes.containsKey("parentWave")) {
            offScreenTimer.start();
        } else if (Boolean.parseBoolean(mapInfo.attributes.get("spawnWithParachute", "false"))) {
            spawnParachute();
        } else {
            if (parent.typeId == 111) {
                parent.position.set(position.x, position.y, position.z - 1);
                parent.sortKey = sortKey - 1;
            }
        }

        // Seats vehicle children on top: y is boundTop minus half the child's height, and x is
        // offset in tenths of the animation width. With width 200, a roll of 3 puts a child 60 to
        // the right.
        if ((Constants.isVehicle(typeId) || typeId == 34) && children != null) {
            for (int i = 0; i < children.size(); i++) {
                Enemy enemy = (Enemy) children.get(i);

                enemy.position.y = boundTop - enemy.collision.getHeight() / 2;
                enemy.position.x = position.x + animation.getAnimationWidth() * 0.1f * PlatformService.random(-4, 4);
                if (isEnteringFrom(enemy)) {
                    enemy.animation.play(enemy.standingAnim, false, -1);
                    // A fresh delay between 1 and 5 seconds is created for each entering child,
                    // and it is stored on that child.
                    enemy.spawnDelayTimer = new Timer(PlatformService.random(1.0f, 5.0f));
                }
            }
        }
        faceTowardPlayer();
        needsSpawnSetup = false;
    }

    /**
     * The same entry test as isInEntryState, applied to another enemy.
     */
    public final boolean isEnteringFrom(Enemy enemy) {
        return enemy.entryMode == 1 || enemy.entryMode == 2;
    }

    /**
     * Ignored while a death or hurt animation is already playing. A human riding a parachute is
     * detached, flung against its facing (spawnDirection 1 gives offset (-8, -10)) and given HP 0.
     * The state comes from the hitter, falling back to 11 when deathState is not registered.
     * Non-humans go straight to deathState.
     */
    public void playDeathState(Entity incomingEntity, float enemyDmg) {
        if (isInDeathAnim()) {
            return;
        }
        if (isHuman) {
            if (parent.typeId == 111) {
                ((Parachute) parent).playSwayAnimation();
                removeFromParent();
                wasLaunched = true;
                if (incomingEntity != null && incomingEntity.wasCreated) {
                    setState(13);
                } else if (incomingEntity != null && (incomingEntity.typeId == 123 || incomingEntity.typeId == 425)) {
                    setState(12);
                } else {
                    if (states.get(Integer.valueOf(deathState)) == null) {
                        setState(11);
                    } else {
                        setState(deathState);
                    }
                }
                offset.x = spawnDirection * 8 * -1;
                offset.y = -10f;
                currentHP = 0;
            } else if (hasParachute && typeId != 94) {
                if (deathState == 6) {
                    if (incomingEntity != null && incomingEntity.wasCreated) {
                        setState(13);
                    } else {
                        setState(6);
                    }
                } else {
                    if (incomingEntity != null && incomingEntity.wasCreated) {
                        setState(13);
                    } else {
                        setState(132);
                    }
                }
            } else {
                handleCollisionHit(incomingEntity, enemyDmg);
            }
        } else {
            setState(deathState);
        }
    }

    /**
     * Compares the current animation id against every death animation id and
     * the hurt animation id. Death animations that were never assigned are 0 and can match an
     * animation with id 0.
     */
    public boolean isInDeathAnim() {
        int current = animation.currentAnimationId;
        return current == dieAnim || current == dieFallAnim || current == hurtAnim || current == dieBurnAnim
                || current == dieBlastAnim || current == dieSplashAnim || current == dieGunAnim
                || current == dieFallingAnim || current == dieExplodeAnim || current == dieShockAnim
                || current == dieDrownAnim || current == diePushedAnim;
    }

    /**
     * Matches any of the three recoil ids, so an unassigned 0 matches animation 0.
     */
    public boolean isRecoilAnim() {
        int current = animation.currentAnimationId;
        return current == recoilStartAnim || current == recoilLoopAnim || current == recoilEndAnim;
    }

    public final boolean isAttackAnim() {
        int current = animation.currentAnimationId;
        return current == attackStartAnim || current == attackLoopAnim || current == attackEndAnim;
    }

    /**
     * this.wave is cleared only after onChildEvent, because the 607 branch there forwards to
     * this.wave. Also removes the enemy from the map list, runs the destroy hook, removes its VFX
     * and sends the player event 612 once if it dances on this death.
     */
    @Override
    public void preRelease() {
        if (wave != null) {
            onChildEvent(607, this);
            wave = null;
        }
        PolygonMap.getInstance().enemies.remove(this);

        onDestroyHook();
        if (vfxInstance != null) {
            vfxInstance.setRemove(true);
        }
        if (parentEnemy != null)
            parentEnemy.spawnedChildCount--;

        if (playerDancesOnDie) {
            enemy.player.onChildEvent(612, this);
            playerDancesOnDie = false;
        }
    }

    /**
     * Subclass hook run from preRelease, after the wave and map links are dropped.
     */
    public void onDestroyHook() {
    }

    /**
     * offset is replaced by the path's velocity, and startX scales both the path query and the
     * step. With offset (2, 0), startX 3 and speed 1, the enemy moves 6 in x.
     */
    public void moveWithVelocity() {
        offset = path.getVelocity(position, offset, startX, pathType);

        position.x += offset.x * startX * animationSpeed;
        position.y += offset.y * startX * animationSpeed;
        if (applyRotation) faceVelocity();
    }

    /**
     * Draws the enemy's body. renderBlink and renderSelf decide whether it is drawn this frame.
     */
    public abstract void renderBody(PolygonSpriteBatch gm, Point cameraPoint);

    /**
     * Returns null when the skeleton has no "formation" bone, which is why callers null-check
     * formationBlasts.
     */
    public final FormationBlasts createFormationBlasts() {
        Bone formationBone = animation.skeleton.skeleton.findBone("formation");
        if (formationBone == null) return null;
        BitmapCacher.loadFormationBlasts();
        return new FormationBlasts(formationBone, BitmapCacher.formationBlastsData, this);
    }

    /**
     * Spawns a timed power-up. With powerUpXRange it falls from the paint rect top at a random x:
     * camera left 1000, width 800 and range 0.2-0.5 give x between 1160 and 1400. Otherwise it
     * flies in from the left when the speed is positive, from the right when not, at a height
     * between 0.2 and 0.3 of the view below the top edge.
     */
    public final void spawnPowerUp(String name) {
        EntityMapInfo info = new EntityMapInfo();
        info.reset();
        info.name = name;
        info.attributes.put("removeOnTimer", "true");
        info.attributes.put("moveInScreen", "" + powerUpMoveInScreen);
        if (powerUpXRange != null) {
            info.position = new float[]{PlatformService.random((CameraController.getLeft() + powerUpXRange[0] * CameraController.getWidth())
                , (CameraController.getLeft() + powerUpXRange[1] * CameraController.getWidth())), PolygonMap.paintRect.getTop(), enemy.player.sortKey + 20};
        } else {
            info.attributes.put("isFlying", "true");
            info.attributes.put("flySpeed", "" + powerUpFlySpeed);
            info.position = new float[]{
                (powerUpFlySpeed > 0 ? PolygonMap.paintRect.getLeft() : PolygonMap.paintRect.getRight()),
                PlatformService.random(CameraController.getTopEdge() + powerUpFlyRange[0] *
                        CameraController.getViewHeight(), CameraController.getTopEdge() + powerUpFlyRange[1] * CameraController.getViewHeight()), enemy.player.sortKey + 20
            };
        }

        PowerUps powerUp = new PowerUps(info);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUp, info.name, info.attributes);
    }

    /**
     * The human jump set is loaded first, then overridden per entry mode: mode 2 uses the roll ids
     * and mode 1 the jump ids.
     */
    public final void applyJumpAnims() {
        if (isHuman) {
            loadHumanJumpAnims();
            if (entryMode == 2) {
                loadRollAnims();
            } else if (entryMode == 1) {
                loadJumpAnims();
            }
        }
    }

    /**
     * Roll counterpart of loadJumpAnims, used for entryMode 2.
     */
    public final void loadRollAnims() {
        defaultJumpAnim = Constants.HUMAN_JUMP.rollStart;
        jumpLoopAnim = Constants.HUMAN_JUMP.rollLoop;
        jumpLandAnim = Constants.HUMAN_JUMP.rollLand;
    }

    //when player bullet hits this enemy
    public void onEntityHit(Entity incomingEntity) {
        // Ignored while isActive. Type 109 hitters and fire bullets get the heavy shake, and
        // everything else goes through onEntityCollide with the light shake. receiveDamage calls
        // this only for non-humans that survive the hit.
        if (isActive) return;
        if (incomingEntity != null && (incomingEntity.typeId == 109 || isFireBullet(incomingEntity))) {
            applyHitAnim(incomingEntity, Constants.SHAKE_HEAVY);
        } else {
            onEntityCollide(incomingEntity);
        }
    }

    /**
     * Overridable reaction to a hit that is not 109 and not fire.
     */
    public void onEntityCollide(Entity entity) {
        applyHitAnim(entity, Constants.SHAKE_LIGHT);
    }

    /**
     * Sends the dance event 612 to the player if the enemy is already dead when playback resets,
     * then clears the flag so it is sent once.
     */
    @Override
    public void resetPlaybackState() {
        super.resetPlaybackState();
        if (playerDancesOnDie) {
            if (currentHP <= 0) {
                enemy.player.onChildEvent(612, this);
                playerDancesOnDie = false;
            }
        }
    }

    /**
     * The guard is set first and cleared at the end. A re-entrant call during teardown returns at
     * once, while a later call runs again. Timers are pulsed before being dropped, and owned VFX,
     * bullets and effects are deallocated.
     */
    @Override
    public void deallocate() {
        if (deallocating) {
            return;
        }
        deallocating = true;

        if (boundsPoint != null) {
            boundsPoint.dispose();
        }
        boundsPoint = null;

        if (hitTimer != null) {
            hitTimer.pulse();
        }
        hitTimer = null;

        aimBone = null;
        tailBone = null;

        if (vfxInstance != null) {
            vfxInstance.deallocate();
        }
        vfxInstance = null;

        if (bulletData != null) {
            bulletData.release();
        }

        bulletData = null;

        if (parentEnemy != null) {
            parentEnemy.deallocate();
        }
        parentEnemy = null;
        range = null;
        sightRange = null;

        if (hitFlashTimer != null) {
            hitFlashTimer.pulse();
        }
        hitFlashTimer = null;
        tintColor = null;
        // current and previous states get exit() before the remaining registered states are
        // walked.
        if (currentState != null) {
            currentState.exit();
        }
        currentState = null;
        if (previousState != null) {
            previousState.exit();
        }
        previousState = null;
        if (states != null) {

            Iterator<Integer> it = states.keys();
            while (it.hasNext()) {
                // Each loop step exits the state registered under one key.
                EnemyState s = states.get(it.next());
                if (s != null) s.exit();
            }
            states.clear();
        }
        states = null;
        intPool = null;
        if (firstShotTimer != null) {
            firstShotTimer.pulse();
        }
        firstShotTimer = null;
        hitBone = null;
        rangeBone = null;
        if (offScreenTimer != null) {
            offScreenTimer.pulse();
        }
        offScreenTimer = null;
        positionBone = null;

        if (fireBurn != null) {
            fireBurn.deallocate();
        }
        fireBurn = null;
        if (dieExplosions != null) {
            dieExplosions.dispose();
        }
        dieExplosions = null;
        if (explosionFrame != null) {
            explosionFrame.deallocate();
        }
        explosionFrame = null;
        if (shadowPoint != null) {
            shadowPoint.dispose();
        }
        shadowPoint = null;

        if (spawnDelayTimer != null) {
            spawnDelayTimer.pulse();
        }
        spawnDelayTimer = null;
        if (bullets != null) {
            for (int i = 0; i < bullets.size(); i++) {
                if (bullets.get(i) != null) {
                    bullets.get(i).deallocate();
                }
            }
            bullets.clear();
        }
        bullets = null;
        launcherBone = null;
        // Cleared so that a later deallocate is not skipped.
        deallocating = false;
    }

    /**
     * Does nothing until an animation skeleton exists.
     */
    public void cacheBones() {
        if (animation != null && animation.skeleton != null) positionBone = animation.skeleton.skeleton.getRootBone();
    }

    /**
     * Builds the death explosion effect from config. When particleEffectBlasts is "true", the
     * blast names are kept as strings. Otherwise each comma-separated name is turned into an id:
     * randomBlasts "a,b" gives two ids. Without randomBlasts, smallBlast and inAirExplosionBIG are
     * used. A dieBlastTime of 0 becomes 0.2. Non-humans also get a FireBurn over the same bones.
     */
    public final void setupDieExplosions(ConfigrationAttributes attributes) {
        Array<Bone> eventBones = animation.skeleton.skeleton.getBones();
        if (attributes != null) {
            String explosionFrames = attributes.attributes.get("particleEffectBlasts", "false");
            if (explosionFrames != null && explosionFrames.equals("true")) {
                String original = attributes.randomBlasts;
                String[] blasts = (original != null) ? original.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                String big = attributes.bigBlast;
                String bigBlastVFX2 = big != null ? big : "";

                float time = attributes.dieBlastTime != 0 ? attributes.dieBlastTime : 0.2f;
                dieExplosions = new DieExplosions(this, new int[]{}, 0, time, eventBones, blasts, bigBlastVFX2);
            } else {
                String original = attributes.randomBlasts;
                String[] temp = (original != null) ? original.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                int[] blasts = new int[temp.length];
                for (int i = 0; i < blasts.length; i++) {
                    blasts[i] = PlatformService.getID(temp[i]);
                }

                int bigBlastVFX = attributes.bigBlast != null ? PlatformService.getID(attributes.bigBlast) : VFX.smallBlast;
                float time = attributes.dieBlastTime != 0 ? attributes.dieBlastTime : 0.2f;
                dieExplosions = new DieExplosions(this, blasts, bigBlastVFX, time, eventBones);
            }
        }
        if (!isHuman) {
            fireBurn = new FireBurn(this, eventBones);
        }
        boolean specialEnemy = isSpecialId(typeId);
        formationBlasts = createFormationBlasts();
    }

    /**
     * True only for the five listed type ids.
     */
    public static boolean isSpecialId(int typeId) {
        return typeId == 15 || typeId == 71 || typeId == 323 || typeId == 17 || typeId == 18;
    }

    /**
     * Expects currentState set and the id registered. setState checks registration when it queues
     * the id. leave() runs on the old state before enter() on the new one.
     */
    public final void switchState(int state) {
        previousState = currentState;
        previousState.leave();
        currentState = states.get(Integer.valueOf(state));
        currentState.enter();
    }

    /**
     * True for fall state 18, default state 19 or 21, or while less than hitThreshold HP has been
     * lost.
     */
    public final boolean isAttackReady() {
        return fallState == 18 || defaultState == 19 || defaultState == 21 || isWithinHitThreshold();
    }

    /**
     * A bullet counts as fire when its bullet's scoreValue is 5. Non-bullets and null return
     * false.
     */
    public final boolean isFireBullet(Entity entity) {
        if (entity != null && entity.bullet != null) {
            if (entity.bullet.scoreValue == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * powerUpList is comma-separated, and powerUpInterval defaults to 15 seconds. powerUpRangeX
     * "0.2-0.6" is split on '-', so only two non-negative fractions can be given. Without it the
     * power-up flies, at 0.2 to 0.3 of the view height, with speed 5 by default.
     */
    public void parsePowerUps(EntityMapInfo entityInfo) {
        if (entityInfo.attributes.containsKey("powerUpList")) {
            powerUpPool = new NumberPool<>(Utility.splitByRegex(entityInfo.attributes.get("powerUpList"), ","));
            float interval = Float.parseFloat(entityInfo.attributes.get("powerUpInterval", "15"));
            powerUpTimer = new Timer(interval);
            powerUpTimer.start();
            if (entityInfo.attributes.containsKey("powerUpRangeX")) {
                String[] split = entityInfo.attributes.get("powerUpRangeX").split("-");
                powerUpXRange = new float[]{Float.parseFloat(split[0]), Float.parseFloat(split[1])};
            } else {
                powerUpFlyRange = new float[]{0.2f, 0.3f};
                powerUpFlySpeed = Float.parseFloat(entityInfo.attributes.get("powerUpFlySpeed", "5"));
            }
            powerUpMoveInScreen = Boolean.parseBoolean(entityInfo.attributes.get("moveInScreen", "false"));
        }
    }

    /**
     * The format is "hp-switchName,hp-switchName". The thresholds are kept in the listed order,
     * and receiveDamage relies on that order, so they must be listed from high HP to low.
     */
    public final void parseHpSwitches() {
        String hpTriggers = mapInfo.attributes.get("hpSwitchToActivate");
        if (hpTriggers != null) {
            hpThresholds = new ArrayList<>();
            switchesByHp = new DictionaryKeyValue<>();
            String[] split = hpTriggers.split(",");
            for (int i = 0; i < split.length; i++) {
                // "50-doorA,20-doorB" gives thresholds 50 then 20, each mapped to the named
                // Switch_v2. A name not found maps to null.
                String[] split1 = split[i].split("-");
                float x = Float.parseFloat(split1[0]);
                Switch_v2 aSwitch = (Switch_v2) PolygonMap.entitiesByName.get((split1[1]));
                switchesByHp.put(Float.valueOf(x), aSwitch);
                hpThresholds.add(Float.valueOf(x));
            }

        }
    }

    /**
     * Only the attribute's presence counts, so even the value "false" turns the camera shake on.
     */
    public final void parseShakeCamera(EntityMapInfo entityInfo) {
        if (entityInfo.attributes.get("shakeCamera") != null) {
            shakeCameraOnHit = true;
        }
    }

    /**
     * True once HP is at or below maxHP minus hitThreshold: with maxHP 100 and threshold 20, true
     * at 80 and below.
     */
    public boolean hasLostHitThreshold() {
        return enemy.currentHP <= enemy.maxHP - enemy.hitThreshold;
    }

    /**
     * The world rotation is negated to get aimAngle. The step toward the target is normalized and
     * then negated on a flipped skeleton, since local rotation turns the other way there. Aim 10,
     * target 30 and smoothing 0.8 give a step of about 16 degrees.
     */
    public void rotateAim() {
        aimAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
        float rotOffset = Utility.normalizeAngle(Utility.lerpAngle(aimAngle, aimAngleTarget, aimSmoothing) - aimAngle) * (animation.skeleton.skeleton.getFlipX() ? -1 : 1);
        aimBone.setRotation(aimBone.getRotation() + rotOffset);
    }

    /**
     * Each impact bone is paired with the slot of the same name. The first default-skin attachment
     * of that slot is kept as the image to show on impact. Bones without a matching slot are
     * skipped.
     */
    public final void cacheSlotBones() {
        Array bones = animation.skeleton.skeleton.getBones();
        for (int i = 0; i < bones.size; i++) {
            Bone bone = (Bone) bones.get(i);
            if (bone.getData().getName().contains("slotImpact")) {
                if (slotImpactBones == null) {
                    slotImpactBones = new ArrayList<>();
                    slotImpactSlots = new DictionaryKeyValue<>();
                    slotImpactAttachments = new DictionaryKeyValue<>();
                }
                slotImpactBones.add(bone);
            }
        }
        if (slotImpactBones != null) {
            Iterator<Bone> iterator = slotImpactBones.iterator();
            while (iterator.hasNext()) {
                Bone bone = iterator.next();
                Slot slot = animation.skeleton.skeleton.findSlot(bone.getData().getName());
                if (slot != null) {
                    slotImpactSlots.put(Integer.valueOf(bone.getData().getIndex()), slot);
                    int id = slot.getData().getIndex();
                    Array<com.esotericsoftware.spine.attachments.Attachment> attachments = new Array<>();
                    animation.skeleton.skeleton.getData().getDefaultSkin().findAttachmentsForSlot(id, attachments);
                    com.esotericsoftware.spine.attachments.Attachment a = attachments.get(0);
                    slotImpactAttachments.put(Integer.valueOf(id), a);
                }
            }
        }
    }

    /**
     * Starts slotImpactTimer so endHitFlash clears the image later. A null hitter yields the root
     * bone, which has no parent, so nothing is shown.
     */
    public final void playBlastHit(Entity entity) {
        if (slotImpactBones == null) return;
        slotImpactTimer.start();
        Bone closestBone = findClosestBone(entity, slotImpactBones);
        if (closestBone.getParent() != null) {
            Slot slot = slotImpactSlots.get(Integer.valueOf(closestBone.getData().getIndex()));
            if (slot != null) {
                int id2 = slot.getData().getIndex();
                slot.setAttachment(slotImpactAttachments.get(Integer.valueOf(id2)));
            }
        }
    }

    /**
     * Returns the root bone when the entity or list is null. Otherwise it returns the bone whose
     * world position is nearest the entity, or null for an empty list.
     */
    public final Bone findClosestBone(Entity entity, ArrayList<Bone> boneList) {
        if (entity == null || boneList == null) {
            return animation.skeleton.skeleton.getRootBone();
        }
        Point p = entity.position;
        float px = p.x;
        float py = p.y;
        float minDist = Integer.MAX_VALUE;
        Bone closest = null;
        Iterator<Bone> iterator = boneList.iterator();
        while (iterator.hasNext()) {
            Bone bone = iterator.next();
            float boneX = bone.getWorldX();
            float boneY = bone.getWorldY();
            float dist = Utility.distance(px, py, boneX, boneY);
            if (dist < minDist) {
                minDist = dist;
                closest = bone;
            }
        }
        return closest;
    }

    /**
     * Collects "shakeBone", "shakeBone2", "shakeBone3" and so on, stopping at the first missing
     * number: with shakeBone, shakeBone2 and shakeBone4, two are kept. Without "shakeBone" the
     * list stays null, and applyHitAnim then shakes the root bone.
     */
    public final void cacheShakeBones() {
        Bone bone = animation.skeleton.skeleton.findBone("shakeBone");
        int i = 1;
        while (bone != null) {
            if (shakeBones == null) {
                shakeBones = new ArrayList<>();
            }
            shakeBones.add(bone);
            String boneName = "shakeBone" + (++i);
            bone = animation.skeleton.skeleton.findBone(boneName);
        }
    }

    /**
     * Turns positionZ 15% of the way toward the direction of travel each frame. Called from
     * moveWithVelocity when applyRotation is set.
     */
    public void faceVelocity() {
        float targetAngle = -Utility.atan2Degrees(offset.x, offset.y) - 90f;
        positionZ = Utility.normalizeAngle(Utility.lerpAngle(positionZ, targetAngle, 0.15f));
    }

    /**
     * "jump" gives 1, "roll" gives 2, a missing attribute (read as "---") leaves entryMode alone,
     * and any other value gives 3.
     */
    public void parseEntryState(EntityMapInfo entityInfo) {
        String override = entityInfo.attributes.get("entryState", "---");
        switch (override) {
            case "jump":
                entryMode = 1;
                break;
            case "roll":
                entryMode = 2;
                break;
            case "---":
                break;
            default:
                entryMode = 3;
                break;
        }
    }

    /**
     * Hides the impact image on every cached impact slot.
     */
    public final void clearSlotImpacts() {
        if (slotImpactSlots != null) {
            Iterator<Integer> it = slotImpactSlots.keys();
            while (it.hasNext()) {
                Integer key = it.next();
                Slot slot = slotImpactSlots.get(key);
                if (slot != null)
                    slot.setAttachment((com.esotericsoftware.spine.attachments.Attachment) null);
            }
        }
    }

    /**
     * stopped is also forced true when the player dances on this enemy's death.
     */
    public final void parseKillFlags(EntityMapInfo entityInfo) {
        stopped = Boolean.parseBoolean(entityInfo.attributes.get("killBulletsOnDie", "false"));
        playerDancesOnDie = Boolean.parseBoolean(entityInfo.attributes.get("playerDanceOnDie", "false"));
        if (playerDancesOnDie) {
            stopped = true;
        }
    }

    /**
     * Runs in the constructor. removeFromWaveOnDie defaults to true and applyRotation to false.
     */
    public final void parseMapInfo(EntityMapInfo eInfo) {
        parseKillFlags(eInfo);
        parsePlayerRide(eInfo);
        parseEntryState(eInfo);
        parsePowerUps(eInfo);
        parseShakeCamera(eInfo);
        applyRotation = Boolean.parseBoolean(eInfo.attributes.get("applyRotation", "false"));
        removeFromWaveOnDie = Boolean.parseBoolean(eInfo.attributes.get("removeFromWaveOnDie", "true"));
    }

    /**
     * A playerRide value makes the enemy static and is parsed as an integer id, so a non-numeric
     * value throws NumberFormatException.
     */
    public void parsePlayerRide(EntityMapInfo entityInfo) {
        if (entityInfo.attributes.get("playerRide") != null) {
            this.isStatic = true;
            rideOwnerId = Integer.parseInt(entityInfo.attributes.get("playerRide").toLowerCase());
        }
        if (entityInfo.attributes.get("directPlayerRide") != null) {
            this.directRide = true;
            rideOwnerId = Integer.parseInt(entityInfo.attributes.get("playerRide").toLowerCase());
        }
    }


    /**
     * Priority: spawning by parachute cancels random, then random gives -1, spawnLeft gives 1,
     * spawnRight gives 2, and otherwise 0. The map's isRandomSpawn overrides the config default.
     */
    public final void parseSpawnOptions(ConfigrationAttributes data) {
        boolean randomFlag = Boolean.parseBoolean(mapInfo.attributes.get("isRandomSpawn", "" + data.isRandomSpawn));
        boolean spawnFromParachute = Boolean.parseBoolean(mapInfo.attributes.get("spawnWithParachute", "false"));
        if (spawnFromParachute) {
            randomFlag = false;
        }
        if (randomFlag) {
            spawnSide = -1;
        } else if (Boolean.parseBoolean(mapInfo.attributes.get("spawnLeft", "false"))) {
            spawnSide = 1;
        } else if (Boolean.parseBoolean(mapInfo.attributes.get("spawnRight", "false"))) {
            spawnSide = 2;
        } else {
            spawnSide = 0;
        }
    }

    /**
     * The skeleton must have slots jetpack, jetpack2, jetMuzzle, jetMuzzle2 and Helmet. Spine's
     * findSlot returns null for a missing name, and getData on it would then throw.
     */
    public final void loadJetpackBones() {

        jetpackSlot = animation.skeleton.skeleton.findSlot("jetpack");
        jetpackSlot2 = animation.skeleton.skeleton.findSlot("jetpack2");
        jetMuzzleSlot = animation.skeleton.skeleton.findSlot("jetMuzzle");
        jetMuzzleSlot2 = animation.skeleton.skeleton.findSlot("jetMuzzle2");

        jetpackAttachment = animation.skeleton.skeleton.getAttachment(jetpackSlot.getData().getIndex(), "jetpack");
        jetpackAttachment2 = animation.skeleton.skeleton.getAttachment(jetpackSlot2.getData().getIndex(), "jetpack");
        jetMuzzleAttachment = animation.skeleton.skeleton.getAttachment(jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
        jetMuzzleAttachment2 = animation.skeleton.skeleton.getAttachment(jetMuzzleSlot2.getData().getIndex(), "jetMuzzle");
        helmetSlot = animation.skeleton.skeleton.findSlot("Helmet");
        helmetAttachment = animation.skeleton.skeleton.getAttachment(helmetSlot.getData().getIndex(), "Helmet");
    }

    /**
     * While dead, the body is drawn only on hitTimer ticks 0, 4, 8 and so on, which makes it blink
     * until updateHitTimer removes it.
     */
    public final void renderBlink(PolygonSpriteBatch gm, Point cameraPoint) {
        if (currentHP <= 0) {
            if (hitTimer.getTicks() % 4 == 0) {
                renderBody(gm, cameraPoint);
            }
        } else if (currentHP > 0) {
            renderBody(gm, cameraPoint);
        }
    }

    /**
     * The overlay hook runs last, so it draws above the body and the score text.
     */
    @Override
    public void renderSelf(PolygonSpriteBatch graphics, Point cameraPoint) {
        if (hitTimer != null)
            renderBlink(graphics, cameraPoint);
        else
            renderBody(graphics, cameraPoint);
        if (lastTimeBonus != 0) {
            renderScoreText(graphics, cameraPoint);
        }
        if (range != null) {
            boolean renderEnemyRange = Debug.showEnemyRange;
        }
        drawOverlay(graphics, cameraPoint);
    }

    /**
     * Adds the current state to debugLines every frame.
     */
    @Override
    public void renderForeground(PolygonSpriteBatch graphics, Point cameraPoint) {
        if (currentState != null) {
            debugLines.add("state: " + currentState);
        }
    }

    /**
     * Bonuses above 2 draw green (red and blue zeroed) at scale 1.8, and others white at 1.5. The
     * scale eases 40% per frame from 0: 0, 0.6, 0.96 toward 1.5. The text rises 0.2 per frame and
     * is centred on scorePosition at its scaled size; a bonus of 2.5 reads "+2.5s".
     */
    public final void renderScoreText(PolygonSpriteBatch gm, Point cameraPoint) {
        if (!scoreTimer.isEnabled()) {
            return;
        }
        int r = 255;
        int b = 255;
        float scale = 1.5f;
        if (lastTimeBonus > 2) {
            r = 0;
            b = 0;
            scale = 1.8f;
        }
        scoreTextScale = Utility.lerp(scoreTextScale, scale, 0.4f);

        String s = "+" + this.scoreText + "s";
        float w = HUDManager.hudFont.getStringWidth(s);
        float h = HUDManager.hudFont.getLineHeight();

        scorePosition.y -= 0.2f;
        GameFont font = HUDManager.hudFont;
        font.drawString(s, gm, (scorePosition.x - cameraPoint.x) - (w * scoreTextScale) / 2, (scorePosition.y - cameraPoint.y) - (h * scoreTextScale) / 2, r, 255, b, 255, scoreTextScale);
    }

    /**
     * The bonus is maxHP times timeScale. For hitter types 337, 115 and 312 it is raised to at
     * least 5 for bosses and mini-bosses, 0.5 for humans and 1 otherwise. maxHP 50 and timeScale
     * 0.01 give 0.5, which a type 115 kill on a non-human raises to 1.
     */
    public final float getKillTimeBonus(Entity incomingEntity) {
        float scale = maxHP * timeScale;
        if (incomingEntity != null) {
            switch (incomingEntity.typeId) {
                case 337:
                case 115:
                case 312: {
                    if (Constants.isBoss(typeId) || Constants.isMiniBoss(typeId)) {
                        if (scale < 5f) {
                            scale = 5;
                        }
                    } else if (isHuman) {
                        if (scale < 0.5f) {
                            scale = 0.5f;
                        }
                    } else {
                        if (scale < 1.0f) {
                            scale = 1f;
                        }
                    }
                }
            }
        }
        return scale;
    }

    /**
     * Type 351 and wasCreated hitters spawn no blood. A destroyed hitter uses its bullet's draw
     * position and is marked impacted afterwards. A hitter with positionZ 0 turns the effect by
     * 180 degrees. The effect is scaled to 0.8 of the enemy's scale.
     */
    public final void spawnHitVfx(Entity entity) {
        if (entity.typeId == 351) return;
        if (entity.wasCreated) return;
        boolean angleB = entity.positionZ == 270f || entity.positionZ == 90f;
        int angle = entity.positionZ == 0 ? 1 : 0;
        // an unrotated hitter flips the blood effect by 180 degrees
        Point p = entity.position;
        if (entity.destroyed) {
            p = entity.bullet.getDrawPosition();
        }
        Entity vfx = VFXData.spawnAtCoords(getBloodVfx(sizeCategory), p.x, p.y, false, 1, 0f, getScaleX() * 0.8f, false, this, false, null);
        if (vfx != null) {
            ((ParticleFX) vfx).animation.timelineFx.particleEffect.setRotation(angle != 0 ? 180 : 0);
        }
        if (entity.destroyed) {
            entity.bullet.markImpacted();
        }
    }

    /**
     * Unknown categories, including the default -1, fall back to small blood.
     */
    public final VFXData getBloodVfx(int sizeCategory) {
        switch (sizeCategory) {
            case 1:
                return bloodVfx;
            case 2:
                return bigBloodVfx;
            case 3:
                return smallBloodVfx;
        }
        return smallBloodVfx;
    }

    /**
     * This is responsible for playing hit sounds
     */
    public final void playHitSound() {
        // Fat and small enemies pick one of three sounds, big ones one of two, and any other
        // category plays nothing.
        switch (sizeCategory) {
            case 1: {
                switch (PlatformService.random(3)) {
                    case 0: {
                        SoundManager.playSound(373, 1, false);
                        break;
                    }
                    case 1: {
                        SoundManager.playSound(374, 1, false);
                        break;
                    }
                    case 2: {
                        SoundManager.playSound(375, 1, false);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (PlatformService.random(2)) {
                    case 0: {
                        SoundManager.playSound(371, 1, false);
                        break;
                    }
                    case 1: {
                        SoundManager.playSound(372, 1, false);
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (PlatformService.random(3)) {
                    case 0: {
                        SoundManager.playSound(376, 1, false);
                        break;
                    }
                    case 1: {
                        SoundManager.playSound(377, 1, false);
                        break;
                    }
                    case 2: {
                        SoundManager.playSound(378, 1, false);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Consumes pendingLanding: when set, the shoot animation loops, and otherwise it plays with
     * healthPoints as its count.
     */
    public final void handleLanding() {
        if (pendingLanding) {
            pendingLanding = false;
            setLoopAnim(true);
        } else {
            setLoopAnim(false);
        }
    }

    public final void setLoopAnim(boolean loop) {
        if (loop) {
            animation.play(shootAnim, false, -1);
        } else {
            animation.play(shootAnim, true, healthPoints);
        }
    }

    /**
     * Stops horizontal movement and plays flinchAnim. onAnimationComplete returns to defaultState
     * when it ends.
     */
    public final void playDanceAnim() {
        offset.x = 0f;
        animation.play(flinchAnim, true, 1);
    }

    /**
     * State 20 ignores all damage. Human hits from types 123, 109, 120, 112 or fire bullets become
     * 999 damage. Damage is scaled by baseScale, so 10 at 1.5 takes 15 HP. Survivors get blood or
     * a flinch (humans) or a hit flash. Killing hits go to playDeathBlast while waitingForAnim,
     * else to playDeathState with the scaled amount.
     */
    public void takeDamage(Entity incomingEntity, float enemyDmg) {
        if (currentState != null && currentState.stateId == 20) {
            return;
        }
        if (isHuman) {

            if (incomingEntity != null) {
                boolean instantDeath = (incomingEntity.typeId == 123 || incomingEntity.typeId == 109
                        || incomingEntity.typeId == 120
                        || incomingEntity.typeId == 112
                        || isFireBullet(incomingEntity));
                if (instantDeath) {
                    enemyDmg = 999;
                }
            }
        }
        float hpToSubtract = baseScale * enemyDmg;

        currentHP -= hpToSubtract;

        if (currentHP > 0) {
            if (isHuman) {
                if (incomingEntity != null) {
                    if (isAttackReady()) {
                        if (enemy.player.isBlastReady()) {
                            spawnHitVfx(incomingEntity);
                        } else if (incomingEntity.destroyed) {
                            playDanceAnim();
                        }
                    } else {
                        spawnHitVfx(incomingEntity);
                    }
                }
            } else {
                onHit(incomingEntity);
            }
        } else if (currentHP <= 0) {
            if (waitingForAnim) {
                playDeathBlast();
            } else {
                if (isHuman) {
                    if (incomingEntity != null)
                        spawnHitVfx(incomingEntity);
                }
                playDeathState(incomingEntity, hpToSubtract);
            }
        }
    }

    /**
     * The enemy is removed in both cases; the blast is shown only when it is on screen.
     */
    public void playDeathBlast() {
        setRemove(true);
        if (Utility.isOnScreen(this, PolygonMap.paintRect)) {
            VFXData.spawnAtCoords(blastVfx, position.x, position.y, false, 1, 0f, 1f, false, this, false, null);
        }
    }

    /**
     * Marks the parachute's attached object initialized, sways the parachute, detaches and
     * releases it, and queues defaultState.
     */
    public void ejectFromParachute() {
        if (parent != null) {
            Entity attached = parent.gameObject;
            if (attached != null) {
                attached.initialized = true;
            }
        }
        ((Parachute) parent).playSwayAnimation();
        removeFromParent();
        parent.release();
        setState(defaultState);
    }

    /**
     * Removes the enemy when hitTimer fires. Without a hitTimer nothing is removed here.
     */
    public void updateHitTimer() {
        if (hitTimer != null && hitTimer.advance(animationSpeed)) {
            setRemove(true);
        }
    }

    /**
     * Counts offScreenTimer only while the enemy is off screen. When it fires, the enemy is set
     * dead and removed together with a type 111 parent, unless the parent is type 8999 or a
     * vfxInstance is attached.
     */
    public void removeIfOffScreen() {
        if (!Utility.isOnScreen(enemy, PolygonMap.paintRect) && offScreenTimer.advance(animationSpeed)) {
            Entity entity = parent;
            int parentType = entity.typeId;
            if (parentType != 8999 && vfxInstance == null) {
                currentHP = 0;
                if (parentType == 111) {
                    entity.setRemove(true);
                }
                Debug.log("Removing Enemy (Out Of Screen): " + name);
                setRemove(true);
                if (fireBurn != null && fireBurn.deactivated) {
                    fireBurn.resetParticles();
                }
            }
        }
    }

    /**
     * Points the aim straight ahead: 0 degrees facing right, 180 facing left.
     */
    public void resetFacing() {
        aimAngleTarget = spawnDirection == 1 ? 0.0f : 180.0f;
    }

    /**
     * The first matching word wins, in order bazooka, chaser, heavy, knife, shield, pistol.
     * "heavyShield" plays the heavy jump, and a name with both knife and shield plays the
     * shield-knife jump.
     */
    public final void playAnimByName() {
        if (name.toLowerCase().contains("bazooka")) {
            animation.play(bazookaJumpAnim, false, 1);
        } else if (name.toLowerCase().contains("chaser")) {
            animation.play(chaserJumpAnim, false, 1);
        } else if (name.toLowerCase().contains("heavy")) {
            animation.play(heavyJumpAnim, false, 1);
        } else if (name.toLowerCase().contains("knife")) {
            if (name.toLowerCase().contains("shield")) {
                animation.play(shieldKnifeJumpAnim, false, 1);
            } else {
                animation.play(knifeJumpAnim, false, 1);
            }
        } else if (name.toLowerCase().contains("shield")) {
            animation.play(shieldJumpAnim, false, 1);
        } else if (name.toLowerCase().contains("pistol")) {
            animation.play(pistolJumpAnim, false, 1);
        } else {
            animation.play(defaultJumpAnim, false, 1);
        }
    }

    /**
     * The rangeAngle attribute is a half angle, so its default is written as half the current
     * width: no attribute keeps 90, and "30" gives 60, a sector from +30 to -30. rangeShootAngle
     * is a full width, halved for the Range, and defaults to the config value or to rangeAngle.
     * The sector radius is velocityX.
     */
    public void loadAttributes(ConfigrationAttributes config) {
        parseSpawnOptions(config);
        String angle = "" + rangeAngle / 2f;
        rangeAngle = Float.parseFloat(mapInfo.attributes.get("rangeAngle", angle)) * 2f;

        float centerOffset = Float.parseFloat(mapInfo.attributes.get("rangeCenterOffset", "" + config.rangeCenterOffset));
        String shootAngle = config.attributes.get("rangeShootAngle", String.valueOf(this.rangeAngle));
        float shootRangeAngle = Float.parseFloat(mapInfo.attributes.get("rangeShootAngle", shootAngle));
        range = new Range(velocityX, rangeAngle / 2f, -rangeAngle / 2f, this, centerOffset, shootRangeAngle / 2, -shootRangeAngle / 2);
        cacheBones();
        setupDieExplosions(config);

        if (isHuman) {
            jumpAnimAlt = Constants.HUMAN_JUMP.alternate;
        }
        if (!enemy.name.toLowerCase().contains("swimming")) {
            setupAnimBlends();
        }
        if (isStatic) {
            launcherBone = animation.skeleton.skeleton.findBone("launcherExplosion");
        }
        // timeConversionMultiplier defaults to 0, so getKillTimeBonus then gives 0 unless a
        // hitter-type floor applies.
        timeScale = Float.parseFloat(mapInfo.attributes.get("timeConversionMultiplier", "0"));
        keepRunning = Boolean.parseBoolean(mapInfo.attributes.get("keepRunning", "false"));

        onAttributesLoaded();
    }

    /**
     * updateInAir calls this every frame while landed, so the check keeps the landing from
     * restarting.
     */
    public final void playJumpLandAnim() {
        if (animation.currentAnimationId != jumpLandAnim) {
            animation.play(jumpLandAnim, false, 1);
        }
    }

    /**
     * Event 12 kills the enemy through a null-source 9999 hit. 613 flashes it. 618 kills it only
     * when sent by its parentEnemy. 606 and 607 are forwarded to the wave, and 606 also pins
     * bosses inside the update rect.
     */
    @Override
    public void onChildEvent(int eventId, Entity sender) {
        super.onChildEvent(eventId, sender);

        switch (eventId) {
            case 12: {
                receiveDamage((Entity) null, 9999f);
                break;
            }
            case 613: {
                onHit(sender);
                break;
            }
            case 618: {
                Entity parentEnemy = this.parentEnemy;
                if (parentEnemy != null && sender.entityId == parentEnemy.entityId) {
                    receiveDamage((Entity) null, 9999f);
                }
                break;
            }
            case 606: {
                forceInsideRect = isBoss;
                Wave wave = this.wave;
                wave.onChildEvent(606, wave);
                break;
            }
            case 607: {
                Wave wave = this.wave;
                wave.onChildEvent(607, wave);
                break;
            }
        }
    }

    /**
     * Skipped while the flash or its cooldown runs. Enemies with impact slots show an impact image
     * instead of the red tint.
     */
    public void onHit(Entity bullet) {
        if (!hitFlashTimer.isEnabled() && !postHitTimer.isEnabled()) {
            if (slotImpactBones != null) {
                clearSlotImpacts();
                playBlastHit(bullet);
            } else {
                if (colorTint != null) {
                    colorTint.set(hitFlashColor);
                }
                hitFlashTimer.start();
            }
        }
    }

    /**
     * Chains a parachute rider's attack: start, then loop attackLoops times, then end, then
     * handleLanding. A finished shoot animation restarts the attack, and a finished recoil lands.
     * A dead rider despawns, but the shoot and recoil checks below still run.
     */
    public final void switchStateOnParachuteAnim(int anim) {
        if (currentHP <= 0) {
            updateDespawn();
        } else if (anim == attackStartAnim) {
            animation.play(attackLoopAnim, false, attackLoops);
        } else if (anim == attackLoopAnim) {
            animation.play(attackEndAnim, false, 1);
        } else if (anim == attackEndAnim) {
            handleLanding();
        }
        if (anim == shootAnim) {
            playAttackStartAnim();
        } else if (isRecoilAnim()) {
            handleLanding();
        }
    }

    /**
     * forceInsideRect keeps the enemy updating anywhere. A rider under a type 111 parent uses the
     * parent's rect test.
     */
    @Override
    public boolean isInRect(Rect rect) {
        if (forceInsideRect) {
            return true;
        }
        Entity entity = parent;
        if (entity.typeId == 111) {
            return entity.isInRect(rect);
        }
        return super.isInRect(rect);
    }

    /**
     * A finished jump start loops the jump. A finished landing stands the enemy still, ends the
     * entry (mode 3) and resets its aim. A finished shake puts the displaced bone back. Other
     * animations outside an entry go to onStateChange. Finishing dieExplodeAnim ends
     * waitingForAnim, and finishing flinchAnim returns to defaultState.
     */
    @Override
    public void onAnimationComplete(int anim) {
        if (parent.typeId == 111) {
            switchStateOnParachuteAnim(anim);
        } else if (anim != Constants.SHAKE_LIGHT && anim != Constants.SHAKE_HEAVY) {
            if (anim == defaultJumpAnim) {
                playJumpLoop();
            } else if (anim == jumpLandAnim) {
                animation.play(standingAnim, false, -1);
                offset.x = 0f;
                entryMode = 3;
                enemy.resetFacing();
            } else if (!isInEntryState()) {
                onStateChange(anim);
            }
        } else {
            // shake finished: restore the shaken bone
            hasSwitchedBone = false;
            if (currentBone != null) {
                currentBone.setX(savedSlotX);
                currentBone.setY(savedSlotY);
            }
        }
        if (anim == dieExplodeAnim && waitingForAnim) {
            waitingForAnim = false;
        }
        if (anim == flinchAnim) {
            setState(defaultState);
        }
    }

    /**
     * The first line ignores hits on dead enemies, so a kill's side effects run once. A killing
     * hit resets the skeleton, leaves the wave, stops collisions for mobile non-humans, scores the
     * kill, grants any time bonus in mode 1009 and stops power-ups.
     */
    @Override
    public final void receiveDamage(Entity incomingEntity, float enemyDmg) {
        if (currentHP <= 0) return;
        takeDamage(incomingEntity, enemyDmg);
        if (currentHP <= 0) {
            resetSkeleton();
            if (removeFromWaveOnDie) {
                removeFromWave();
            }
            if (!isStatic && !isHuman) {
                collision.setLayer("ignoreCollisions");
            }
            if (incomingEntity != null && (incomingEntity.destroyed || incomingEntity.typeId == Player.ID) && incomingEntity.typeId == Player.ID) {
                AchievementsStorageClass.onMeleeKill();
            }
            ScoreManager.onEnemyKilled(this, incomingEntity);
            GameMode mode = LevelInfo.currentGameMode;
            if (mode != null && mode.modeId == 1009) {
                float dmgScale = getKillTimeBonus(incomingEntity);
                ScoreManager.addTime(dmgScale);
                if (dmgScale != 0) {
                    lastTimeBonus = dmgScale;
                    // String.format uses the default locale, so the decimal separator may be a
                    // comma.
                    scoreText = String.format("%.1f", Float.valueOf(lastTimeBonus));
                    scorePosition.x = position.x;
                    scorePosition.y = boundTop - 0f;
                    scoreTextScale = 0;
                    scoreTimer.start();
                }
            }

            if (powerUpTimer != null) {
                powerUpTimer.stop();
            }
        } else if (!isHuman) {
            onEntityHit(incomingEntity);
        }
        // The thresholds are checked in order, stopping at the first one not reached. From 60 down
        // to 15, [50, 20] fires both; down to 40 it fires only 50. Listed as [20, 50], a drop to
        // 40 fires neither.
        if (hpThresholds != null) {
            Iterator<Float> it = hpThresholds.iterator();
            while (it.hasNext()) {
                Float i = it.next();
                if (!(currentHP <= i)) {
                    return;
                }
                switchesByHp.get(i).activate();
                it.remove();
            }
        }
    }

    /**
     * GameError reports calls on non-humans. States 13, 11 and 37 ignore collider damage. A
     * shocking collider also queues state 13.
     */
    public final void takeDamageFromCollider(CollisionPoly poly, float damage) {
        if (!isHuman) {
            GameError.showError("takeDamageFromCollider should only be called for human Enemies !!!");
        }
        int stateId = currentState.stateId;
        if (stateId != 13 && stateId != 11 && stateId != 37) {
            receiveDamage((Entity) null, (float) poly.damage);
            if (poly.shock) {
                setState(13);
            }
        }
    }

    /**
     * boundsPoint.x ends up negative when the player is to the right and positive otherwise: -12
     * with the player on the right becomes 12, then -12.
     */
    public void faceAndSetState(int state) {
        boundsPoint.x = Math.abs(boundsPoint.x);
        if (enemy.player.position.x > position.x) {
            boundsPoint.x = -boundsPoint.x;
        }
        setState(state);
    }

    /**
     * Throws at once for an id with no registered state, but only queues a valid one. The switch
     * happens in applyPendingState on the next updateMovement.
     */
    public void setState(int state) {
        if (states.get(Integer.valueOf(state)) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + state);
        }
        pendingStateId = state;
    }

    /**
     * Event 404 spawns coins and ends handling. Events 40, 50, 60, 70, 191 and 222 act only on a
     * dead enemy: 40 kills the on-screen custom-anim enemies, and 50 notifies the map's custom
     * bullets and sends 618 to those enemies. 44, 55 and 81 act at any time.
     */
    @Override
    public void handleAnimationEventData(int id, float payload, String payload2) {
        if (id == 404) {
            Coin.spawnCluster(position);
            return;
        }
        if (currentHP <= 0) {
            switch (id) {
                case 40: {
                    ArrayList<GameObject> enemyAnims = PolygonMap.getInstance().getEnemyCustomAnimsOnScreen();
                    for (int i = 0; i < enemyAnims.size(); i++) {
                        enemyAnims.get(i).onChildEvent(12, this);
                    }
                    break;
                }
                case 50: {
                    // After this, bullets holds the map's custom bullet list rather than this
                    // enemy's own list.
                    bullets.clear();
                    bullets = PolygonMap.getInstance().getCustomBullets();
                    for (int i = 0; i < bullets.size(); i++) {
                        bullets.get(i).onChildEvent(611, (Entity) this);
                    }
                    ArrayList<GameObject> animEnemies = PolygonMap.getInstance().getEnemyCustomAnimsOnScreen();
                    for (int i = 0; i < animEnemies.size(); i++) {
                        animEnemies.get(i).onChildEvent(618, this);
                    }
                    break;
                }

                case 60: {
                    dieExplosions.clearEffects();
                    break;
                }

                case 70: {
                    if (Utility.isOnScreen(this, PolygonMap.paintRect)) {
                        dieExplosions.reset();
                        dieExplosions.spawnParticles();
                    }
                    break;
                }
                case 191: {
                    // The blood spawns at a random height up to 100 below the camera centre, at
                    // scale 4, drawn with sort key 200.
                    Entity vfx = VFXData.spawnAtCoords(VFXData.createFromId(PlatformService.getID("fatGuyBlood"), 1), position.x, CameraController.getCenterY() + PlatformService.random(100), false, 1, 0f, 4f, false, this, false, null);
                    if (vfx != null) {
                        vfx.sortKey = 200f;
                    }
                    break;
                }
                case 222: {
                    handleScriptEvent(payload2);
                    break;
                }
            }
        }

        switch (id) {
            case 44: {
                if (isHuman) {
                    playHitSound();
                }
                break;
            }
            case 55: {
                if (playerDancesOnDie) {
                    enemy.player.onChildEvent(612, this);
                    playerDancesOnDie = false;
                }
                break;
            }
            case 81: {
                if (formationBlasts != null) formationBlasts.setAnimation(payload2);
                break;
            }
        }
        if (parent.typeId == 111) {
            onMessage(id);
        }
        onMessageWithData(id, payload, payload2);
    }

    /**
     * A bone still displaced by an earlier shake is put back first, so quick repeated hits do not
     * leave it offset. The chosen bone's local position is then saved before the shake plays. A
     * destroyed hitter with positionZ 90 gives dirAngle 270.
     */
    public void applyHitAnim(Entity incomingEntity, int anim) {
        if (incomingEntity != null && incomingEntity.destroyed) {
            this.dirAngle = incomingEntity.positionZ + 180;
        } else {
            this.dirAngle = 0;
        }
        Bone closest = findClosestBone(incomingEntity, shakeBones);

        if (hasSwitchedBone && currentBone != null) {
            currentBone.setX(savedSlotX);
            currentBone.setY(savedSlotY);
        }
        currentBone = closest;
        savedSlotX = closest.getX();
        savedSlotY = closest.getY();

        shakeSkeleton.setAnimation(anim, 1);
        hasSwitchedBone = true;
    }

    /**
     * Non-humans are skipped. A pair with an unassigned id (0) shows a debug message for 2000
     * instead of a mix.
     */
    public void mixAnimations(int fromAnim, int toAnim, float duration) {
        if (!isHuman) {
            return;
        }
        if (fromAnim != 0 && toAnim != 0) {
            animation.skeleton.setAnimationMix(fromAnim, toAnim, duration);
            return;
        }
        DebugScreenDisplay.show("Animation state not found for enemy mixing " + name, 2000);
    }

    // Not a hook of Entity; nothing calls it.
    public void postInit() {}

    @Override
    public void updateLogic() {}

    public void onStateChange(int anim) {}

    /** Main damage entry point under the name its callers use. */
    public void applyHit(Entity source, float damage) {
        // Goes through receiveDamage, so a hit on a dead enemy is ignored.
        receiveDamage(source, damage);
    }

    /** Hook run once the map attributes are loaded. */
    public void onAttributesLoaded() {
    }

    /** Hook for the string payload of animation event 222. */
    public void handleScriptEvent(String payload) {
    }

    /** Drawn after the body, above it. */
    public void drawOverlay(PolygonSpriteBatch g, Point cameraPoint) {
    }
}
