/*
 * Spawns and steers enemy or player bullets from a map-placed object. Each instance reads its
 * settings from its own map attributes, falling back to the shared CSV defaults, and builds one
 * reusable BulletData from them. Every updateMovement call moves the spawner (angular spin, camera
 * follow, path, parent bone) and advances spawnTimer; each completed interval calls fire, which
 * calls fireBullet simultaneousBullets times. After the constructor, loadTutorialEntities sets up
 * chained spawners, speed and angular schedules, laser, thunder and tether, and then applies dps.
 * Bullets recorded in spawnedBullets stay under the spawner's control until those schedules end,
 * and setRemove can hold back removal until then.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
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
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.TargetedThunder;
import com.taltavik.newgameproject.sf2.TetherPowerUp;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import java.util.TreeSet;

public class BulletSpawner extends GameObject implements CameraEventListerner {
    /**
     * Shared CSV defaults, loaded once by loadConfigs; every attribute getter falls back to this
     * table when the map entry lacks the key.
     */
    public static ConfigrationAttributes attributes;
    /**
     * Keyed by animation name: the plain name gives dash-separated impact effects, name+"Muzzle" a
     * muzzle effect and name+"Sound" dash-separated impact sounds.
     */
    public static ConfigrationAttributes impactAttributes;
    public String namespace = "";
    public Entity attachedEntity;
    /**
     * Created only when a chained spawner or a changeSpeed schedule is configured, so it stays
     * null for plain spawners and fireBullet then records nothing.
     */
    public ArrayList<CustomBullet> spawnedBullets;
    /**
     * Starts as an empty list in initAttributes; destroyAllBullets replaces it with the map's list
     * of custom bullets.
     */
    public ArrayList<CustomBullet> activeBullets;
    public boolean followCamera;
    /**
     * -1 means unlimited; only then is bulletsFired left uncounted.
     */
    public int maxBullets;
    public TetherPowerUp tetherPowerUp;
    public TargetedThunder targetedThunder;
    public float laserLength = 800;
    public boolean removeOnFinish;
    public boolean targetPlayer;
    public boolean targetNearestEnemy;
    public VFXData muzzleVFX;
    /**
     * Set by setRemove when removal must wait for recorded bullets; the chain or speed schedule
     * that ends last then calls finish.
     */
    public boolean removeAfterDelayedBullets;
    public BulletData bulletData;
    //parent bone that follows the shoot animation bone
    public Bone shootAnimBoneTracker;
    /**
     * Built from spawnInterval; each completed interval in updateMovement fires one burst.
     */
    public Timer spawnTimer;
    public BulletSpawner chainedSpawner;
    /**
     * Runs once per burst; when it ticks, the chained spawner fires from every recorded bullet's
     * position.
     */
    public Timer chainTimer;
    public Timer speedChangeTimer;
    public LaserBeam laser;
    /**
     * Remaining cumulative switch times of the speed schedule, in ascending order; the first is
     * removed when the timer is built.
     */
    public TreeSet<Float> speedTimes;
    /**
     * Maps each cumulative time to the factor that multiplies every recorded bullet's velocity at
     * that moment.
     */
    public DictionaryKeyValue<Float, Float> speedMap;
    public Timer angularChangeTimer;
    //angle added to the rotation every update
    public float angularVelocity = 0;
    public DictionaryKeyValue<Float, Float> angularSpeedMap;
    /**
     * Same scheme as speedTimes, but the mapped value replaces angularVelocity instead of scaling
     * bullets.
     */
    public TreeSet<Float> angularTimes;
    public int bulletTrailLength, bulletGroupIndex;
    public boolean playerBullets;
    /**
     * Bullets per burst; it also divides dps in applyDps and sets the ring size for
     * omnidirectional shooting.
     */
    public int simultaneousBullets;
    /**
     * Number of evenly spaced x positions the shots step through; 0 or 1 leaves offsetXRange at 0
     * and every shot starts at the spawner's x.
     */
    public int offsetXNoOfBullets;
    public int offsetDirection;
    /**
     * offsetXRange is the full spread width, (offsetXNoOfBullets - 1) * offsetXGap, centred on the
     * spawner.
     */
    public float offsetXGap, offsetXRange;
    /**
     * Cycled once per bullet; each element can be a fixed speed or a range that is rolled again on
     * every shot.
     */
    public MultiValueList bulletSpeedRange;
    //same index is used for all offsetX's
    public int offsetIndex;
    //damage per second
    public float dps;
    public MultiValueList angleRange;//holds the angle ranges to choose the shooting angle.
    public MultiValueList angleOffsets;//holds the angle offsets added to the above angleRange
    public boolean spawnChainLightning;
    public String lightningAnim, lightningImpact;
    public float lightningBoltTime, nextBoltTime;
    public int maxBounces;
    public ChainLightiningManager chainLightning;
    public Timer lightningTimer = new Timer(1);
    public float cameraHeightRef, cameraWidthRef, cameraOffsetX, cameraOffsetY;
    public boolean omnidirectional;//for full 360 shoot
    //bulletAnimName and VFX impact data
    public int animationId;
    public int critAnimId;
    public boolean rotateWithParentBone, forwardParentBone, addSelfRotationToAngleRange;
    public boolean destroyBulletsOnDie;
    public boolean useWorldRotation;
    /**
     * Compared against a uniform roll from 0 to 1 for each bullet; 0 never crits.
     */
    public float critProbability;
    public VFXData defaultImpactVFX;
    public VFXData critImpactVFX;
    public int rotationBoneOffset;
    public boolean aimInitialized;
    public String bulletTag;
    public Bone[] bulletBones;
    public ArrayList<Integer> impactSoundIds;
    public Timer activationDelayTimer;
    public Timer activationTimer;
    public Rect bounds = new Rect();
    public boolean disposed = false;
    /**
     * -1 when either map scale is negative; initBounds then swaps the left and right bound
     * offsets.
     */
    public int directionSign = 1;
    public int width;
    public int height;
    /**
     * OFFSET_FORWARD wraps the x index back to 0; OFFSET_REVERSE makes it bounce between the ends.
     */
    public static int OFFSET_FORWARD = 1;
    public static int OFFSET_REVERSE = 2;
    /**
     * +1 or -1; only the reverse mode flips it.
     */
    public int offsetStep;
    /**
     * Holds the single live muzzle effect, so a new one spawns only after a VFX callback clears
     * this through clearImpactVFX.
     */
    public Entity activeImpactVFX;
    /**
     * Turned on by every fire and off by any int event, so the shoot bone copy in updateMovement
     * runs only between a shot and that event.
     */
    public boolean shootAnimActive=true;

    /**
     * Set by renderSelf and cleared at the end of updateMovement; the activation delay may start
     * spawning only on a frame where the spawner was drawn.
     */
    public boolean renderedThisFrame;
    /**
     * Counts single bullets, not bursts, and only when maxBullets is not -1.
     */
    public int bulletsFired;
    public boolean rotateWithParent;
    public SkeletonAnimation skeletonAnimation;
    public Bone shootBone;
    public int shootAnimToSet;
    /**
     * -1 when no soundPath attribute exists, which keeps fire silent.
     */
    public int soundId;
    /** Set by the "bulletHitBoxReduction" ability attribute (smallerEnemyBullets). */
    public float hitBoxReduction;

    /**
     * The order matters: the static CSV table must exist before any attribute is read, and the
     * bounds must be set before initAttributes takes width and height from them.
     */
    public BulletSpawner(EntityMapInfo mapInfo) {
        // 353 is the type id that stopAllSpawners tests before casting an entity to BulletSpawner.
        super(353, mapInfo);
        loadConfigs();
        initBounds(mapInfo);
        initAttributes(mapInfo.attributes);
        BitmapCacher.loadBulletSpawnerAssets();
        skeletonAnimation = new SkeletonAnimation(this,BitmapCacher.shootAnimsSkeleton);
        // The named bone of the shared shoot-animation skeleton whose local transform
        // updateMovement copies onto shootAnimBoneTracker.
        shootBone = skeletonAnimation.skeleton.skeleton.findBone("shootAnimBone");
        // Only enemy spawners are handed to AbilityManager; player spawners are left out.
        if(!playerBullets){
            AbilityManager.registerSpawner(this);
        }
    }

    /**
     * Stops every spawner that is a direct child of the player and is currently spawning; stopping
     * all three timers means it stays idle until it is activated again.
     */
    public static void stopAllSpawners() {
        ArrayList<Entity> enemys = ViewGameplay.playerQuery.getPlayer().children;

        if (enemys != null) {

            Iterator<Entity> i = enemys.iterator();
            while (i.hasNext()) {
                Entity s = i.next();

                if (s != null && s.typeId == 353) {
                    BulletSpawner spawner = (BulletSpawner) s;
                    if (spawner.spawnTimer.isRunning()) {
                        spawner.setActivated(false);
                    }

                }
            }
        }
    }

    /**
     * The bullet pool call runs on every construction, while the two CSV files are read only the
     * first time, since attributes stays non-null afterwards.
     */
    public static void loadConfigs() {
        Bullet.createCustomBulletPool();

        if (attributes != null) {
            return;
        }
        attributes = new ConfigrationAttributes("Configs/GameObjects/BulletSpawner.csv");
        impactAttributes = new ConfigrationAttributes("Configs/GameObjects/BulletSpawnerImpacts.csv");
    }

    public float frameTime = 0.085f;

    /*
        Movement updates
     */
    @Override
    public void updateMovement() {
        // Every lightning interval starts a new chain at the enemy nearest the player, not the one
        // nearest the spawner.
        if (spawnChainLightning) {
            chainLightning.update();
            if (lightningTimer.tickFrame()) {
                GameObject nearestEnemy = PolygonMap.getInstance().getNearestEnemyAnim(ViewGameplay.playerQuery.getPlayer(), null);
                if (nearestEnemy != null) {
                    chainLightning.startChain(nearestEnemy);
                }
            }
        }
        // The thunder effect is moved onto the spawner before its own update, so it always acts
        // from the current position.
        if (targetedThunder != null) {
            targetedThunder.position.x = position.x;
            targetedThunder.position.y = position.y;
            targetedThunder.updateMovement();
        }
        // The laser is refreshed before the spawner moves, so within one update the beam uses the
        // position left by the previous update.
        updateLaser();
        savePreviousPosition();
        positionZ = positionZ + angularVelocity;//angle incremented
        positionZ = Utility.normalizeAngle(positionZ);//normalize angle
        // First use captures reference camera sizes and offsets; later frames scale the offset by
        // current size over reference size. E.g. reference width 1280, offset 100, current width
        // 1920: ratio 1.5, so x sits 150 left of centre.
        if (followCamera) {
            initCameraOffsets();
            float screenWidthRatio = CameraController.getWidth() / cameraWidthRef;
            float cameraXTransformed = cameraOffsetX * screenWidthRatio;// change X offset length relative to screenWidth
            position.x = CameraController.getCenterX() - cameraXTransformed;// apply X offset length to center


            float screenHeightRatio = CameraController.getViewHeight() / cameraHeightRef;
            float cameraYTransformed = cameraOffsetY * screenHeightRatio;// change Y offset length relative to screenHeight
            position.y = CameraController.getCenterY() - cameraYTransformed;//apply y to cameraCenter
        }

        if (path != null) {
            applyVelocity();
        }

        // Placed after the camera and path steps, so a parent bone overrides both for position
        // and, if enabled, rotation.
        if (parentBone != null) {

            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                if (useWorldRotation) {
                    // The bone's rotation is subtracted from the offset: an offset of 180 with a
                    // bone at 30 gives positionZ 150.
                    positionZ = rotationBoneOffset - parentBone.getWorldRotationX();
                } else {
                    positionZ = rotationBoneOffset - parentBone.getRotation();
                }
            }

        }
        // Player spawners speed up with the player's bonus, but the step is capped so one interval
        // never takes fewer than frameTime * 60 = 5.1 steps. E.g. duration 6, step 2: 6 / 2 = 3 is
        // below 5.1, so the step becomes 6 / 5.1, about 1.18. Enemy spawners always step by 1.
        float deltaTime = animationSpeed + ViewGameplay.playerQuery.getPlayer().getSpeedBonus(this);
        if (playerBullets) {
            float durationToCheckAgainst = spawnTimer.getDuration() / deltaTime;
            if (durationToCheckAgainst < frameTime * 60) {
                deltaTime = spawnTimer.getDuration() / (frameTime * 60);
            }
        } else {
            deltaTime = 1;
        }
        if (spawnTimer.advance(deltaTime)) {
            fire();
        }
        moveChildrenByDelta();
        // Fires the chained spawner once per recorded bullet at that bullet's position, and then
        // stops until the next fire restarts the chain timer.
        if (chainedSpawner != null && chainTimer != null && chainTimer.tickFrame()) {
            for (int i = 0; i < spawnedBullets.size(); i++) {
                Point bulletPos = spawnedBullets.get(i).position;
                chainedSpawner.position.x = bulletPos.x;
                chainedSpawner.position.y = bulletPos.y;
                chainedSpawner.onTrigger(this.name);
            }
            chainTimer.stop();
            // The list is cleared only if the speed schedule is absent or has run fewer frames, so
            // a schedule that is still scaling bullets keeps them.
            if (speedChangeTimer == null || chainTimer.getElapsedFrames() > speedChangeTimer.getElapsedFrames()) {
                spawnedBullets.clear();
                // A removal deferred in setRemove completes only here, once the delayed
                // effects are done with the bullets.
                if (removeAfterDelayedBullets) finish(true);
            }

        }
        // speedChangeTimer's duration is always set to a key of speedMap, so the current duration
        // looks up its factor. E.g. "1|2,0.5|0.5": at 1 s velocities double, and the next duration
        // 1.5 then gives 0.5.
        if (speedChangeTimer != null && speedChangeTimer.tickFrame()) {

            for (int i = 0; i < spawnedBullets.size(); i++) {
                CustomBullet bullet = spawnedBullets.get(i);
                bullet.offset.x *= speedMap.get(speedChangeTimer.getDurationSeconds());
                bullet.offset.y *= speedMap.get(speedChangeTimer.getDurationSeconds());

            }
            // While switch times remain, the next cumulative time becomes the new duration; when
            // none remain, the schedule ends and may complete a deferred removal.
            if (speedTimes.size() > 0) {
                float time = speedTimes.first();//get next time
                speedTimes.remove(speedTimes.first()); //remove time
                speedChangeTimer.setDurationSeconds(time);
            } else {
                speedChangeTimer.stop();
                if (chainTimer == null || speedChangeTimer.getElapsedFrames() > chainTimer.getElapsedFrames()) {
                    spawnedBullets.clear();
                    if (removeAfterDelayedBullets) finish(true);
                }
            }

        }
        if (angularChangeTimer != null && angularChangeTimer.tickFrame()) {
            // Unlike speed changes, the mapped value replaces angularVelocity instead of
            // multiplying it.
            angularVelocity = angularSpeedMap.get(angularChangeTimer.getDurationSeconds());
            if (angularTimes.size() > 0) {
                float time = angularTimes.first();
                angularTimes.remove(angularTimes.first());
                angularChangeTimer.setDurationSeconds(time);
            } else {
                angularChangeTimer.stop();
            }
        }

        // Copies the animated bone's local position and scale onto the tracked rig bone found in
        // onParentBoneResolved, so the parent skeleton moves with the shoot animation.
        if(shootAnimBoneTracker!=null&&shootAnimActive){
            skeletonAnimation.update();
            shootAnimBoneTracker.setX(shootBone.getX());
            shootAnimBoneTracker.setY(shootBone.getY());
            shootAnimBoneTracker.setScale(shootBone.getScaleX(), shootBone.getScaleY());
        }

        // Restarts spawning after a pause: once fire stops on maxBullets and starts
        // activationTimer, its tick resets the count and begins a new run unless spawning or a
        // delay is already under way.
        if (activationTimer.tickFrame() && !spawnTimer.isRunning() && !activationDelayTimer.isRunning()) {
            bulletsFired = 0;
            spawnTimer.begin(true);
        }
        // A delayed activation starts spawning only when the delay has ticked and the spawner was
        // rendered this frame.
        if (activationDelayTimer.tickFrame() && renderedThisFrame) {
            activationDelayTimer.stop();
            spawnTimer.begin(true);
        }

        renderedThisFrame = false;
        // The aim preview runs once, on the first update, after position and rotation have been
        // set above.
        if (!aimInitialized) {
            aimInitialized = true;
            updateAimAngle();
        }

    }

    /**
     * Centres the bounds on the current position, using the width and height that initAttributes
     * took from the map bounds.
     */
    @Override
    public void onCreated() {
        try {
            boundLeft = position.x - width / 2;
            boundRight = position.x + width / 2;
            boundTop = position.y - height / 2;
            boundBottom = position.y + height / 2;
        } catch (Exception e) {
            Debug.log("ID ................ " + typeId);
            e.printStackTrace();
        }
    }

    /**
     * Does not fire directly; it resets the count and starts the delay, and updateMovement begins
     * spawnTimer when that delay ticks.
     */
    public void activate() {
        bulletsFired = 0;
        activationDelayTimer.start();
    }

    /** Activation on behalf of a named entity, such as an enemy on its death. */
    public void activate(String activatorName) {
        // The activator's name is ignored; it behaves the same as the plain activate.
        activate();
    }

    /**
     * Sends event 611, with this spawner as sender, to every custom bullet in the map, not just
     * this spawner's; how a bullet reacts is up to the bullet.
     */
    public final void destroyAllBullets() {
        stopped = true;
        activeBullets.clear();

        //Destroy bullets
        activeBullets = PolygonMap.getInstance().getCustomBullets();
        for (int i = 0; i < activeBullets.size(); i++) {
            activeBullets.get(i).onChildEvent(611, (Entity) this);
        }
    }

    /**
     * startX holds the "speed" attribute (default 2), so each step moves by path velocity times
     * speed times animationSpeed.
     */
    public final void applyVelocity() {
        offset = path.getNextVelocity(position, offset, startX, pathType);
        position.x += offset.x * startX * animationSpeed;
        position.y += offset.y * startX * animationSpeed;

    }

    public boolean isSpawnLaser() {
        return Boolean.parseBoolean(getAttribute("spawnLaser"));
    }

    /**
     * The chain, speed and angular timers start only if idle, so they measure time from the first
     * shot of a run and are not restarted by later shots.
     */
    public final void fire() {
        shootAnimActive=true;
        skeletonAnimation.play(shootAnimToSet,true,1);
        if (spawnChainLightning && !lightningTimer.isRunning()) {
            lightningTimer.start();
        }
        if (chainTimer != null && !chainTimer.isRunning()) {
            chainTimer.start();
        }
        if (speedChangeTimer != null && !speedChangeTimer.isRunning()) {
            speedChangeTimer.start();
        }
        if (angularChangeTimer != null && !angularChangeTimer.isRunning()) {
            angularChangeTimer.start();
        }
        if(soundId != -1){
            SoundManager.playSound(soundId, currentVolume, false);
        }

        // At most one muzzle effect exists at a time. Player spawners use their own muzzle effect,
        // rotated with the owner's bone when there is one; enemy spawners use a fixed effect
        // chosen by omnidirectional, then simultaneous, then targeting settings.
        if (muzzleVFX!=null && activeImpactVFX==null) {
            // owner is set to this spawner in loadBulletData, which is why the cast holds.
            if(((BulletSpawner ) bulletData.owner).playerBullets){
                if(bulletData.owner.parentBone != null) {
                    activeImpactVFX = VFXData.spawn(muzzleVFX, this.position, false, 1, bulletData.owner.parentBone.getRotation(), 1, false, this, true, bulletData.owner.parentBone);
                }else {
                    activeImpactVFX = VFXData.spawn(muzzleVFX, this.position, false, 1, 0, 1, false, this,false,null);
                }
            } else if(((BulletSpawner ) bulletData.owner).omnidirectional) {
                activeImpactVFX = AdditiveVFX.spawn(PlatformService.stringToId("impact_red10"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            }else if(((BulletSpawner ) bulletData.owner).simultaneousBullets > 1) {
                activeImpactVFX = AdditiveVFX.spawn(PlatformService.stringToId("impact_red6"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            } else if(((BulletSpawner ) bulletData.owner).targetPlayer){
                activeImpactVFX = AdditiveVFX.spawn(PlatformService.stringToId("impact_red8"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            }
            else {
                activeImpactVFX = AdditiveVFX.spawn(PlatformService.stringToId("impact_red8"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            }
        }
        // Each call of fireBullet advances the angle, speed and x-offset cursors, so the bullets
        // of one burst take consecutive values.
        for (int i = 0; i < simultaneousBullets; i++) {
            fireBullet();
        }

        //check if max no of bullets has been fired
        if (maxBullets != -1 && bulletsFired >= maxBullets) {
            if (removeOnFinish) {
                setRemove(true);
            }
            setActivated(true);
        }

    }

    @Override
    public void handleIntEvent(int eventID) {
        // Any int event ends the shoot-bone copying until the next fire.
        shootAnimActive=false;
    }

    /**
     * Must run after simultaneousBullets and maxBullets are parsed, since the angleOffset fan uses
     * them. The direction taken from positionZ here is only a first value; fireBullet sets its own
     * for each shot.
     */
    public final void loadBulletData() {

        bulletData = new BulletData();

        bulletData.useSecondaryAnimation = Boolean.parseBoolean(getAttribute("isAdditiveAnim"));
        bulletData.scaleX = getScaleX();//bullet scale
        bulletData.scaleY = getScaleY();
        float xDir =  Utility.cosDegrees(positionZ);  //starting direction
        // y is negated because y grows downward (top bounds lie below position.y), so positive
        // angles point up on screen.
        float yDir = -Utility.sinDegrees(positionZ);
        bulletData.velocityX = xDir;
        bulletData.velocityY = yDir;
        bulletData.owner = this;


        bulletSpeedRange = parseValueList("bulletSpeedRange");

        // angleRange is read only from the map entry, with no CSV fallback, unlike
        // bulletSpeedRange.
        if (mapInfo.attributes.containsKey("angleRange")) {
            angleRange = parseValueList("angleRange");
        }

        // Builds a fan centred on 0. totalBullets / 2 is integer division: 3 bullets 10 apart give
        // offset 1, so offsets -10, 0 and 10; 4 bullets give 2 - 0.5 = 1.5, so -15, -5, 5 and 15,
        // all normalized.
        if (mapInfo.attributes.containsKey("angleOffset")) {
            float angleSeparation = Float.parseFloat(mapInfo.attributes.get("angleOffset"));
            int totalBullets = simultaneousBullets > 1 ? simultaneousBullets : (maxBullets == -1 ? 1 : maxBullets);
            float offset = totalBullets / 2;
            if (totalBullets % 2 == 0) {
                offset -= 0.5f;
            }
            offset *= -angleSeparation;
            offset = Utility.normalizeAngle(offset);
            angleOffsets = new MultiValueList();
            for (int i = 0; i < totalBullets; i++) {
                angleOffsets.add(new SingleFloat(Utility.normalizeAngle(i * angleSeparation + offset)));
            }

        }
        String tempVar = mapInfo.attributes.getOrDefault("omnidirectionalShoot", "false");
        // A ring of evenly spaced angles replaces any angleRange read above.
        if (tempVar.equals("true")) {
            omnidirectional = true;
            angleRange = generateRingAngles(simultaneousBullets);
        }


        bulletData.damage = getFloatAttribute("bulletDamage");
        bulletData.lifeTimeSeconds = getFloatAttribute("lifeTime");
        bulletData.isChaser = Boolean.parseBoolean(getAttribute("isChaser"));
        bulletData.hp = getFloatAttribute("bulletHP");
        bulletData.applyGravity = Boolean.parseBoolean(getAttribute("applyGravity"));
        // Maps the boolean onto 1 (destroyable) or 2.
        bulletData.destroyableMode = Boolean.parseBoolean(getAttribute("isBulletDestroyable")) ? 1 : 2;
        bulletData.chasingTimeSeconds = getFloatAttribute("chasingTimer");
        bulletData.destroyOnImpact = Boolean.parseBoolean(getAttribute("killBulletOnPlayerCollision"));

        //setting anim and impact data
        String animationName = getAttribute("animation");// initial and default animation
        animationId = PlatformService.stringToId(animationName);

        String critAnimationName = getAttribute("critDmgOnlyAnimation");
        critAnimId = PlatformService.stringToId(critAnimationName);

        String defaultImpactName = getAttribute("defaultTmpactVFX");
        String impactNames = impactAttributes.attributes.get(animationName);
        // When the animation has an impact entry, one effect is picked at random once here, so
        // every bullet of this spawner uses that same pick.
        if(impactNames!=null){
            String paths[] = impactNames.split("-");
            defaultImpactName = paths[PlatformService.randomInt(paths.length)];
        }
        defaultImpactVFX = VFXData.load(defaultImpactName);
        String critImpactName = getAttribute("critDmgOnlyImpactVFX");
        // When the critical animation has an impact entry, the critical impact picks one effect
        // from that entry instead of its own attribute.
        String critImpactNames = impactAttributes.attributes.get(critAnimationName);
        if (critImpactNames != null) {
            String critPaths[] = critImpactNames.split("-");
            critImpactName = critPaths[PlatformService.randomInt(critPaths.length)];
        }


        String muzzle = impactAttributes.attributes.get(animationName+"Muzzle");
        if(muzzle != null){
            muzzleVFX = VFXData.load(muzzle);
        }
        if(animationName.equals("saw")){
            System.out.println("");
        }

        // Each dash-separated name is loaded from audio/explosion/<name>.ogg and stored by its id
        // for the bullets' impacts.
        String sound = impactAttributes.attributes.get(animationName+"Sound");
        if(sound != null){
            impactSoundIds = new ArrayList<>();
            String[] sounds = sound.split("-");
            for(int i=0; i< sounds.length ; i++) {
                SoundManager.loadSound(PlatformService.stringToId(sounds[i]), "audio/explosion/" +sounds[i]+".ogg");
                impactSoundIds.add(PlatformService.stringToId(sounds[i]));
            }
        }
        critImpactVFX = VFXData.load(critImpactName);


        // Frame range and fire count start at zero for every fresh BulletData.
        bulletData.startFrame = 0;
        bulletData.endFrame = 0;
        bulletData.fireCount = 0;
        bulletData.flipYBasedOnDirection = Boolean.parseBoolean(getAttribute("flipYBasedOnDirection"));

        // Each comma-separated name becomes an id in impactCamShakeIds.
        String fIndices = getAttribute("impactCamShakeAnim");
        if (fIndices != null) {
            String[] temp = fIndices.split(",");
            int[] shakeFrames = new int[temp.length];
            for (int i =0; i<temp.length; i++) {
                shakeFrames[i] = PlatformService.stringToId(temp[i]);
            }
            bulletData.impactCamShakeIds = shakeFrames;
        }
    }

    /**
     * Forward mode cycles 0,1,2,0 for three positions. Reverse mode bounces and repeats each end
     * once: 0,1,2,2,1,0,0,1, because leaving either end resets the index onto that same end.
     */
    public final void advanceOffsetIndex() {
        if (offsetDirection == BulletSpawner.OFFSET_FORWARD) {
            if (offsetIndex == offsetXNoOfBullets) {
                offsetIndex = 0;
            }
        } else {
            if (offsetIndex == -1) {
                offsetStep = 1;
                offsetIndex = 0;
            } else if (offsetIndex == offsetXNoOfBullets) {
                offsetStep = -1;
                offsetIndex = offsetXNoOfBullets - 1;
            }
        }
    }

    /**
     * Zero marks a reference that has not been captured yet, so the camera size and this spawner's
     * offset from centre are recorded once, at the first follow.
     */
    public final void initCameraOffsets() {
        //division done to calculate screen ratio so that point will remain constant relative to screen on changing camera height
        if(cameraHeightRef == 0){
            cameraHeightRef =  CameraController.getViewHeight();
            cameraOffsetY = CameraController.getCenterY() - position.y;

        }
        if(cameraWidthRef== 0){
            cameraWidthRef = CameraController.getWidth();
            cameraOffsetX =CameraController.getCenterX() - position.x;


        }
    }

    /**
     * Points the parent's offsetY toward the expected shot direction, using the preview cursor so
     * the firing cursor in fireBullet is not moved. Player parents are skipped, and
     * omnidirectional spawners use a fixed 270.
     */
    public final void updateAimAngle() {
        if (parent.typeId == Player.ID) {
            return;
        }
        if (omnidirectional) {
            parent.offsetY = 270;
            return;
        }
        // For one bullet per shot the preview follows fireBullet's formula, including adding
        // positionZ for both the range and the offset part.
        if (simultaneousBullets < 2) {
            float angle = 0f;

            if (angleRange != null) {
                angle = angleRange.nextPreviewValue() + (addSelfRotationToAngleRange ? positionZ : 0);
            }
            if (angleOffsets != null) {
                angle = angle + angleOffsets.nextPreviewValue() + (addSelfRotationToAngleRange ? positionZ : 0);
            }
            parent.offsetY = angle;
            return;
        }

        // For bursts the aim uses the middle of angleRange, the centre of the fan.
        float angle = 0f;

        if (angleRange != null) {
            angle = angleRange.getMiddleValue() + (addSelfRotationToAngleRange ? positionZ : 0);
        }
        if (angleOffsets != null) {
            angle = 0 + angle + (addSelfRotationToAngleRange ? positionZ : 0);
        }
        angle = Utility.normalizeAngle(angle);
        parent.offsetY = angle;
    }

    @Override
    public void updatePositionRelativeToParent(float addVelX, float addVelY, float addAngle, float addVelAngle, float addScale) {
        // With no translation or rotation there is nothing to apply; spawners on a parent bone are
        // also left alone, since updateMovement places them from the bone.
        if (addAngle == 0 && addVelY == 0 && addVelX == 0) {
            return;
        }
        if (parentBone == null) {
            savePreviousPosition();

            position.x += addVelX;
            position.y += addVelY;
            // combineX and combineY give the position after rotating and scaling around the
            // parent; only the difference is added, so earlier offsets are kept.
            float tX = Utility.combineX(parent.position.x, parent.position.y, position.x, position.y, addVelAngle, addScale);
            float tY = Utility.combineY(parent.position.x, parent.position.y, position.x, position.y, addVelAngle, addScale);
            float dX = tX - position.x;
            float dY = tY - position.y;

            if (rotateWithParent) {
                positionZ += addAngle;
            }
            position.x += dX;//translate position according to parent position
            position.y += dY;
            // Keeps the map's spatial grid in step with the new position when the map and game
            // object exist.
            if (PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().grid.updateObject(this);
            }
            moveChildrenByDelta();
        }
    }

    /**
     * Reuses the single bulletData for every shot, overwriting each field before the spawn. The
     * animation and hit effect are reset at the top so a critical shot's values never carry into
     * the next bullet.
     */
    public final void fireBullet() {
        float defaultOffsetX = offsetXRange == 0 ? position.x : getOffsetX(position.x);
        bulletData.animationId = animationId;
        bulletData.hitVfx = defaultImpactVFX;
        bulletData.trailEffect = muzzleVFX;
        bulletData.impactSoundIds = impactSoundIds;
        bulletData.x = defaultOffsetX;
        bulletData.y = position.y;
        bulletData.drawOrder = sortKey;
        bulletData.positionSource = forwardParentBone ? parentBone : null;
        bulletData.rotateWithParentBone = rotateWithParentBone;


        // The angle steps override one another: positionZ by default, then angleRange replaces it,
        // targetPlayer replaces that, offsets are added on top, and a found nearest enemy replaces
        // all of them.
        float newCustomAngle = positionZ;
        if (angleRange != null) {
            newCustomAngle = angleRange.nextValue() + (addSelfRotationToAngleRange ? positionZ : 0);
        }
        if (targetPlayer) {
            newCustomAngle = EnemyUtils.angleToTarget(defaultOffsetX, position.y, ViewGameplay.playerQuery.getPlayer());
        }
        if (angleOffsets != null) {
            newCustomAngle = newCustomAngle + angleOffsets.nextValue() + (addSelfRotationToAngleRange ? positionZ : 0);
        }
        // The search within 2500 runs for every bullet, though its result is used only when
        // targetNearestEnemy is set.
        Entity closestEnemy = PolygonMap.getInstance().findClosestGameObject(position, 2500, null);
        if (targetNearestEnemy) {
            if(closestEnemy!=null){
                newCustomAngle = (float) Utility.angleBetween(position, closestEnemy.position);
            }
        }

        float xDir =  Utility.cosDegrees(newCustomAngle);
        float yDir = -Utility.sinDegrees(newCustomAngle);
        bulletData.velocityX = xDir;
        bulletData.velocityY = yDir;
        // Sprite rotation is the travel angle minus 180.
        bulletData.rotation = newCustomAngle - 180;

        bulletData.speed = bulletSpeedRange.nextValue();

        // E.g. critProbability 0.25 makes about one bullet in four use the critical animation and
        // impact.
        float critDmgRandomValue = PlatformService.randomFloat(0, 1);
        bulletData.isCritical = critDmgRandomValue < critProbability;
        if (bulletData.isCritical) {
            bulletData.animationId = critAnimId;
            bulletData.hitVfx = critImpactVFX;
        }
        bulletData.animationName = bulletTag;
        bulletData.trailBones = bulletBones;
        bulletData.groupIndex = bulletGroupIndex;
        bulletData.trailLength = bulletTrailLength;
        bulletData.isReflected=false;
        bulletData.isPlayerBullet = playerBullets;
        //spawn bullet



        CustomBullet bullet = CustomBullet.spawn(bulletData);

        // Player bullets get their damage from bulletData directly, multiplied by ten while the
        // debug damage boost is on.
        if(playerBullets && bullet != null){
            bullet.setupAsPlayerBullet();
            bullet.damage = bulletData.damage;
            if(Debug.boostDamage){
                bullet.damage *= 10;
            }
        }

        // The spawn can return null; such a shot is not recorded, but it still counts toward
        // maxBullets below.
        if (bullet != null) {
            if (spawnedBullets != null) {
                spawnedBullets.add(bullet);
            }
        }
        if(maxBullets!=-1){
            bulletsFired++;
        }

    }

    @Override
    public void loadTutorialEntities() {
        // Reads "delay-name" for a chained spawner. The name gets this spawner's namespace
        // appended and is looked up first among entities, then among spawners; "null" as the name
        // disables chaining.
        super.loadTutorialEntities();
        String tempVar = getAttribute("bulletSpawnerToActivate");
        String[] temp = Utility.splitByRegex(tempVar, "-");

        if (!temp[1].equals("null")) {
            spawnedBullets = new ArrayList<>();
            float t = Float.parseFloat(temp[0]);
            chainTimer = new Timer(t);
            chainedSpawner = (BulletSpawner) PolygonMap.entitiesByName.get(temp[1] + namespace);
            if (chainedSpawner == null) {
                chainedSpawner = PolygonMap.bulletSpawnersByName.get(temp[1] + namespace);
            }

        }
        // changeSpeed is a comma list of "delay|factor" or "delay-factor" pairs whose delays add
        // up: "0.5|2,1|0.5" gives switch times 0.5 and 1.5. A pair with factor "null" is skipped,
        // and its delay is not added.
        tempVar = getAttribute("changeSpeed");
        if (tempVar != null) {
            speedMap = new DictionaryKeyValue<>();
            speedTimes = new TreeSet<>();
            spawnedBullets = new ArrayList<>();
            temp = Utility.splitByRegex(tempVar, ",");
            float nextTime = 0;
            for (int i = 0; i < temp.length; i++) {
                String[] parts = Utility.splitByRegex(temp[i], "\\|");
                if (parts.length == 1) {
                    parts = Utility.splitByRegex(temp[i], "-");
                }
                if (!parts[1].equals("null")) {
                    nextTime += Float.parseFloat(parts[0]);
                    float speed = Float.parseFloat(parts[1]);
                    speedTimes.add(nextTime);
                    speedMap.put(nextTime, speed);

                }

            }
            // The first switch time becomes the timer's duration and leaves the set; fire starts
            // the timer.
            if (speedTimes.size() > 0) {
                speedChangeTimer = new Timer(speedTimes.first());
                speedTimes.remove(speedTimes.first());
            }
        }
        // Same format and cumulative times as changeSpeed, with angular velocities as values.
        tempVar = getAttribute("changeAngularSpeed");
        if (tempVar != null) {
            angularSpeedMap = new DictionaryKeyValue<>();
            angularTimes = new TreeSet<>();
            temp = Utility.splitByRegex(tempVar, ",");
            float nextTime = 0;
            for (int i = 0; i < temp.length; i++) {
                String[] parts = Utility.splitByRegex(temp[i], "\\|");
                if (parts.length == 1) {
                    parts = Utility.splitByRegex(temp[i], "-");
                }
                if (!parts[1].equals("null")) {
                    nextTime += Float.parseFloat(parts[0]);
                    float speed = Float.parseFloat(parts[1]);
                    angularTimes.add(nextTime);
                    angularSpeedMap.put(nextTime, speed);

                }

            }
            if (angularTimes.size() > 0) {
                angularChangeTimer = new Timer(angularTimes.first());
                angularTimes.remove(angularTimes.first());
            }
        }

        boolean shouldSpawnLaser = Boolean.parseBoolean(getAttribute("spawnLaser"));
        String anticipationAnim = getAttribute("laserAnticipation");
        if (shouldSpawnLaser) {
            // The beam is reflectable when the spawner belongs to the player or fires player
            // bullets; it is added to the map and its length is read from laserLenght as an
            // integer.
            boolean isReflectable = parent.typeId == Player.ID || playerBullets;
            laser = new LaserBeam(77, mapInfo, damage, isReflectable, PlatformService.idToString(animationId), anticipationAnim, defaultImpactVFX);
            laser.startPoint = new Point(position.x, position.y);
            laser.endPoint = new Point(position.x, position.y);
            PolygonMap.getInstance().addEntity(laser);
            laser.setReversed(true);
            laserLength = Integer.parseInt(getAttribute("laserLenght"));
        }

        boolean shouldSpawnTargetedThunder = Boolean.parseBoolean(getAttribute("spawnTargetedThunder"));
        // These values are parsed even when thunder or tether is off, so Integer.parseInt throws
        // unless the attributes hold integers in the map or the CSV.
        int radiusValue = Integer.parseInt(getAttribute("targetedThunderRadius"));
        int thunderDamage = Integer.parseInt(getAttribute("targetedThunderDamage"));
        String tThunderAnim = getAttribute("targetedThunderAnim");
        String tThunderImpact = getAttribute("targetedThunderImpact");
        float cooldown = getFloatAttribute("targetedThunderCooldown");
        if (shouldSpawnTargetedThunder) {
            targetedThunder = new TargetedThunder(radiusValue, thunderDamage, TargetedThunder.types.valueOf(getAttribute("targetedThunderType")), tThunderAnim, tThunderImpact, cooldown);
        }

        boolean shouldSpawnTether = Boolean.parseBoolean(getAttribute("spawnTetherPowerUp"));
        int tetherTargetRadius = Integer.parseInt(getAttribute("tetherTargetRadius"));
        int tetherDamage = Integer.parseInt(getAttribute("tetherDamagePerSecond"));
        String chargeAnim = getAttribute("tetherAnim");
        String tetherAnim = getAttribute("tetherBulletAnim");
        cooldown = getFloatAttribute("tetherCooldown");
        float attackDuration = getFloatAttribute("tetherAttackDuration");
        if (shouldSpawnTether) {
            tetherPowerUp = new TetherPowerUp(this,tetherTargetRadius, tetherDamage, chargeAnim, tetherAnim, TetherPowerUp.types.valueOf(getAttribute("tetherPowerUpType")), cooldown, attackDuration);
            PolygonMap.getInstance().addEntity(tetherPowerUp);
        }

        // Spreads any configured dps over the current spawn interval now that the laser and
        // chained spawner exist.
        applyDps(false, spawnTimer.getDurationSeconds());
    }

    /**
     * The beam extends laserLength along positionZ, or up to the camera's top edge for a parent of
     * type 100. Its hitbox is a quad offset by a quarter of the scaled height on each side of
     * the line.
     */
    public final void updateLaser() {
        // The hitbox quad is built from vertices relative to the spawner, which poly.offset moves
        // to world position. E.g. animation height 80 at scale 1 gives a quarter of 20; at
        // beamAngle 0 the quad runs from (0,±20) to (width,±20).
        if (laser == null) {
            return;
        }
        // While the laser booster is active this beam is disabled and neither its points nor its
        // hitbox are updated.
        if (LaserBooster.laserActive) {
            laser.beamDisabled = true;
            return;
        } else {
            laser.beamDisabled = false;
        }
        float newLaserLength = laserLength;
        float endX = Utility.rotatedX(position.x, position.y, position.x + newLaserLength, position.y, positionZ);
        float endY = Utility.rotatedY(position.x, position.y, position.x + newLaserLength, position.y, positionZ);
        if (parent.typeId == Player.ID) {
            endY = CameraController.getTopEdge();
        }

        laser.startPoint.x = position.x;
        laser.startPoint.y = position.y + 10;
        laser.endPoint.x = endX;
        laser.endPoint.y = endY;
        int beamLength = (int) (laser.animation.getAnimationHeight() * mapInfo.scale[1]);
        beamLength = beamLength / 4;

        float beamAngle = Utility.atanDegrees((position.y - endY) / (position.x - endX));

        // sin and cos of the beam angle give a vector at right angles to the beam, so the quad
        // keeps its width at any angle.
        float offsetX = Utility.sinDegrees(beamAngle) * beamLength;
        float offsetY = Utility.cosDegrees(beamAngle) * beamLength;

        float width = endX - position.x;
        float height = endY - position.y;

        CollisionPoly poly = laser.collision.poly;
        poly.vertices[0].x = 0 - offsetX;
        poly.vertices[0].y = 0 + offsetY;

        poly.vertices[1].x = 0 + offsetX;
        poly.vertices[1].y = 0 - offsetY;

        poly.vertices[2].x = width + offsetX;
        poly.vertices[2].y = height - offsetY;

        poly.vertices[3].x = width - offsetX;
        poly.vertices[3].y = height + offsetY;


        poly.offset[0] = position.x;
        poly.offset[1] = position.y;

        // Called every update so the laser picks up the new points and polygon.
        laser.onCreated();

    }

    /**
     * Order matters here: the timers and the simultaneous, max and offset counts are set before
     * loadBulletData reads them, and width and height come from the bounds that initBounds set.
     */
    public final void initAttributes(DictionaryKeyValue<String, String> attributesMap) {
        String temp;
        followCamera = Boolean.parseBoolean(attributesMap.getOrDefault("followCamera", "false"));
        if (followCamera) {
            CameraController.addListener((CameraEventListerner) this);
        }

        spawnTimer = new Timer(getFloatAttribute("spawnInterval"));
        activationDelayTimer = new Timer(getFloatAttribute("activationDelayTimer"));
        activationTimer = new Timer(getFloatAttribute("activationTimer"));

        // The "speed" attribute lives in startX and scales path movement in applyVelocity.
        startX = Float.parseFloat(attributesMap.getOrDefault("speed", "2"));
        maxBullets = Integer.parseInt(getAttribute("maxNoOfBullets"));
        removeOnFinish = Boolean.parseBoolean(getAttribute("removeOnFinish"));
        rotateWithParent = !Boolean.parseBoolean(getAttribute("dontRotateWithParent"));
        targetPlayer = Boolean.parseBoolean(getAttribute("targetPlayer"));
        targetNearestEnemy = Boolean.parseBoolean(getAttribute("targetNearestEnemy"));
        rotateWithParentBone = !Boolean.parseBoolean(getAttribute("dontRotateWithParentBone"));
        forwardParentBone = Boolean.parseBoolean(getAttribute("forwardParentBoneToBullet"));
        addSelfRotationToAngleRange = Boolean.parseBoolean(getAttribute("addSelfRotationToAngleRange"));
        destroyBulletsOnDie = Boolean.parseBoolean(getAttribute("destroyBulletsOnDie"));
        useWorldRotation = Boolean.parseBoolean(getAttribute("useWorldRotation"));
        rotationBoneOffset = Integer.parseInt(getAttribute("rotationBoneOffset"));
        simultaneousBullets = Integer.parseInt(getAttribute("simultaneousBullets"));

        critProbability = getFloatAttribute("critDmgOnlyProbability");
        playerBullets = Boolean.parseBoolean(getAttribute("playerBullets"));
        offsetXNoOfBullets = Integer.parseInt(getAttribute("offsetXNoOfBullets"));
        offsetXGap = getFloatAttribute("offsetXGap");
        String trailEffect = getAttribute("trailEffect");
        setTrailEffect(trailEffect);


        spawnChainLightning = Boolean.parseBoolean(getAttribute("spawnChainlightning"));
        lightningAnim = getAttribute("lightningAnim");
        lightningImpact = getAttribute("lightningImpact");
        lightningBoltTime = Float.parseFloat(getAttribute("lightningBoltTime"));
        nextBoltTime = Float.parseFloat(getAttribute("nextBoltTime"));
        maxBounces = Integer.parseInt(getAttribute("maxBounces"));

        if (spawnChainLightning) {
            chainLightning = new ChainLightiningManager(lightningAnim,lightningImpact, lightningBoltTime, nextBoltTime, maxBounces);

        }

        // Any value other than "reverse" selects forward wrapping.
        temp = getAttribute("offsetXDirectionChange");
        if (temp.equals("reverse")) {
            offsetDirection = OFFSET_REVERSE;
            offsetStep = 1;
        } else {
            offsetDirection = OFFSET_FORWARD;
            offsetStep = 1;
        }

        // E.g. 5 positions 20 apart give a range of 80, spanning x - 40 to x + 40.
        if (offsetXNoOfBullets > 0) {
            offsetXRange = (offsetXNoOfBullets - 1) * offsetXGap;
            offsetIndex = 0;
        }

        bulletsFired = 0;
        soundId = -1;
        String sound = getAttribute("soundPath");
        if(sound != null){
            int id = PlatformService.stringToId(sound);
            SoundManager.loadSound(id,sound);
            soundId = id;
        }

        width = (int)(boundRight - boundLeft);
        height = (int)(boundBottom-boundTop);
        loadBulletData();
        // Player spawners start spawning with no activation delay.
        if (playerBullets) {
            activationDelayTimer.setDurationSeconds(0);
        }
        // Only enemy spawners activate themselves here. equalsIgnoreCase is called on the result,
        // so "activate" must have a value in the map or the CSV.
        if (getAttribute("activate").equalsIgnoreCase("true") && !playerBullets) {
            activate();
        }
        activeBullets = new ArrayList<>();
        angularVelocity = Float.parseFloat(getAttribute("angularVelocity"));
        temp = mapInfo.attributes.get("namespace");
        if (temp != null) {
            namespace = temp;
        }
        shootAnimToSet = PlatformService.stringToId(getAttribute("shootAnimToSet"));
    }

    /**
     * Bullets are destroyed before the base reset only when destroyBulletsOnDie is set.
     */
    @Override
    public void reset() {
        if (destroyBulletsOnDie) {
            destroyAllBullets();
        }
        super.reset();
    }

    /**
     * Both branches stop spawning and the delay; true also starts activationTimer so
     * updateMovement can begin a new run later, while false leaves the spawner idle.
     */
    public void setActivated(boolean status) {
        if (status) {
            activationTimer.start();
        } else {
            activationTimer.stop();
        }
        activationDelayTimer.stop();
        spawnTimer.stop();
    }

    /**
     * Calls the base removal directly, so the bullet-deferral check in this class's setRemove is
     * skipped.
     */
    public void finish(boolean withDelay) {
        super.setRemove(withDelay);
    }

    @Override
    public void deallocate() {

    }

    /**
     * Searches the resolved bone and then its ancestors, case-insensitively, for a name containing
     * "shootanimbone"; the first match becomes the bone that follows the shoot animation. Spine's
     * Bone.toString gives the bone name.
     */
    @Override
    public void onParentBoneResolved() {
        super.onParentBoneResolved();
        boolean boneFound = false;
        if(parentBone.toString().toLowerCase().contains("shootanimbone")){
            shootAnimBoneTracker = parentBone;
        }else {
            Bone tempBone = parentBone;
            while (tempBone.getParent() != null &&!(boneFound)) {
                Bone parent = tempBone.getParent();
                if(parent.toString().toLowerCase().contains("shootanimbone")){
                    boneFound = true;
                    shootAnimBoneTracker = parent;
                }else {
                    tempBone = parent;
                }
            }
        }
        Debug.log("Done..");
    }

    /**
     * Returns the x for the next shot and moves the cursor. E.g. range 80, 5 positions, index 2: x
     * - 40 + 2 * 20 = x. A zero range (one or no position) returns early, so the division by
     * offsetXNoOfBullets - 1 never sees zero.
     */
    public final float getOffsetX(float xPosition) {
        if (offsetXRange == 0) {
            return xPosition;
        }
        int i = offsetIndex;
        float xOffset = xPosition - offsetXRange / 2 + i * (offsetXRange / (offsetXNoOfBullets - 1));
        offsetIndex += offsetStep * 1;
        advanceOffsetIndex();
        return xOffset;
    }

    /**
     * Map entry first, then the CSV default; null when neither has the key.
     */
    public final String getAttribute(String key) {
        return mapInfo.attributes.getOrDefault(key, attributes.attributes.get(key));
    }

    /**
     * bounds holds offsets from position in the order left, top, right, bottom; mirrored spawners
     * swap the left and right entries.
     */
    public final void initBounds(EntityMapInfo mapInfo) {
        if (mapInfo.scale[0] < 0 || mapInfo.scale[1] < 0) {
            directionSign = -1;
        }
        if (directionSign == -1) {
            boundLeft = position.x + mapInfo.bounds[2];
            boundRight = position.x + mapInfo.bounds[0];
        } else {
            boundLeft = position.x + mapInfo.bounds[0];
            boundRight = position.x + mapInfo.bounds[2];
        }
        boundBottom = position.y + mapInfo.bounds[3];
        boundTop = position.y + mapInfo.bounds[1];
    }

    public final float getFloatAttribute(String key) {
        return Float.parseFloat(mapInfo.attributes.getOrDefault(key, attributes.attributes.get(key)));
    }

    /**
     * "scale" gives the live x scale instead of a stored string, so multiplier edits build on the
     * current value.
     */
    public final float getScaledFloatAttribute(String key) {
        switch (key) {
            case "scale":
                return getScaleX();
        }
        return Float.parseFloat(mapInfo.attributes.getOrDefault(key, attributes.attributes.get(key)));
    }

    public final String getRawAttribute(String key) {
        return mapInfo.attributes.getOrDefault(key, attributes.attributes.get(key));
    }

    public final void setTrailEffect(String trails) {
    }

    /**
     * Comma-separated entries: "10-20" becomes an integer range, "1.5F-2F" a float range (an f in
     * either end is enough), and anything without a dash a fixed value. Returns null when neither
     * the map nor the CSV has the key.
     */
    public final MultiValueList parseValueList(String key) {
        MultiValueList results = new MultiValueList();
        String str = mapInfo.attributes.getOrDefault(key, attributes.attributes.get(key));
        if (str == null) {
            return null;
        }

        String[] values = str.split(",");
        for (int i = 0; i < values.length; i++) {
            String val = values[i];
            if (val.contains("-")) {
                String[] nums = val.split("-");
                if (nums[0].toLowerCase().contains("F".toLowerCase()) || nums[1].toLowerCase().contains("F".toLowerCase())) {
                    results.add(new RangeFloat(nums[0], nums[1]));
                } else {
                    results.add(new RangeInt(nums[0], nums[1]));
                }
            } else {
                results.add(new SingleFloat(val));
            }
        }
        return results;
    }

    /*
        Camera inherited methods
     */

    @Override
    public void updateFollowCamera() {
        // Same scaling as in updateMovement, applied by the camera while it is not tracking. The
        // bounds are also reset to a 100-by-100 box around the new position.
        if (followCamera && !CameraController.isTracking()) {

            float screenWidthRatio = CameraController.getWidth() / cameraWidthRef;
            float cameraXTransformed = cameraOffsetX * screenWidthRatio;// change X offset length relative to screenWidth
            if (position == null) {
                position = new Point();
            }
            position.x = CameraController.getCenterX() - cameraXTransformed;// apply X offset length to center


            float screenHeightRatio = CameraController.getViewHeight() / cameraHeightRef;
            float cameraYTransformed = cameraOffsetY * screenHeightRatio;// change Y offset length relative to screenHeight
            position.y = CameraController.getCenterY() - cameraYTransformed;//apply y to cameraCenter

            boundTop = position.y - 50;
            boundBottom = position.y + 50;
            boundRight = position.x + 50;
            boundLeft = position.x - 50;
        }
    }

    /*
        Memory cleanup
     */
    @Override
    public void disposeFields() {
        // The flag blocks nested calls while super.disposeFields runs, and is cleared at the end.
        if (disposed) {
            return;
        }
        disposed = true;

        if (spawnTimer != null) {
            spawnTimer.dispose();
        }
        spawnTimer = null;

        if (attachedEntity != null)
            attachedEntity.disposeFields();
        attachedEntity = null;


        if (bounds != null)
            bounds.dispose();
        bounds = null;

        super.disposeFields();
        disposed = false;
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 sender,String destination, float args) {
        // angularVelocity and activate are checked separately from the chain below, so one event
        // can match more than one of these tests.
        if (destination.equals("angularVelocity")) {
            angularVelocity = args;
        }
        if (destination.equalsIgnoreCase("activate")) {
            // Exactly 1 activates with the usual delay; any other value stops the spawner.
            if (args == 1f) {
                activate();
            } else {
                setActivated(false);
            }
        }
        if (destination.equalsIgnoreCase("activationTimer")) {
            // A value of 1 leaves the timer alone; otherwise the new duration is set and the timer
            // is restarted if it was running before.
            if (args != 1f) {
                if (activationTimer != null) {
                    boolean wasRunning = activationTimer.isRunning();
                    activationTimer.setDurationSeconds(args);
                    if (wasRunning) {
                        activationTimer.start();
                    }
                }

            }
        }
        if (destination.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDurationSeconds(args);
        } else if (destination.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = (args == 1) ? true : false;
        } else if (destination.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    @Override
    public void onSwitchMessageString(Switch_v2 sender, String destination, String args) {
        if (destination.equalsIgnoreCase("followCamera")) {
            followCamera = (args.equals("true")) ? true : false;
        }
    }

    /**
     * The laser and lightning are always cleared. Removal is deferred only when recorded bullets
     * exist and a chain or speed schedule still needs them; spawning is then stopped, and
     * updateMovement calls finish once the schedules are done.
     */
    @Override
    public void setRemove(boolean deallocateMemory) {
        if (laser != null) {
            laser.setRemove(deallocateMemory);
        }
        if (chainLightning != null) {
            chainLightning.clear();
        }
        if (spawnedBullets == null || spawnedBullets.size() == 0 || (speedChangeTimer == null && chainTimer == null)) {
            super.setRemove(deallocateMemory);
        } else {
            Debug.log("Delayed removal...");
            spawnTimer.stop();
            activationDelayTimer.stop();
            activationTimer.stop();
            removeAfterDelayedBullets = true;
        }
    }

    @Override
    public void onSpriteVFX(SpriteVFX vfx, int animationId) {
        clearImpactVFX(vfx);
    }

    @Override
    public void onVFX(VFX vfx, int animId) {
        clearImpactVFX(vfx);
    }

    @Override
    public void onVFXEvent(VFX vfx, int animId, float scale, String rotationName) {
        clearImpactVFX(vfx);
    }

    public void loadAttributeList(ArrayList<DictionaryKeyValue<String, String>> attrs) {
        for (int i = 0; i < attrs.size(); i++) {
            DictionaryKeyValue<String, String> values = attrs.get(i);
            Object keys[] = values.getAllKeys();
            for(int j=0;j<keys.length;j++) {
                String key = (String)keys[j];
                setAttribute(key, values.get(key));
            }
        }
        Debug.log("Done..");
    }

    @Override
    public void onAdditiveVFX(AdditiveVFX vfx, int animId) {
        clearImpactVFX(vfx);
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX vfx, int animId, float scale, String rotationName) {
        clearImpactVFX(vfx);
    }

    @Override
    public void onFireVFX(FireVFX vfx, int animId) {
        clearImpactVFX(vfx);
    }

    @Override
    public void onFireVFXEvent(FireVFX vfx, int animId, float scale, String rotationName) {
        clearImpactVFX(vfx);
    }

    /**
     * Matches by entity id, so only the callback for the tracked muzzle effect frees the slot for
     * the next one.
     */
    public final void clearImpactVFX(Entity vfx){
        if(activeImpactVFX != null && vfx.entityId == activeImpactVFX.entityId){
            activeImpactVFX = null;
        }
    }

    /*
        Lvl config updates
     */

    public void setDps(float dps) {
        this.dps = dps;
    }

    /**
     * Damage per bullet is dps * interval / bullets: 30 dps, 0.5 s and 3 bullets give 5 each. hp
     * is set equal, and the map attribute is updated so later reads see it. The chained spawner
     * gets 5 / 0.5 = 10 dps, and with true as the first argument a zero interval or bullet count
     * is treated as 1.
     */
    public final void applyDps(boolean doNotPropagateToLaserAndTether, float interval) {
        int bullets = simultaneousBullets;
        if (doNotPropagateToLaserAndTether) {
            if (interval == 0) {
                interval = 1;
            }
            if (bullets == 0) {
                bullets = 1;
            }
        }
        if (interval != 0 && bullets != 0 && dps > 0) {

            float damage = dps * interval / (bullets);
            bulletData.damage = damage;
            bulletData.hp = bulletData.damage;
            mapInfo.attributes.put("bulletDamage", "" + bulletData.damage);

            if (chainedSpawner != null) {
                chainedSpawner.setDps(damage * (1 / interval));
                chainedSpawner.applyDps(true, interval);
            }
            return;
        }
        // Reached only when dps could not be spread over bullets: the laser then gets a sixtieth
        // of dps, e.g. 30 gives 0.5.
        if (laser != null) {
            laser.damage = dps / 60;
            return;
        }
        if (dps == 0 && !namespace.equals("")) {
            Debug.log("no DPS assigned!!");
        }
        Debug.log("");
        return;
    }

    /**
     * Applies each key through setAttribute, so multipliers and warnings work the same as in
     * loadAttributeList.
     */
    public void loadAttributesMap(DictionaryKeyValue<String, String> attrs) {
        Object keys[] = attrs.getAllKeys();
        for(int i=0;i<keys.length;i++) {
            String key = (String)keys[i];
            setAttribute(key, attrs.get(key));
        }
    }


    /*
        Value adjustments for custom lvls
     */

    public void setAttribute(String key, String value) {
        // An unknown key only raises an on-screen warning; processing continues.
        if (!attributes.attributes.containsKey(key)) {
            DebugScreenDisplay.addMessage("Trying to modify attribute which does not exist " + key + " For entity " + name, 5000);
        }

        float percent = 0;
        // A "*" value is a relative change: "*0.2" on an integer 10 gives 10 + (int)(10 * 0.2) =
        // 12. A non-integer falls back to float scaling, and the bare multiplier stays in percent
        // for laser, tether and thunder damage.
        if (value.contains("*")) {
            value = value.replace("*", "");
            percent = Float.parseFloat(value);

            int valueInt = 0;
            float valueFloat = 0;
            try {
                valueInt = Integer.parseInt(getRawAttribute(key));
                value = "" + scaleAttributeValue(key, valueInt + (int) (valueInt * Float.parseFloat(value)));
            } catch (Exception e) {
                try {
                    valueFloat = getScaledFloatAttribute(key);
                    value = "" + scaleAttributeValue(key, valueFloat + valueFloat * Float.parseFloat(value));
                } catch (Exception ex) {
                    DebugScreenDisplay.addMessage("Trying to multiply non numeric value " + value + " for attribute " + key + " For entity " + name, 5000);

                }
            }
        }

        // Only these three keys change state; the computed value for any other key is not stored
        // here.
        switch (key) {
            case "spawnInterval":
                spawnTimer.setDurationSeconds(Float.parseFloat(value));
                break;
            case "bulletDamage":
                bulletData.damage = Float.parseFloat(value);
                if (laser != null) {
                    laser.damage += laser.damage * percent;
                }
                if (tetherPowerUp != null) {
                    tetherPowerUp.damage += tetherPowerUp.damage * percent;
                }
                if (targetedThunder != null) {
                    targetedThunder.damage += targetedThunder.damage * percent;
                }
                break;
            case "bulletHitBoxReduction":
                hitBoxReduction = Float.parseFloat(value);
                break;
            default:
                break;
        }
    }

    public final String scaleAttributeValue(String key, float value) {

        switch (key) {
            case "spawnInterval": {
                // The interval stays between the smaller of the current interval and 0.1 s and the
                // current interval, so a multiplier can only shorten it.
                return "" + Utility.clamp(Math.min(spawnTimer.getDurationSeconds(), 1 / 10f), spawnTimer.getDurationSeconds(), value);
            }

            case "scale": {
                // Scale never falls below 0.1.
                return "" + Math.max(0.1f, value);
            }

        }

        return "" + value;
    }

    @Override
    public boolean isOnScreen(Rect camera) {
        disposing = true;
        return super.isOnScreen(camera);
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updatePhysics() {

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }


    @Override
    public void handleAnimationEventData(int eventType, float value, String string) {

    }

    @Override
    public void resetToDefaults() {

    }

    /**
     * Fires one burst at once, outside the spawn timer; a chaining spawner calls this after moving
     * it onto a bullet.
     */
    public void onTrigger(String triggerName){
        fire();
    }

    /**
     * Each call can return a new value, since ranges roll again every time.
     */
    interface MultiValueElement {
        float getValue();
    }

    /**
     * Integer step: 8 bullets give 45, 90, ..., 360; 7 give 51 to 357. A count of 0 throws on the
     * integer division.
     */
    public final MultiValueList generateRingAngles(int count){
        MultiValueList multiValueList = new MultiValueList();

        int currentAngle = 360/count;
        for(int i=0; i<count; i++){
            multiValueList.add(new SingleFloat(currentAngle));
            currentAngle += (360/count);
        }
        return multiValueList;
    }

    /**
     * Most keys read their argument from value[1], while followCamera reads value[0].
     */
    @Override
    public void onCinematic(String key, String[] value, Cinematic parent){
        super.onCinematic(key, value, parent);
        if (key.equalsIgnoreCase("activate")) {
            activate();
        } else if (key.equalsIgnoreCase("deactivate")) {
            setActivated(false);
        }else if (key.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDurationSeconds(Float.parseFloat(value[1]));
        }else if (key.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = Boolean.parseBoolean(value[1]);
        }else if (key.equalsIgnoreCase("followCamera")) {
            followCamera = (value[0].equals("true")) ? true : false;
        }else if (key.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    /**
     * Debug aid: a 100-unit magenta line from the spawner along positionZ.
     */
    public final void drawAimLine(PolygonSpriteBatch g, Point cameraPoint) {
        float range = 100;
        float x1 = position.x;
        float y1 = position.y;
        float x2 = x1 + range;
        float y2 = y1;

        float rotatedX = Utility.rotatedX(x1, y1, x2, y2, positionZ);
        float rotatedY = Utility.rotatedY(x1, y1, x2, y2, positionZ);

        Bitmap.drawLineAt(g, x1, y1, rotatedX, rotatedY, 2, 255, 0, 255, 255, cameraPoint);
    }

    /**
     * Sets renderedThisFrame, which the activation delay needs before spawning can begin.
     */
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        renderedThisFrame = true;
        if(spawnChainLightning) {
            chainLightning.render(g,cameraPoint);
        }
        if (Debug.drawDebug) {
            renderDebugShape(g, cameraPoint);
            Bitmap.fillRect(g, position.x - cameraPoint.x - 25, position.y - cameraPoint.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.fillRect(g, position.x - cameraPoint.x - 3, position.y - cameraPoint.y - 3, 6, 6, 255, 0, 255, 255);

            if (path != null) {
                path.render(g, cameraPoint);
            }
            drawAimLine(g, cameraPoint);
            if (!namespace.equals("")) {
                Bitmap.drawTextAtOffset(g,"" + namespace,position.x,position.y,cameraPoint);
            }

        }
        if(targetedThunder!=null){
            targetedThunder.renderSelf(g,cameraPoint);
        }


    }

    class SingleFloat implements MultiValueElement {
        public float value;

        public SingleFloat(float value) {
            this.value = value;
        }

        @Override
        public float getValue() {
            return value;
        }

        public SingleFloat(String valueStr) {
            value = Float.parseFloat(valueStr);
        }
    }

    class RangeInt implements MultiValueElement {
        public int min, max;

        public RangeInt(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public float getValue() {
            // Passes max + 1 as the upper bound, so the configured max can be drawn if that bound
            // is exclusive.
            return PlatformService.randomIntRange(min, max + 1);
        }
    }

    class RangeFloat implements MultiValueElement {
        public float min, max;

        public RangeFloat(String min, String max) {
            this.min = Float.parseFloat(min);
            this.max = Float.parseFloat(max);
        }

        @Override
        public float getValue() {
            // The upper bound passed is max + 0.1, slightly wider than configured.
            return PlatformService.randomFloat(min, max + 0.1f);
        }
    }

    /**
     * Holds two independent cursors: sequentialIndex for real shots and rotationIndex for aim
     * previews, so previews never shift the firing order.
     */
    class MultiValueList {
        public ArrayList<MultiValueElement> elements;
        public int sequentialIndex;
        public int rotationIndex;

        public MultiValueList() {
        }

        /**
         * For an even count it averages the two centre values, first moving a value over 270 down
         * by 360 so a spread across 0 works: 350 and 10 become -10 and 10, giving 0. For an odd
         * count it returns the centre element.
         */
        public float getMiddleValue() {
            if (elements.size() % 2 == 0) {
                int first = elements.size() / 2 - 1;
                int last = (elements.size() / 2 - 1) + 1;
                float firstVal = elements.get(first).getValue();

                if (firstVal > 270) {
                    firstVal -= 360;
                }
                float lastVal = elements.get(last).getValue();
                float angle = (firstVal + lastVal) / 2;
                return Utility.normalizeAngle(angle);
            } else {
                int index = elements.size() / 2;
                return elements.get(index).getValue();
            }
        }

        /**
         * Returns the current element's value and then wraps the cursor to 0 after the last
         * element.
         */
        public float nextValue() {
            MultiValueElement element = elements.get(sequentialIndex);
            sequentialIndex++;
            if (sequentialIndex >= elements.size()) {
                sequentialIndex = 0;
            }
            return element.getValue();
        }

        public float nextPreviewValue() {
            MultiValueElement element = elements.get(rotationIndex);
            rotationIndex++;
            if (rotationIndex >= elements.size()) {
                rotationIndex = 0;
            }
            return element.getValue();
        }

        public void add(MultiValueElement element) {
            // The list is created lazily, so a MultiValueList that has never had add called has
            // null elements.
            if (elements == null) {
                elements = new ArrayList<>();
            }
            elements.add(element);
        }
    }
}
