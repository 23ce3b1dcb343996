/*
 * Serves as the abstract base for every pooled projectile. It holds three kinds of state. Static
 * pool sizes feed the create*Pool factories, and each factory builds its subclass pool only once.
 * Static lookup tables are filled by the first constructor from spine skeleton events and a CSV.
 * Per-instance fields cover flight, hits and impact effects. A pooled bullet is set up by
 * setupFromData and then initEffects, and updateMovement moves it each frame. Hits arrive through
 * isCollidingWith, which calls applyHitDamage and then applyDamage. Every way a bullet ends passes
 * through deactivate, which scores, plays impact effects, stops the trail, releases subclass
 * resources and flags removal. resetForPool clears the per-use flags for reuse.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletCollider;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

/**
 * Subclasses supply movement (updateBehaviour), drawing (drawBody), hit reactions (onAfterHit,
 * onHitTarget) and cleanup (releaseResources). This class keeps the shared flight, collision and
 * lifetime logic.
 */
public abstract class Bullet extends GameObject {

    /**
     * Each factory reads its size only while its pool is still null. A size changed after its pool
     * exists therefore has no effect until that pool field is cleared.
     */
    public static int reservedPoolSizeA = 0;
    public static int hammerBulletPoolSize = 0;
    public static int machineGunPoolSize = 0;
    public static int rocketPoolSize = 0;
    public static int reservedPoolSizeB = 0;
    public static int wideGunPoolSize = 0;
    public static int reservedPoolSizeC = 0;
    public static int grenadePoolSize = 0;
    public static int homingBulletPoolSize = 0;
    public static int shotGunPoolSize = 0;
    public static int reservedPoolSizeD = 0;
    public static int reservedPoolSizeE = 0;
    public static int reservedPoolSizeF = 0;
    public static int reservedPoolSizeG = 0;
    public static int reservedPoolSizeH = 0;
    public static int reservedPoolSizeI = 0;
    public static int reservedPoolSizeJ = 0;
    public static int reservedPoolSizeK = 0;
    public static int reservedPoolSizeL = 0;
    public static int reservedPoolSizeM = 0;
    public static int roundingBulletPoolSize = 0;
    public static int weaponXPoolSize = 0;
    public static int fireStreamPoolSize = 0;
    public static int laserBulletPoolSize = 0;
    public static int reservedPoolSizeN = 0;
    public static int aircraftMissilePoolSize = 0;
    public static int reservedPoolSizeO = 0;
    public static int reservedPoolSizeP = 0;
    public static int customBulletPoolSize = 0;
    public static int playerCustomBulletPoolSize = 0;
    public static int reservedPoolSizeQ = 0;
    public static int airStrikeBombPoolSize = 0;
    public static int sniperMarkerMissilePoolSize = 0;
    public static int reservedPoolSizeR = 0;
    public static int reservedPoolSizeS = 0;
    public static int nuclearBlasterPoolSize = 0;
    public static int reservedPoolSizeT = 0;
    public static int reservedPoolSizeU = 0;
    public static int reservedPoolSizeV = 0;
    /**
     * resetStatics sets this to null, and resetPoolSizes leaves it as a new empty map.
     */
    public static DictionaryKeyValue<String, String> stringLookupMap = null;
    public static int reservedPoolSizeW = 0;
    public static int reservedPoolSizeX = 0;
    public static int reservedPoolSizeY = 0;
    public static int reservedPoolSizeZ = 0;
    public static int reservedPoolSizeAA = 0;
    /**
     * The first constructor builds this from BulletImpactCamShake.csv. Each key is a hashed
     * animation name, and each value is an array of hashed shake ids. resolveImpactShake picks one
     * entry at random for the bullet's current animation.
     */
    public static DictionaryKeyValue<Integer, Integer[]> impactCamShakeMap;
    /**
     * Shared by all bullets. setupFromData wraps it into the range 0..48 and uses it as the
     * fractional part of the sort key for subTypeId 1 bullets.
     */
    public static int sequenceCounter = 0;

    public ExplosionFrame explosion;

    /**
     * Reassigned each time any Bullet is constructed, and nulled by resetStatics. selectImpactVfx
     * picks among these three, so it returns null until some bullet has been built.
     */
    public static VFXData defaultImpactVfx;
    public static VFXData altImpactVfx;
    public static VFXData waterImpactVfx;

    /**
     * Filled by setupFromData. shakeCamera uses these when the bullet is deactivated, but only if
     * cameraShakeId is non-zero.
     */
    public int cameraShakeId;
    public int cameraShakeDuration;
    public int cameraShakeStrength;
    /**
     * deallocate also deallocates the owner. isPlayerTargetType reads owner.typeId without a null
     * check, so it must only be called with an owner set.
     */
    public Entity owner;
    public boolean inStairCollision;
    /**
     * When set, getDrawPosition returns this bone's world position, and playImpactEffects
     * multiplies the effect scale by the bone's scaleX.
     */
    public Bone impactBone;
    /**
     * Passed to ScoreManager.accuracy.recordHit the first time a hit subTypeId 1 bullet
     * deactivates.
     */
    public int scoreValue;
    public Player shooter;
    public boolean skipsTemplateCache;
    public float angleDegrees;
    public boolean destroyOnImpact;
    public boolean isPiercing;
    /**
     * Created in initEffects and attached to jetBone. deactivate stops it and drops the reference.
     */
    public ParticleFX trailParticle;
    public Bone jetBone;
    /**
     * Drives three things. It selects jetTrailFx in initEffects, swaps impactVfx for
     * secondaryImpactVfx in playImpactEffects, and makes this bullet count as a jet bullet for
     * piercing checks by other bullets.
     */
    public boolean hasJetTrail;
    public VFXData impactVfx;
    public VFXData impactVfxAlt;
    public VFXData secondaryImpactVfxAlt;
    /**
     * Set only when applyHitDamage measures a positive HP drop on a target. deactivate needs it to
     * award score.
     */
    public boolean hasHit;
    public boolean hasMissileImpact;

    /**
     * One id from this list is chosen at random and played on impact. The list comes by reference
     * from BulletData.
     */
    public ArrayList<Integer> impactSoundIds;
    public Timer lifeTimer;
    /**
     * initEffects resets this to 0, and updateMovement increments it before collision checks. The
     * first two updates (ages 1 and 2) are therefore below the threshold of 3 in
     * resolveSegmentCollision and do not snap to surfaces.
     */
    public int ageFrames;


    /**
     * Stops a single use from recording its hit more than once. resetForPool clears it.
     */
    public boolean scoreAwarded;
    public boolean isPlayerBullet;
    /**
     * Set whenever a visible target without noKillCredit is struck. deactivate clears it for
     * subTypeId 1 bullets that hit.
     */
    public boolean hasKilledTarget;
    public VFXData extraVfx;
    public VFXData secondaryImpactVfx;
    /**
     * Once true, deactivate skips playImpactEffects. Culling in checkOutOfBounds sets it so
     * off-screen bullets remove silently.
     */
    public boolean hasImpacted;

    /**
     * True when the current animation id is in vibrationIds. It triggers a haptic pulse of 400 and
     * 0.9 on impacts inside bulletRemoveRect.
     */
    public boolean isMissile;

    /**
     * Maps hashed animation names from the enemy-bullet skeleton's missleImpact event to 1. Only
     * the presence of a key is read.
     */
    public static DictionaryKeyValue<Integer, Integer> missileImpactIds;
    /**
     * Filled like missileImpactIds, from the vibrationList event of the same skeleton.
     */
    public static DictionaryKeyValue<Integer, Integer> vibrationIds;

    public boolean isEnergyBall;
    /**
     * Used when impactVfx is null: an additive effect with this id is spawned at the impact point.
     * applyConfig sets it from configuration when the configured value is non-zero.
     */
    public int impactEffectId;
    /**
     * Filled from the energyBall event of the additive VFX skeleton. resolveEnergyBall reads it
     * without a null check, so a Bullet must be constructed before it is used.
     */
    public static DictionaryKeyValue<Integer, Integer> energyBallIds;
    /**
     * Either picked from setupFromData's ids or resolved from impactCamShakeMap.
     * resolveImpactShake keeps any non-zero value already set.
     */
    public int impactCamShakeId;
    /**
     * Set by onVfxFinished in place of deactivation when the player's matching impact shield is
     * active.
     */
    public boolean isDestroyRequested;
    public final float spreadFactor = 0.2f;
    public boolean spareFlagA;
    /** Enemy bullet that the player can destroy. */
    public boolean isDestroyable;

    /**
     * Keyed by entity id. A target already present receives no further damage from this bullet;
     * only onHitTarget runs again.
     */
    public DictionaryKeyValue<Integer, Entity> hitEntities = new DictionaryKeyValue<>();


    /**
     * Re-entry guard for deallocate, which deallocates owner and explosion before returning.
     */
    public boolean deallocatingBullet = false;

    /**
     * -999 means no surface angle is known. resolveSegmentCollision stores the surface angle here,
     * and the impact effects prefer it over the velocity direction. initEffects resets it.
     */
    public float lastAngle = -999f;

    public static void initPool(ObjectPool pool, Class objectClass) {
    }

    /**
     * Clears the static effects and two id tables. missileImpactIds and energyBallIds are rebuilt
     * by the next constructor because it null-checks them. vibrationIds and impactCamShakeMap are
     * not cleared here and stay as built.
     */
    public static void resetStatics() {
        Bullet.altImpactVfx = null;
        Bullet.defaultImpactVfx = null;
        Bullet.waterImpactVfx = null;
        Bullet.stringLookupMap = null;
        missileImpactIds = null;
        energyBallIds = null;
    }


    /**
     * Defaults to false. When a subclass returns true, onVfxFinished checks the player's
     * primaryImpactShield before deactivating.
     */
    public boolean canSurviveImpactA() {
        return false;
    }

    /**
     * Same role as canSurviveImpactA, paired with the player's secondaryImpactShield.
     */
    public boolean canSurviveImpactB() {
        return false;
    }

    /**
     * Called near the end of every deactivate, after impact effects and camera shake and before
     * setRemove(true).
     */
    public abstract void releaseResources();

    /**
     * Environment type 2 always gets the water effect. Any other environment picks the alt or
     * default chaser impact with equal chance.
     */
    public static VFXData selectImpactVfx() {
        return ViewGameplay.playerQuery.getPlayer().environmentType == 2 ? waterImpactVfx
                : PlatformService.randomBoolean() ? altImpactVfx : defaultImpactVfx;
    }

    /**
     * Each create*Pool method follows this pattern. A non-null pool makes the call return at once,
     * so repeated calls are cheap. The pool field is assigned before populate runs, so after any
     * attempt later calls also return early. Exceptions are printed, not rethrown.
     */
    public static void createAircraftMissilePool() {
        if (AircraftMissile.pool != null) {
            return;
        }

        try {
            AircraftMissile.pool = new ObjectPool();
            AircraftMissile.pool.populate(AircraftMissile.class, aircraftMissilePoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Aircraft Missile");
            e.printStackTrace();
        }
    }

    public static void createAirStrikeBombPool() {
        if (AirStrikeBomb.pool != null) {
            return;
        }

        try {
            AirStrikeBomb.pool = new ObjectPool();
            AirStrikeBomb.pool.populate(AirStrikeBomb.class, airStrikeBombPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for AirStrike bombs");
            e.printStackTrace();
        }
    }

    /**
     * Skipped entirely when the first map file of BulletSpawnerPowerUpVariants contains
     * playerGuns. After populating, initSpineIdSet runs, and it needs the pool to exist.
     */
    public static void createCustomBulletPool() {

        if (BulletSpawnerPowerUpVariants.map != null && BulletSpawnerPowerUpVariants.map.mapFiles[0].contains("playerGuns")) {
            return;
        }

        if (CustomBullet.customBulletPool != null) {
            return;
        }

        try {
            CustomBullet.customBulletPool = new ObjectPool();
            CustomBullet.customBulletPool.populate(CustomBullet.class, customBulletPoolSize);
            CustomBullet.initSpineIdSet();
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }

    /**
     * The argument is a config path for ConfigrationAttributes. Each listed key must be present
     * and numeric, because Integer.parseInt throws NumberFormatException on a null or non-numeric
     * value. Call this before the matching factories, which read the sizes only once.
     * customBulletPoolSize is set to 200 whatever the file holds.
     */
    public static void setCustomPoolSize(String size) {
        Bullet.customBulletPoolSize = 200;
        // The other players' bullets: the machine gun's, which the drone and the rides fire, and the rides' own (the
        // tank's and the aircraft's missiles, the submarine's lasers and rounding bullets).
        ConfigrationAttributes pools = new ConfigrationAttributes(size);
        machineGunPoolSize = Integer.parseInt(pools.attributes.get("machineGun"));
        playerCustomBulletPoolSize = Integer.parseInt(pools.attributes.get("playerCustom"));
        aircraftMissilePoolSize = Integer.parseInt(pools.attributes.get("aircraftMissile"));
        laserBulletPoolSize = Integer.parseInt(pools.attributes.get("laser"));
        roundingBulletPoolSize = Integer.parseInt(pools.attributes.get("rounding"));
        sniperMarkerMissilePoolSize = Integer.parseInt(pools.attributes.get("sniperMarkerMissile")); // the missiles sniper markers call down
    }

    public static void createHammerBulletPool() {
        if (HammerBullet.bulletPool != null) {
            return;
        }

        try {
            HammerBullet.bulletPool = new ObjectPool();
            HammerBullet.bulletPool.populate(HammerBullet.class, hammerBulletPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Hammer bullets");
            e.printStackTrace();
        }
    }

    /**
     * Logs at level 2.
     */
    public static void logPoolEmpty(String pool) {
        Debug.log("bulletPoolEmpty: " + pool, (short) 2);
    }

    public static void createHomingBulletPool() {
        if (HomingBullet.bulletPool != null) {
            return;
        }

        try {
            HomingBullet.bulletPool = new ObjectPool();
            HomingBullet.bulletPool.populate(HomingBullet.class, homingBulletPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for HomingBullet");
            e.printStackTrace();
        }
    }

    public static void createLaserBulletPool() {
        if (LaserBullet.bulletPool != null) {
            return;
        }

        try {
            LaserBullet.bulletPool = new ObjectPool();
            LaserBullet.bulletPool.populate(LaserBullet.class, laserBulletPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for LaserBullet");
            e.printStackTrace();
        }
    }

    /**
     * Loads the laser frames before building the pool, which always holds 2 instances.
     */
    public static void createLaserPool() {
        if (Laser.pool != null) {
            return;
        }

        try {
            BitmapCacher.loadLaserFrames();
            Laser.pool = new ObjectPool();
            Laser.pool.populate(Laser.class, 2);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Laser");
            e.printStackTrace();
        }
    }

    public static void createNuclearBlasterPool() {
        if (NuclearBlasterBullet.bulletPool != null) {
            return;
        }

        try {
            NuclearBlasterBullet.bulletPool = new ObjectPool();
            NuclearBlasterBullet.bulletPool.populate(NuclearBlasterBullet.class, nuclearBlasterPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for NuclearBlasterBullet");
            e.printStackTrace();
        }
    }

    /**
     * Sized from nuclearBlasterPoolSize, so a change to that value affects this pool as well when
     * it is first built.
     */
    public static void createPlasmaGunPool() {
        if (PlasmaGunBullet.pool != null) {
            return;
        }

        try {
            PlasmaGunBullet.pool = new ObjectPool();
            PlasmaGunBullet.pool.populate(PlasmaGunBullet.class, nuclearBlasterPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Plasma Gun");
            e.printStackTrace();
        }
    }

    public static void createPlayerCustomPool() {

        if (PlayerCustomBullet.pool != null) {
            return;
        }

        try {
            PlayerCustomBullet.pool = new ObjectPool();
            PlayerCustomBullet.pool.populate(PlayerCustomBullet.class, playerCustomBulletPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Player Custom Bullets");
            e.printStackTrace();
        }
    }

    /**
     * Builds two pools together, and only the animation pool's field is null-checked. The collider
     * pool always holds 10 instances.
     */
    public static void createFireStreamPool() {
        if (PlayerFireStreamBulletAnimation.pool != null) {
            return;
        }

        try {
            PlayerFireStreamBulletAnimation.pool = new ObjectPool();
            PlayerFireStreamBulletAnimation.pool.populate(PlayerFireStreamBulletAnimation.class, fireStreamPoolSize);

            PlayerFireStreamBulletCollider.pool = new ObjectPool();
            PlayerFireStreamBulletCollider.pool.populate(PlayerFireStreamBulletCollider.class, 10);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for FireBall");
            e.printStackTrace();
        }
    }

    public static void createGrenadePool() {
        if (PlayerGrenadeBullet.pool != null) {
            return;
        }

        try {
            PlayerGrenadeBullet.pool = new ObjectPool();
            PlayerGrenadeBullet.pool.populate(PlayerGrenadeBullet.class, grenadePoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for PlayerGrenadeBullet");
            e.printStackTrace();
        }
    }

    /**
     * Both machine-gun pools use machineGunPoolSize. The tank pool is built outside the try block,
     * so an exception there reaches the caller and skips the second pool.
     */
    public static void createMachineGunPool() {
        // The rides' machine guns fire PlayerTankMachineGunBullet.
        if (PlayerTankMachineGunBullet.pool == null) {
            PlayerTankMachineGunBullet.pool = new ObjectPool();
            PlayerTankMachineGunBullet.pool.populate(PlayerTankMachineGunBullet.class, machineGunPoolSize);
        }
        if (PlayerMachineGunBullet.pool != null) {
            return;
        }

        try {
            PlayerMachineGunBullet.pool = new ObjectPool();
            PlayerMachineGunBullet.pool.populate(PlayerMachineGunBullet.class, machineGunPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for PlayerMachineGun");
            e.printStackTrace();
        }
    }

    public static void createRocketPool() {
        if (Rocket.pool != null) {
            return;
        }

        try {
            Rocket.pool = new ObjectPool();
            Rocket.pool.populate(Rocket.class, rocketPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Rocket");
            e.printStackTrace();
        }
    }

    public static void createRoundingPool() {
        if (RoundingBullet.pool != null) {
            return;
        }

        try {
            RoundingBullet.pool = new ObjectPool();
            RoundingBullet.pool.populate(RoundingBullet.class, roundingBulletPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for RoundingBullet");
            e.printStackTrace();
        }
    }

    public static void createShotGunPool() {
        if (ShotGunBullet.pool != null) {
            return;
        }

        try {
            ShotGunBullet.pool = new ObjectPool();
            ShotGunBullet.pool.populate(ShotGunBullet.class, shotGunPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for ShotGun");
            e.printStackTrace();
        }
    }

    /**
     * Zeroes every size and leaves stringLookupMap as a new empty map. Pools already built keep
     * their instances; only pools created afterwards see the new sizes.
     */
    public static void resetPoolSizes() {
        reservedPoolSizeA = 0;
        hammerBulletPoolSize = 0;
        machineGunPoolSize = 0;
        rocketPoolSize = 0;
        reservedPoolSizeB = 0;
        wideGunPoolSize = 0;
        reservedPoolSizeC = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotGunPoolSize = 0;
        reservedPoolSizeD = 0;
        reservedPoolSizeE = 0;
        reservedPoolSizeF = 0;
        reservedPoolSizeG = 0;
        reservedPoolSizeH = 0;
        reservedPoolSizeI = 0;
        reservedPoolSizeJ = 0;
        reservedPoolSizeK = 0;
        reservedPoolSizeL = 0;
        reservedPoolSizeM = 0;
        roundingBulletPoolSize = 0;
        weaponXPoolSize = 0;
        fireStreamPoolSize = 0;
        laserBulletPoolSize = 0;
        reservedPoolSizeN = 0;
        aircraftMissilePoolSize = 0;
        reservedPoolSizeO = 0;
        reservedPoolSizeP = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        reservedPoolSizeQ = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        reservedPoolSizeR = 0;
        reservedPoolSizeS = 0;
        nuclearBlasterPoolSize = 0;
        reservedPoolSizeT = 0;
        reservedPoolSizeU = 0;
        reservedPoolSizeV = 0;
        stringLookupMap = null;
        reservedPoolSizeW = 0;
        reservedPoolSizeX = 0;
        reservedPoolSizeY = 0;
        reservedPoolSizeZ = 0;
        reservedPoolSizeAA = 0;


        reservedPoolSizeA = 0;
        hammerBulletPoolSize = 0;
        machineGunPoolSize = 0;
        rocketPoolSize = 0;
        reservedPoolSizeB = 0;
        wideGunPoolSize = 0;
        reservedPoolSizeC = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotGunPoolSize = 0;
        reservedPoolSizeD = 0;
        reservedPoolSizeE = 0;
        reservedPoolSizeF = 0;
        reservedPoolSizeG = 0;
        reservedPoolSizeH = 0;
        reservedPoolSizeI = 0;
        reservedPoolSizeJ = 0;
        reservedPoolSizeK = 0;
        reservedPoolSizeL = 0;
        reservedPoolSizeM = 0;
        roundingBulletPoolSize = 0;
        weaponXPoolSize = 0;
        fireStreamPoolSize = 0;
        laserBulletPoolSize = 0;
        reservedPoolSizeN = 0;
        aircraftMissilePoolSize = 0;
        reservedPoolSizeO = 0;
        reservedPoolSizeP = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        reservedPoolSizeQ = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        reservedPoolSizeR = 0;
        reservedPoolSizeS = 0;
        nuclearBlasterPoolSize = 0;
        reservedPoolSizeT = 0;
        reservedPoolSizeU = 0;
        reservedPoolSizeV = 0;
        stringLookupMap = new DictionaryKeyValue<>();
        reservedPoolSizeW = 0;
        reservedPoolSizeX = 0;
        reservedPoolSizeY = 0;
        reservedPoolSizeZ = 0;
        reservedPoolSizeAA = 0;


        reservedPoolSizeA = 0;
        hammerBulletPoolSize = 0;
        machineGunPoolSize = 0;
        rocketPoolSize = 0;
        reservedPoolSizeB = 0;
        wideGunPoolSize = 0;
        reservedPoolSizeC = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotGunPoolSize = 0;
        reservedPoolSizeD = 0;
        reservedPoolSizeE = 0;
        reservedPoolSizeF = 0;
        reservedPoolSizeG = 0;
        reservedPoolSizeH = 0;
        reservedPoolSizeI = 0;
        reservedPoolSizeJ = 0;
        reservedPoolSizeK = 0;
        reservedPoolSizeL = 0;
        reservedPoolSizeM = 0;
        roundingBulletPoolSize = 0;
        weaponXPoolSize = 0;
        fireStreamPoolSize = 0;
        laserBulletPoolSize = 0;
        reservedPoolSizeN = 0;
        aircraftMissilePoolSize = 0;
        reservedPoolSizeO = 0;
        reservedPoolSizeP = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        reservedPoolSizeQ = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        reservedPoolSizeR = 0;
        reservedPoolSizeS = 0;
        nuclearBlasterPoolSize = 0;
        reservedPoolSizeT = 0;
        reservedPoolSizeU = 0;
        reservedPoolSizeV = 0;
        stringLookupMap = new DictionaryKeyValue<>();
        reservedPoolSizeW = 0;
        reservedPoolSizeX = 0;
        reservedPoolSizeY = 0;
        reservedPoolSizeZ = 0;
        reservedPoolSizeAA = 0;


        reservedPoolSizeA = 0;
        hammerBulletPoolSize = 0;
        machineGunPoolSize = 0;
        rocketPoolSize = 0;
        reservedPoolSizeB = 0;
        wideGunPoolSize = 0;
        reservedPoolSizeC = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotGunPoolSize = 0;
        reservedPoolSizeD = 0;
        reservedPoolSizeE = 0;
        reservedPoolSizeF = 0;
        reservedPoolSizeG = 0;
        reservedPoolSizeH = 0;
        reservedPoolSizeI = 0;
        reservedPoolSizeJ = 0;
        reservedPoolSizeK = 0;
        reservedPoolSizeL = 0;
        reservedPoolSizeM = 0;
        roundingBulletPoolSize = 0;
        weaponXPoolSize = 0;
        fireStreamPoolSize = 0;
        laserBulletPoolSize = 0;
        reservedPoolSizeN = 0;
        aircraftMissilePoolSize = 0;
        reservedPoolSizeO = 0;
        reservedPoolSizeP = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        reservedPoolSizeQ = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        reservedPoolSizeR = 0;
        reservedPoolSizeS = 0;
        nuclearBlasterPoolSize = 0;
        reservedPoolSizeT = 0;
        reservedPoolSizeU = 0;
        reservedPoolSizeV = 0;
        stringLookupMap = new DictionaryKeyValue<>();
        reservedPoolSizeW = 0;
        reservedPoolSizeX = 0;
        reservedPoolSizeY = 0;
        reservedPoolSizeZ = 0;
        reservedPoolSizeAA = 0;
    }

    /**
     * Deducts the given damage from this bullet's own HP. The bullet counts as spent at 0.2 or
     * below, not only at zero. For example, 1 HP minus 0.85 leaves 0.15, so the bullet snaps to
     * the target's collision shape when it has one and then deactivates.
     */
    public void applyDamage(float damage, GameObject enemy) {
        currentHP -= damage;

        if (currentHP <= 0.2f) {
            if (enemy.collision != null) {
                collideWithBody(enemy);
            }

            deactivate();
        }
    }

    /**
     * Called once per new target, after damage is applied and the target is recorded in
     * hitEntities.
     */
    public abstract void onAfterHit(GameObject enemy);

    /**
     * First step of updateMovement each frame. Subclasses set their velocity in offset here.
     */
    public abstract void updateBehaviour();

    /**
     * Called on every collision report, including repeats against targets already hit.
     */
    public abstract void onHitTarget(GameObject enemy);

    /**
     * Called by renderSelf only for bullets not drawn through the additive renderer.
     */
    public abstract void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraOffset);

    public static void createSniperMissilePool() {
        if (SniperMarkerMissile.pool != null) {
            return;
        }

        try {
            SniperMarkerMissile.pool = new ObjectPool();
            SniperMarkerMissile.pool.populate(SniperMarkerMissile.class, sniperMarkerMissilePoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Sniper Marker Missile");
            e.printStackTrace();
        }
    }

    public static void createWeaponXPool() {
        if (WeaponXBullet.objectPool != null) {
            return;
        }

        try {
            WeaponXBullet.objectPool = new ObjectPool();
            WeaponXBullet.objectPool.populate(WeaponXBullet.class, weaponXPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for WeaponXBullet");
            e.printStackTrace();
        }
    }

    public static void createWideGunPool() {
        if (WideGunBullet.objectPool != null) {
            return;
        }

        try {
            WideGunBullet.objectPool = new ObjectPool();
            WideGunBullet.objectPool.populate(WideGunBullet.class, wideGunPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for WideGun");
            e.printStackTrace();
        }
    }

    /**
     * Marking a bullet this way means a later deactivate plays no impact effect.
     */
    public void markImpacted() {
        hasImpacted = true;
    }


    /**
     * The order of steps matters. The jet-trail swap comes first, and the environment 2 swaps then
     * override it. With a jet trail in water and impactVfxAlt set, impactVfx ends as impactVfxAlt.
     * These swaps overwrite the fields, not a local copy.
     */
    public void playImpactEffects() {
        if (hasJetTrail) {
            impactVfx = secondaryImpactVfx;
        }

        if (impactCamShakeId != 0) {
            String debugName = Debug.verbose ? this + " impact" : null;
            CameraController.sendGameMessageDefault(impactCamShakeId, debugName);
        }

        if (ViewGameplay.playerQuery.getPlayer().environmentType == 2) {
            if (impactVfxAlt != null) {
                impactVfx = impactVfxAlt;
            }

            if (secondaryImpactVfxAlt != null) {
                secondaryImpactVfx = secondaryImpactVfxAlt;
            }
        }

        // The additive effect id path is used only when no VFXData is set.
        if (impactEffectId != 0 && impactVfx == null) {

            // The angle comes from the stored surface angle, or else from the velocity direction.
            // The 90-degree turn on the next line applies to both sources.
            float angle = -999f != lastAngle ? lastAngle : Utility.atan2Degrees(offset.x, -offset.y);
            angle += 90f;
            AdditiveVFX.spawn(impactEffectId, getDrawPosition(), false, 1, angle, getScaleX() * 0.4f, false, this);

            // The haptic pulse fires only for missiles still inside the bullet removal rectangle.
            if (isMissile && Utility.isInside(this, PolygonMap.bulletRemoveRect)) {
                Game.playHaptic(400, 0.9f);
            }
        } else if (impactVfx != null) {

            // Returning here also skips the impact sound and leaves hasImpacted false.
            if (!Utility.isInside(this, PolygonMap.bulletRemoveRect)) {
                return;
            }

            if (isMissile) {
                Game.playHaptic(400, 0.9f);
            }

            float spineScale = impactBone != null ? impactBone.getScaleX() : 1f;
            // Only the velocity-derived angle gets the 90-degree turn here; a stored lastAngle is
            // used as is.
            float angle = -999f != lastAngle ? lastAngle : Utility.atan2Degrees(offset.x, -offset.y) + 90f;
            // For example, a bone scaleX of 0.5 and an object scaleX of 2 give 1. An enemy missile
            // in environment 2 then gets 1.5 from getImpactScale.
            float vfxScale = spineScale * getScaleX();

            try {
                Entity effect = VFXData.spawnAtPoint(impactVfx, getDrawPosition(), false, 1, angle, vfxScale * getImpactScale(), false, this, false, null);

                if (effect instanceof ParticleFX) {
                    ((ParticleFX) effect).advanceTimeline(-angle);
                }
            } catch (Exception e) {
                // A failing spawn is printed, and the impact sound and flag below still run.
                e.printStackTrace();
            }
        }

        if (impactSoundIds != null) {
            SoundManager.playSound(impactSoundIds.get(PlatformService.getRandom(impactSoundIds.size())), false);
        }

        hasImpacted = true;
    }

    /**
     * Runs each frame in this order. Behaviour sets velocity, then the active SimpleObject shift
     * applies. Terrain is then tested at the next position, the animation advances, and the hitbox
     * updates. Culling runs last.
     */
    @Override
    public void updateMovement() {

        ageFrames++;
        updateBehaviour();
        applySimpleObjectOffset();
        checkPolygonCollision();
        updateAnimation();
        updateHitbox();
        checkOutOfBounds();
    }

    /**
     * Enemy bullets (subTypeId 2) are forced to 1 damage before the debug multiplier applies. A
     * debug enemy bullet therefore deals 40, and a player bullet with 3 deals 120.
     */
    public final void adjustDamage() {
        if (this.subTypeId == 2) {
            damage = 1f;
        }

        if (Debug.highDamage) {
            this.damage *= 40f;
        }
    }

    public void markDestroyRequested() {
        isDestroyRequested = true;
    }

    public void updateAnimation() {
        this.animation.update();
    }

    public void updateHitbox() {
        if (collision != null) {
            collision.update();
        }
    }

    /**
     * Carries the bullet along with the active SimpleObject's per-frame offset. Nothing moves when
     * none is active.
     */
    public void applySimpleObjectOffset() {
        if (SimpleObject.getActive() != null) {
            position.x += SimpleObject.getActive().offset.x;
            position.y += SimpleObject.getActive().offset.y;
        }
    }

    public final float getImpactScale() {
        // Enemy bullets with the missile impact, and type 108, get larger impact effects when the
        // environment type is 2.
        if (hasMissileImpact && subTypeId == 2 && ViewGameplay.playerQuery.getPlayer().environmentType == 2) {
            return 1.5f;
        }

        if (typeId == 108 && ViewGameplay.playerQuery.getPlayer().environmentType == 2) {
            return 1.4f;
        }

        return 1f;
    }

    public void applyGravity() {
        // Vertical speed grows by 0.2 times animationSpeed each frame and is capped at maxFallSpeed.
        offset.y += animationSpeed * 0.2f;
        // For example, with animationSpeed 1 a bullet launched with offset.y of -3 reaches 0 after
        // 15 frames and keeps growing up to maxFallSpeed.
        if (offset.y > maxFallSpeed) {
            offset.y = maxFallSpeed;
        }
    }

    /**
     * Called from deactivate, so the shake happens once per bullet use.
     */
    public final void shakeCamera() {
        if (cameraShakeId != 0) {
            CameraController.setGameValueInternal(cameraShakeId, cameraShakeStrength, cameraShakeDuration, false);
        }
    }

    /**
     * Keeps an id already chosen from setupFromData. Otherwise it picks one of the shake ids
     * listed for the current animation, and leaves 0 when none are listed.
     */
    public final void resolveImpactShake() {
        if (impactCamShakeId != 0 || animation == null || animation.skeleton == null) {
            return;
        }

        if (impactCamShakeMap != null) {
            Integer[] ids = impactCamShakeMap.get(animation.currentAnimationId);

            if (ids != null) {
                impactCamShakeId = ids[PlatformService.getRandom(ids.length)];
            }
        }
    }

    /**
     * Only bullets drawn additively are classified. For others, isEnergyBall keeps whatever value
     * it had before.
     */
    public final void resolveEnergyBall() {
        if (animation != null && animation.skeleton != null && drawnAdditive) {
            isEnergyBall = energyBallIds.get(animation.currentAnimationId) != null;
        }
    }

    /**
     * Only for bullets not drawn additively. An enemy bullet whose animation is a missile impact
     * has its impactVfx replaced by selectImpactVfx's choice, overriding the one from
     * setupFromData.
     */
    public final void resolveMissileImpact() {
        if (animation != null && animation.skeleton != null && !drawnAdditive) {
            hasMissileImpact = missileImpactIds.get(animation.currentAnimationId) != null;

            if (hasMissileImpact && subTypeId == 2) {
                impactVfx = selectImpactVfx();
            }
        }
    }


    public void checkOutOfBounds() {
        // subTypeId 1 bullets are culled against the bullet removal rectangle and all others
        // against the object removal rectangle. hasImpacted is set first so no impact effect
        // plays.
        if (subTypeId == 1) {
            if (!Utility.isInside(this, PolygonMap.bulletRemoveRect)) {
                hasImpacted = true;
                deactivate();
            }
        } else {
            if (!Utility.isInside(this, PolygonMap.objectRemoveRect)) {
                hasImpacted = true;
                deactivate();
            }
        }
    }

    public void checkPolygonCollision() {

        // This is the direction of travel from last frame's position to the position this frame's
        // velocity leads to.
        float angle = (float) Utility.angleBetween(lastX, lastY, position.x + offset.x, position.y + offset.y);

        float halfLength = 0;
        float halfWidth = 0;

        if (collision != null) {
            halfLength = collision.getHeight() / 2f;
            halfWidth = collision.getWidth() / 2f;
        }

        // leading tip of the bullet along its direction of travel
        float tipX = position.x + offset.x + halfWidth * Utility.cos(angle);
        // The tip lies on the ellipse of the hitbox's half sizes. At angle 0 it sits halfWidth
        // ahead on x with no y shift.
        float tipY = position.y + offset.y - halfLength * Utility.sin(angle);

        // subTypeId 2 adds the enemy-bullet mask and any other value adds the player-bullet
        // mask. Elsewhere subTypeId 1 is treated as a player bullet, for scoring and the
        // removal rectangle.
        int flags = CollisionPoly.bulletCollisionMask;

        if (subTypeId == 2) {
            flags |= CollisionPoly.enemyBulletCollisionMask;
        } else {
            flags |= CollisionPoly.playerBulletCollisionMask;
        }

        // Only polygons matching these mask bits are considered at the tip point.
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyMasked(tipX, tipY, flags);

        if (poly != null && !poly.ignoreBullets) {
            // Polygons flagged to ignore rising bullets only stop a bullet while isRising is
            // false.
            if (poly.ignoreRisingBullets) {
                if (!isRising()) {
                    // Deactivation happens even when the age check in resolveSegmentCollision
                    // skips the snap.
                    resolveSegmentCollision(poly, tipX, tipY);
                    deactivate();
                }
            } else {
                resolveSegmentCollision(poly, tipX, tipY);
                deactivate();
            }
        }
    }

    /**
     * Marks missiles by looking the current animation up in vibrationIds. initEffects calls this
     * after the trail setup.
     */
    public final void resolveMissile() {
        if (animation != null && animation.skeleton != null) {
            isMissile = vibrationIds.get(animation.currentAnimationId) != null;
        }
    }

    /**
     * A stopped owner makes event 611 deactivate this bullet.
     */
    public boolean ownerKillsBullets() {
        return owner != null && owner.stopped;
    }

    /**
     * Returns the shared cachedPosition when a bone is set. The next call overwrites it, so
     * callers must copy it to keep the value.
     */
    public Point getDrawPosition() {
        if (this.impactBone != null) {
            this.cachedPosition.x = impactBone.getWorldX();
            this.cachedPosition.y = impactBone.getWorldY();
            return this.cachedPosition;
        }

        return position;
    }

    /**
     * A zero bulletImpactId leaves the current impactEffectId unchanged.
     */
    public void applyConfig(ConfigrationAttributes ob) {
        if (ob.bulletImpactId != 0) {
            impactEffectId = ob.bulletImpactId;
        }
    }

    /**
     * Hides only the body. Collision outlines and debug text still draw in renderSelf.
     */
    public boolean isHidden;

    /**
     * Scratch points allocated once per bullet. resolveSegmentCollision and computeAngle write
     * into them on each hit so no objects are created during collisions.
     */
    public Point collisionPoint;
    public Point edgeStart;
    public Point edgeEnd;
    public Point segmentStart;
    public Point segmentEnd;
    public Point sortedStart;
    public Point sortedEnd;
    public Point cachedPosition;


    public void registerHitEntity(GameObject target) {
        hitEntities.put(target.getEntityId(), target);
    }

    /**
     * Skips the hit when this bullet or the target is already at 0 HP. A piercing bullet only
     * damages targets that are themselves jet-trail bullets. Event 10 lets the target change its
     * own HP. Damage dealt is the HP drop with the new HP clamped at 0. For example, 30 HP falling
     * to -5 counts as 30, and that amount is then taken from this bullet's HP.
     */
    public void applyHitDamage(GameObject target) {
        if (currentHP <= 0) {
            return;
        }

        if (target.currentHP <= 0) {
            return;
        }

        if (isPiercing && !isJetBullet(target)) {
            return;
        }

        float previousHp = target.currentHP;

        target.onChildEvent(10, this);

        float clampedHp = target.currentHP < 0 ? 0 : target.currentHP;
        float damageDealt = previousHp - clampedHp;

        if (target.visible && !target.enemy.noKillCredit) {
            hasKilledTarget = true;
        }

        if (isPlayerBullet && target.visible) {
            float lowHpBonus = 0;

            if (AbilityManager.isActive("lowHPDamageBoost")) {
                // The bonus grows with the player's missing HP. For example, damage 10 at 25 of
                // 100 HP gives a ratio of 0.75 and a bonus of 7.5.
                float missingRatio = 1f - ViewGameplay.playerQuery.getPlayer().currentHP / ViewGameplay.playerQuery.getPlayer().maxHP;
                lowHpBonus = damage * missingRatio;
            }

            target.receiveDamage(this, lowHpBonus);
        }

        // When event 10 did not lower the target's HP, this bullet keeps its HP and hasHit stays
        // false.
        if (damageDealt <= 0) {
            return;
        }

        hasHit = true;
        applyDamage(damageDealt, target);
    }

    public void setScoreAwarded(boolean scoreAwarded) {
        this.scoreAwarded = scoreAwarded;
    }

    /**
     * True only when the target is itself a bullet with a jet trail.
     */
    public final boolean isJetBullet(Entity target) {
        if (target != null && target.bullet != null && target.bullet.hasJetTrail) {
            return true;
        }
        return false;
    }

    @Override
    public void deallocate() {
        if (deallocatingBullet) {
            return;
        }
        deallocatingBullet = true;

        if (lifeTimer != null) {
            lifeTimer.deallocate();
        }
        lifeTimer = null;

        if (owner != null) {
            owner.deallocate();
        }
        owner = null;

        if (explosion != null) {
            explosion.deallocate();
        }
        explosion = null;

        impactBone = null;
        deallocatingBullet = false;
    }

    /**
     * Clears only the per-use flags and the animation id. Values set by setupFromData and
     * initEffects are replaced on the next use.
     */
    public void resetForPool() {
        if (animation != null) {
            animation.currentAnimationId = 0;
        }

        setRemove(false);
        hasImpacted = false;
        setScoreAwarded(false);
        hasHit = false;
    }

    /**
     * Each instance starts marked destroyed and points bullet at itself, which lets isJetBullet on
     * other bullets reach these fields through Entity.bullet. The impact effects are recreated on
     * every construction.
     */
    public Bullet(int typeId, int subTypeId) {
        super(typeId);

        this.subTypeId = subTypeId;
        this.typeId = typeId;
        this.destroyed = true;
        this.explosion = new ExplosionFrame();
        this.bullet = this;
        this.isHidden = false;

        defaultImpactVfx = VFXData.createAdditiveSpine("timelineFX/air/enemyChaserImpact");
        altImpactVfx = VFXData.createAdditiveSpine("timelineFX/air/enemyChaserImpact1");
        waterImpactVfx = VFXData.createAdditiveSpine("timelineFX/waterExplosion/water_chaserImpact");

        collisionPoint = new Point();
        edgeStart = new Point();
        edgeEnd = new Point();
        segmentStart = new Point();
        segmentEnd = new Point();
        sortedStart = new Point();
        sortedEnd = new Point();
        this.cachedPosition = new Point();


        // Every lookup table below is built only by the first construction after it is null.
        // Building them needs BitmapCacher's skeletons loaded. Only the first matching event is
        // read, and a skeleton without that event leaves the table empty.
        if (missileImpactIds == null) {
            missileImpactIds = new DictionaryKeyValue<>();

            for (EventData entry : BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents()) {
                if (entry.getName().equals("missleImpact")) {
                    // The event's string is a comma-separated list of animation names, and each
                    // name is hashed to match animation.currentAnimationId.
                    String[] collection = Utility.split(entry.getString(), ",");

                    for (int i = 0; i < collection.length; i++) {
                        Debug.print("missile: " + collection[i]);
                        missileImpactIds.put(PlatformService.hashName(collection[i]), 1);
                    }

                    break;
                }
            }


        }

        if (vibrationIds == null) {
            vibrationIds = new DictionaryKeyValue<>();


            for (EventData entry : BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents()) {
                if (entry.getName().equals("vibrationList")) {
                    String[] collection = Utility.split(entry.getString(), ",");
                    for (int i = 0; i < collection.length; i++) {
                        Debug.print("vibrationList: " + collection[i]);
                        vibrationIds.put(PlatformService.hashName(collection[i]), 1);
                    }

                    break;
                }
            }
        }

        if (energyBallIds == null) {
            energyBallIds = new DictionaryKeyValue<>();


            for (EventData entry : BitmapCacher.additiveVfxSkeleton.skeletonData.getEvents()) {
                if (entry.getName().equals("energyBall")) {
                    String[] collection = Utility.split(entry.getString(), ",");
                    for (int i = 0; i < collection.length; i++) {
                        energyBallIds.put(PlatformService.hashName(collection[i]), 1);
                    }

                    break;
                }
            }
        }

        if (impactCamShakeMap == null) {
            // Each CSV row maps an animation name to a comma-separated list of shake names. Both
            // sides are hashed, so a row a,b,c gives hash(a) mapped to the array of hash(b) and
            // hash(c).
            ConfigrationAttributes ob = new ConfigrationAttributes("Configs/GameObjects/BulletImpactCamShake.csv");
            impactCamShakeMap = new DictionaryKeyValue<>();
            Iterator<String> keys = ob.attributes.keys();

            while (keys.hasNext()) {
                String aid = keys.next();
                String ids = ob.attributes.get(aid);
                int animationId = PlatformService.hashName(aid);
                String[] parts = Utility.split(ids, ",");
                Integer[] shakeIds = new Integer[parts.length];

                for (int i = 0; i < parts.length; i++) {
                    shakeIds[i] = PlatformService.hashName(parts[i]);
                }

                impactCamShakeMap.put(animationId, shakeIds);
            }
        }
    }

    @Override
    public boolean isOnScreen(Rect ob) {
        return true;
    }

    /**
     * Requires a non-null owner. onChildEvent checks for one before calling this.
     */
    public boolean isPlayerTargetType() {
        return (Constants.isPrimaryEnemyType(this.owner.typeId) || Constants.isSecondaryEnemyType(this.owner.typeId) || Constants.isTertiaryEnemyType(this.owner.typeId));
    }

    /**
     * True when y dropped since the last frame or the vertical velocity is negative.
     */
    public boolean isRising() {
        return position.y < lastY || offset.y < 0;
    }

    public void deactivate() {
        // HP is zeroed first so later hit checks in applyHitDamage ignore this bullet.
        currentHP = 0;

        // Score is awarded only for subTypeId 1 bullets that landed a hit, at most once per
        // use, and never for type 115.
        if (subTypeId == 1) {
            if (hasHit) {

                if (!scoreAwarded && this.typeId != 115) {
                    ScoreManager.accuracy.recordHit(scoreValue);
                    this.setScoreAwarded(true);
                }

                if (hasKilledTarget) {
                    hasKilledTarget = false;
                }
            }
        }

        // Impact effects play at most once: culling and markImpacted set hasImpacted beforehand to
        // suppress them.
        if (!hasImpacted) {
            playImpactEffects();
        }


        // The particle is stopped and detached here so the bullet holds no reference to it after
        // removal.
        if (trailParticle != null) {
            trailParticle.stopTimeline();
            trailParticle.markInitialized();
            trailParticle = null;
        }

        shakeCamera();
        releaseResources();
        setRemove(true);
    }


    // Not a hook of Entity; nothing calls it.
    public void applyOwnerVisibility() {
    }

    /**
     * Uses the same tip calculation as checkPolygonCollision but snaps against the target's
     * collision shape instead of terrain.
     */
    public final void collideWithBody(GameObject target) {
        float angle = (float) Utility.angleBetween(lastX, lastY, position.x + offset.x, position.y + offset.y);

        float halfLength = 0;
        float halfWidth = 0;

        if (collision != null) {
            halfLength = collision.getHeight() / 2f;
            halfWidth = collision.getWidth() / 2f;
        }

        float tipX = position.x + offset.x + halfWidth * Utility.cos(angle);
        float tipY = position.y + offset.y - halfLength * Utility.sin(angle);

        Collision targetCollision = target.collision;
        resolveSegmentCollision(targetCollision, tipX, tipY);
    }

    @Override
    public void updateLogic() {
    }

    /**
     * Must follow setupFromData, because it reads hasJetTrail, sortKey and scale set there. Trails
     * need Game.isStartupDone and an animation skeleton. Environment 2 uses the alternate trail
     * effects.
     */
    public void initEffects(BulletData configuration) {
        ageFrames = 0;
        lastAngle = -999f;

        int id = GameManager.currentView.screenType;
        // The bullet is treated as GUI when the current view is not a game view and its screenType
        // is not 524.
        isGUI = (!Constants.isGameView(id) && id != 524);

        adjustDamage();

        if (hasJetTrail && configuration != null && configuration.jetTrailFx != null && Game.isStartupDone) {
            jetBone = animation.skeleton.skeleton.findBone("jet");

            if (jetBone == null) {
                jetBone = animation.skeleton.skeleton.getRootBone();  // no "jet" bone, use the fallback bone
            }

            trailParticle = ParticleFX.create(ViewGameplay.playerQuery.getPlayer().environmentType == 2 ? configuration.jetTrailFxAlt : configuration.jetTrailFx,
                    jetBone.getWorldX(), jetBone.getWorldY(), true, -1, 0f, jetBone.getScaleX() * getScaleX(),
                    false, 255f, 255f, 255f, 255f, jetBone, this, false, false, true);

            // The small increment gives the trail a sort key just above the bullet's own.
            trailParticle.sortKey = sortKey + 0.001f;
        } else if (configuration != null && configuration.trailName != null && Game.isStartupDone) {
            jetBone = animation.skeleton.skeleton.findBone("jet");

            if (jetBone == null) {
                jetBone = animation.skeleton.skeleton.getRootBone();  // no "jet" bone, use the fallback bone
            }

            trailParticle = ParticleFX.create(ViewGameplay.playerQuery.getPlayer().environmentType == 2 ? configuration.trailFxAlt : configuration.trailName,
                    jetBone.getWorldX(), jetBone.getWorldY(), true, -1, 0f, jetBone.getScaleX() * getScaleX(),
                    false, 255f, 255f, 255f, 255f, jetBone, this, false, false, true);

            trailParticle.sortKey = sortKey + 0.001f;
        }

        // These run after the trail setup and depend on the animation id. drawnAdditive decides
        // whether the energy-ball check or the missile-impact check can apply.
        resolveMissileImpact();
        resolveEnergyBall();
        resolveMissile();
        resolveImpactShake();
    }

    @Override
    public void setAnimationSpeed(float as_wh) {
        // Only subTypeId 2 bullets keep the speed they are given. All others follow
        // Player.timeScale.
        if (subTypeId == 2) {
            super.setAnimationSpeed(as_wh);
        } else {
            super.setAnimationSpeed(Player.timeScale);
        }
    }


    @Override
    public boolean isCollidingWith(GameObject target) {
        if (hitEntities.get(target.getEntityId()) == null) {
            if (target.typeId == Player.ID) {
                Player player = (Player) target;

                if (player.isInvincible || !player.isCollidable()) {
                    return false;
                }
            }

            applyHitDamage(target);
            registerHitEntity(target);
            onAfterHit(target);
        }

        onHitTarget(target);

        return false;
    }

    /**
     * Builds the segment from last frame's position to the tip. On a crossing, the shape fills the
     * edge endpoints and the hit point, the bullet moves onto that point, and the surface angle is
     * stored for the impact effect.
     */
    public final void resolveSegmentCollision(Collision targetCollision, float tipX, float tipY) {
        if (ageFrames < 3) {
            return;
        }

        segmentStart.set(lastX, lastY);
        segmentEnd.set(tipX, tipY);

        if (targetCollision.lineIntersects(segmentStart, segmentEnd, edgeStart, edgeEnd, collisionPoint)) {
            position.x = collisionPoint.x;
            position.y = collisionPoint.y;
            lastAngle = computeAngle(segmentStart, edgeStart, edgeEnd);
        }
    }

    /**
     * Orders the edge endpoints by x, then by y for vertical edges, so the edge angle does not
     * depend on which endpoint came first. The cross-product sign tells which side the from point
     * lies on. For example, with edge (0,0)-(10,0) and from (5,-5), rotation is -50 and the angle
     * is kept. From (5,5) gives 50 and turns it by 180.
     */
    public final float computeAngle(Point from, Point start, Point end) {
        if (start.x < end.x) {
            sortedStart.copyFrom(start);
            sortedEnd.copyFrom(end);
        } else if (start.x > end.x) {
            sortedStart.copyFrom(end);
            sortedEnd.copyFrom(start);
        } else if (start.y < end.y) {
            sortedStart.copyFrom(start);
            sortedEnd.copyFrom(end);
        } else {
            sortedStart.copyFrom(end);
            sortedEnd.copyFrom(start);
        }

        float lineAngle = Utility.normalizeAngle((float) Utility.angleBetweenPoints(sortedStart, sortedEnd));
        float rotation = (sortedEnd.x - sortedStart.x) * (from.y - sortedStart.y) - (from.x - sortedStart.x) * (sortedEnd.y - sortedStart.y);

        if (rotation > 0) {
            lineAngle = Utility.normalizeAngle(lineAngle + 180);
        }

        return lineAngle;
    }

    @Override
    public void receiveDamage(Entity target, float damage) {
        if (isPiercing && !isJetBullet(target)) {
            target.onChildEvent(12, this);
        } else {
            currentHP -= damage;

            if (currentHP <= 0) {
                deactivate();
            }
        }
    }

    @Override
    public void onChildEvent(int type, Entity data) {
        super.onChildEvent(type, data);

        switch (type) {
            // Event 12 snaps this bullet onto the sender's body when the sender has a collision
            // shape, then deactivates it.
            case 12: {
                if (data != null && data.gameObject.collision != null) {
                    collideWithBody(data.gameObject);
                }

                deactivate();
                break;
            }
            // Event 611 removes the bullet only when its owner is an enemy type or has stopped.
            case 611: {
                if (owner != null && (isPlayerTargetType() || ownerKillsBullets())) {
                    deactivate();
                }
                break;
            }
        }
    }

    /**
     * Called when an impact effect ends. Bullets that can survive an impact are only marked for
     * destruction while the player's matching shield is active. Otherwise destroyOnImpact decides
     * whether the bullet deactivates.
     */
    public void onVfxFinished(final VFXData animation)
    {
        if (canSurviveImpactA())
        {
            if (ViewGameplay.playerQuery.getPlayer().primaryImpactShield) {
                markDestroyRequested();
            } else if (destroyOnImpact) {
                deactivate();
            }
        } else if (canSurviveImpactB())
        {
            if (ViewGameplay.playerQuery.getPlayer().secondaryImpactShield) {
                markDestroyRequested();
            } else if (destroyOnImpact) {
                deactivate();
            }
        } else
        {
            if (destroyOnImpact)
            {
                deactivate();
            }
        }
    }

    public void setupFromData(BulletData data) {
        shooter = data.shooter;
        destroyOnImpact = data.destroyOnImpact;
        impactVfx = data.hitVfx;
        secondaryImpactVfx = data.secondaryImpactVfx;
        isPiercing = data.isPiercing;
        impactVfxAlt = data.impactVfxAlt;
        secondaryImpactVfxAlt = data.secondaryImpactVfxAlt;
        owner = data.owner;

        if (subTypeId == 1) {
            String s;
            // Wraps the shared counter to 0..48 and pads it to two digits. For example, drawOrder
            // 5.7 with counter 3 gives sortKey 5.03, and counter 12 gives 5.12. The fraction of
            // drawOrder is dropped from the sort key but kept in position z.
            sequenceCounter = sequenceCounter % 49;
            if (sequenceCounter <= 9) {
                s = "0" + sequenceCounter;
            } else {
                s = sequenceCounter + "";
            }

            // small fractional offset keeps draw order stable between bullets of the same layer
            sortKey = Float.parseFloat(((int) data.drawOrder) + "." + s);
            sequenceCounter++;
        } else {
            sortKey = data.drawOrder;
        }

        if (data.impactCamShakeIds != null) {
            int[] ids = data.impactCamShakeIds;
            // One of the listed shake ids is chosen at random for this use.
            impactCamShakeId = ids[PlatformService.getRandom(ids.length)];
        }

        position.setXYZ(data.x, data.y, data.drawOrder);
        // positionZ holds the rotation, while the z of position holds the draw order.
        positionZ = data.rotation;
        setScaleXY(data.scaleX, data.scaleY);
        damage = data.damage;
        offset.set(data.velocityX, data.velocityY);
        hasJetTrail = data.hasJetTrail;
        cameraShakeId = data.cameraShakeId;
        cameraShakeStrength = data.cameraShakeStrength;
        cameraShakeDuration = data.cameraShakeDuration;
        extraVfx = data.trailEffect;
        impactSoundIds = data.impactSoundIds;
    }

    @Override
    public void renderSelf(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point pnt1) {

        // Skipping the body does not skip the collision outline or the debug output below.
        if (!isHidden) {
            // Bullets with drawnAdditive set are handed to the additive renderer instead of being
            // drawn directly.
            if (bullet.drawnAdditive) {
                AdditiveObjectManager.addEntity(1, this);
            } else {
                drawBody(g, pnt1);
            }
        }

        if (collision != null) {
            collision.draw(g, pnt1);
        }

        if (Debug.showObjectNames) {
            Bitmap.drawTextAtPoint(g, this.toString(), position, pnt1, 0.5f);
        }

        if (Debug.showBulletOwners) {
            // Appends the owner to debugLines each frame while owner debugging is on.
            debugLines.add("owner: " + owner);
        }
    }
}
