/*
 * Runs a pooled bullet drawn with a Spine skeleton, for both enemies and the player. spawn takes
 * an instance from customBulletPool and init configures it from a BulletData. The manager lists
 * then drive updateMovement, updateLogic and the render methods each frame. Movement takes one of
 * four modes: a drift after a destroy request, straight flight after a reflection, homing, or
 * bone-following or forward flight. Bullets that do not skip the template cache share one skeleton
 * pose per animation id through CustomBulletManager. The first such bullet captures that pose at
 * the origin, and renderOverlay then draws the cached meshes moved to each bullet's position,
 * angle and scale. Trails come from BulletTrailPool, and their settings are read from
 * "trailEffect" animation events.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CustomBullet extends Bullet {
    /**
     * Shared by every instance and filled once by loadConfig. initTargeting reads its angular
     * velocities as turn rates.
     */
    public static ConfigrationAttributes attributes;
    /**
     * Must be assigned before spawn is called, because spawn dereferences it; clearPool and
     * resetStatics set it back to null.
     */
    public static ObjectPool customBulletPool;
    /**
     * Shared scratch buffer for renderOverlay, which copies each slot's cached vertex array into
     * it. A cached slot array longer than 100 floats would overflow the copy.
     */
    public static float[] scratchVertices = new float[100];
    /**
     * Used as a set: only the presence of a key matters, and the value 1 is a marker.
     * initSpineIdSet must run before init, which looks up the current animation id here to choose
     * the collision type.
     */
    public static DictionaryKeyValue<Integer, Integer> spineBulletIds;
    /**
     * These ids, with enemyBullet69, make init set skipsTemplateCache so those bullets animate
     * their own skeleton.
     */
    public static final int sawLeftId = PlatformService.getStringId("saw_left");
    public static final int sawRightId = PlatformService.getStringId("saw_right");
    public static final int enemyBullet11Id = PlatformService.getStringId("enemyBullet11");
    /**
     * Steering target for chasers. initTargeting sets it to the player and setupAsPlayerBullet to
     * InvalidEntity; updateLogic may replace it when its HP reaches zero.
     */
    public Entity target;
    public boolean usesGravity = false;
    /**
     * Re-entry guard for disposeFields.
     */
    public boolean isRecycling = false;
    /**
     * Compared with bulletData.animationId in init to set hasEnergyBallAnimation, which is passed
     * to animation.setFlipped each frame.
     */
    public int energyBallId = PlatformService.getStringId("energyBall3");
    public boolean hasEnergyBallAnimation;
    /**
     * Holds the real position while updateMovement captures a template at the origin;
     * handleAnimationEventData also restores it briefly to place a trail during that capture.
     */
    public Point savedPosition = new Point();
    public BulletData bulletData;
    /**
     * Scale recorded before the template capture sets scale 1; trail widths in
     * handleAnimationEventData are multiplied by it.
     */
    public float initialScale;
    /**
     * Fallbacks used by initTargeting when the data gives no launch speed or launch time.
     */
    public int defaultLaunchTimeMs = 300, defaultLaunchSpeed = 10;
    /**
     * Speed used once the launch phase of moveHoming ends; init and initTargeting both set it from
     * the data's speed.
     */
    public float baseSpeed;
    public Timer chaseTimer;
    public Point targetPoint;
    public Timer retargetTimer;
    public float turnRate;
    /**
     * Milliseconds since initTargeting, advanced by animationSpeed * 16 per homing frame and
     * truncated to an int.
     */
    public int elapsedTime;
    /**
     * Counts down the bullet's lifetime; null when lifeTimeSeconds is negative, so the bullet has
     * no time limit.
     */
    public Timer customBulletLifeTimer;
    /**
     * Keeps the primary animation so init can switch back to it after a use that played
     * secondaryAnimation.
     */
    public Animation baseAnimation;
    public BitmapTrail trail;
    public BulletTrailMetaData trailMetaData;
    /**
     * trailInitialized makes only the first trailEffect event per use build trails, and reset
     * clears it. flipsWithVelocity decides whether syncFacing and flipIfFacingLeft run.
     */
    public boolean trailInitialized, flipsWithVelocity = true;
    public ArrayList<BitmapTrail> extraTrails = new ArrayList<>();
    public boolean isReflected;
    /**
     * Slots and attachments found by loadGlowSlots; updateMovement shows or hides them on player
     * bullets.
     */
    public Slot glowPoint1, glowPoint2, glowPoint3, glowPoint4, glowPointBase;
    public Attachment glowAttachment1, glowAttachment2, glowAttachment3, glowAttachment4, glowAttachmentBase;
    public float accumulatedOffset = 0;
    /**
     * Created by markDestroyRequested; deactivate stops it.
     */
    public Timer destroyTimer;
    /**
     * Reused exclusion list for the nearest-object search in updateLogic.
     */
    public ArrayList<Integer> targetIds;

    public CustomBullet() {
        // Both animations are built on the same enemy bullet skeleton data. loadConfig runs before
        // applyConfig because attributes is null until the first load, and loadGlowSlots runs last
        // because it reads both skeletons.
        super(610, 2);

        secondaryAnimation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
        baseAnimation = animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
        loadConfig();
        targetIds = new ArrayList<>();
        applyConfig(attributes);
        loadGlowSlots();
    }

    // Bullet animations whose hitbox follows the skeleton instead of a fixed box
    public static void initSpineIdSet() {
        // Every key maps to 1; init only checks whether get returns non-null.
        spineBulletIds = new DictionaryKeyValue<>();
        spineBulletIds.put(PlatformService.getStringId("playerBullet5"), 1);
        spineBulletIds.put(PlatformService.getStringId("saw_right"), 1);
        spineBulletIds.put(PlatformService.getStringId("saw_left"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet8"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet9"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet13"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet21"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet25"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet26"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet27"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet28"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet32"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet35"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet36"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet50"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet51"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet54"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet55"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet56"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet57"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet58"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet60"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet61"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet82"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet86"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet106"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet107"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet_1"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet_2"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet_4"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet_5"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet_6"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet_7"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet_12"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet_16"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet_17"), 1);
        spineBulletIds.put(PlatformService.getStringId("playerBullet_18"), 1);
    }

    public static void clearPool() {
        // Only drops the references; resetStatics is the path that disposes pooled instances.
        customBulletPool = null;
        spineBulletIds = null;
    }

    public static void loadConfig() {
        // Loads the CSV once; later calls reuse the same attributes.
        if (attributes == null) {
            attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
        }
    }

    public static CustomBullet spawn(BulletData data) {
        // Returns null after logging when the pool has no free instance, so callers must handle a
        // null result.
        CustomBullet pooledBullet = (CustomBullet) customBulletPool.obtain(CustomBullet.class);
        if (pooledBullet == null) {
            Bullet.logPoolEmpty("CustomBullet");
            return null;
        }
        pooledBullet.init(data);
        // The routing follows bulletData.isPlayerBullet, which init copies into isPlayerBullet.
        // Enemy bullets join CustomBulletManager's list and player bullets join PolygonMap's list.
        if (!pooledBullet.isPlayerBullet) {
            EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(), pooledBullet, null);
        } else {
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), pooledBullet, null);
        }
        return pooledBullet;
    }

    public static void resetStatics() {
        if (customBulletPool != null) {
            // Each value of poolMap is a list of pooled objects. Null entries are skipped; every
            // other entry is disposed, then each list and the pool are emptied.
            Object[] pooledItems = customBulletPool.poolMap.valuesToArray();
            for (int poolIndex = 0; poolIndex < customBulletPool.poolMap.count(); poolIndex++) {
                ArrayList<Object> bullets = (ArrayList<Object>) pooledItems[poolIndex];
                for (int bulletIndex = 0; bulletIndex < bullets.size(); bulletIndex++) {
                    if (bullets.get(bulletIndex) == null) {
                        continue;
                    }
                    CustomBullet customBullet = (CustomBullet) bullets.get(bulletIndex);
                    customBullet.disposeFields();
                }
                bullets.clear();
            }
            customBulletPool.clear();
        }
        CustomBullet.customBulletPool = null;
    }

    @Override
    public void releaseResources() {
        // Hides the bullet and drops its collision box; init creates a new box on its next use.
        collision = null;
        isHidden = true;
    }

    @Override
    public void updateMovement() {
        // A boost is active when any of the three abilities is held. Player bullets then show the
        // glow attachments, and otherwise clear them, every frame; slots that loadGlowSlots did
        // not find are skipped.
        boolean hasDamageBoost = AbilityManager.hasAbility("increaseMaxHPAndDamage")
                || AbilityManager.hasAbility("increaseDamage") || AbilityManager.hasAbility("lowHPDamageBoost");
        if (isPlayerBullet) {
            if (hasDamageBoost) {
                if (glowPoint1 != null) {
                    glowPoint1.setAttachment(glowAttachment1);
                }
                if (glowPoint2 != null) {
                    glowPoint2.setAttachment(glowAttachment2);
                }
                if (glowPoint3 != null) {
                    glowPoint3.setAttachment(glowAttachment3);
                }
                if (glowPoint4 != null) {
                    glowPoint4.setAttachment(glowAttachment4);
                }
                if (glowPointBase != null) {
                    glowPointBase.setAttachment(glowAttachmentBase);
                }
            } else {
                if (glowPoint1 != null) {
                    glowPoint1.setAttachment((Attachment) null);
                }
                if (glowPoint2 != null) {
                    glowPoint2.setAttachment((Attachment) null);
                }
                if (glowPoint3 != null) {
                    glowPoint3.setAttachment((Attachment) null);
                }
                if (glowPoint4 != null) {
                    glowPoint4.setAttachment((Attachment) null);
                }
                if (glowPointBase != null) {
                    glowPointBase.setAttachment((Attachment) null);
                }
            }
        }

        if (bulletData != null) {
            // Per-frame tallies kept on PolygonMap: one for enemy chasers and one for bullets
            // whose spawner targets the player.
            if (bulletData.isChaser && !bulletData.isPlayerBullet) {
                PolygonMap.pendingIndex++;
            }
            if (bulletData.owner instanceof BulletSpawner && ((BulletSpawner) bulletData.owner).targetPlayer) {
                PolygonMap.pendingLimit++;
            }
        }
        // Trails advance before movement, so they keep updating during a pending destroy.
        if (trail != null) {
            trail.update();
        }
        for (int i = 0; i < extraTrails.size(); i++) {
            extraTrails.get(i).update();
        }
        // The branches are checked in priority order: pending destroy, then reflection, then
        // homing, then the data-driven behaviour.
        if (isDestroyRequested) {
            if (trail != null) {
                // Only the main trail is released here; extraTrails stay until reset.
                BulletTrailPool.release(trail);
                trail = null;
            }
            // While a destroy is pending the bullet drifts along offset at speed startX and spins
            // by 3.5 degrees a frame. It is deactivated when destroyTimer fires, which
            // markDestroyRequested sets to 0.5 s.
            position.x += offset.x * startX;
            position.y += offset.y * startX;
            positionZ += 3.5f;
            // destroyTimer is created afresh in markDestroyRequested on the first request of each
            // use; later requests leave it running.
            if (destroyTimer.tickFrame()) {
                destroyTimer.stop();
                deactivate();
            }
        } else if (isReflected) {
            moveLinear();
        } else if (bulletData.isChaser) {
            moveHoming();
        } else {
            updateBehaviour();
        }
        // syncFacing flips the skeleton when moving left and negates the angle when moving right.
        // flipIfFacingLeft negates it again while the Y flip is off. For example, 30 degrees
        // moving right becomes -30 for the template step, then 30 again before updateHitbox.
        applySimpleObjectOffset();
        syncFacing();

        CustomBulletManager customBulletManager = CustomBulletManager.getInstance();
        // Bullets that skip the cache animate their own skeleton, which init scaled at its root
        // bone.
        if (skipsTemplateCache) {
            animation.setFlipped(hasEnergyBallAnimation);
        } else {
            // The first bullet seen with this animation id becomes the template. Its skeleton is
            // updated at the origin with angle 0 and scale 1, then cached, and its real position,
            // angle and scale are restored afterwards. A trailEffect event fired by
            // animation.update lands in handleAnimationEventData while position is still zero.
            if (!customBulletManager.bulletMap.containsKey(animation.currentAnimationId)) {
                savedPosition.set(position);
                position.set(Point.ZERO);
                initialScale = getScaleX();
                float savedDepth = positionZ;
                setScale(1);
                positionZ = 0;
                customBulletManager.bulletMap.put(animation.currentAnimationId, this);
                animation.update();
                customBulletManager.cacheTemplate(animation.currentAnimationId, animation.skeleton.skeleton);
                animation.setFlipped(hasEnergyBallAnimation);
                positionZ = savedDepth;
                position.set(savedPosition);
                setScale(initialScale);
            } else {
                // Later bullets with this id skip their own skeleton update; debug mode counts
                // those saved updates.
                if (Debug.debugMode)
                    DebugScreenDisplay.addDebugText("SavedSkeletonUpdates", ++PolygonMap.getInstance().culledCount);
                // Picks up a trail whose metadata was registered after this bullet's init, for
                // example by the template's trailEffect event.
                if (trail == null) {
                    trailMetaData = CustomBulletManager.getInstance().trailMetaDataMap.get(bulletData.animationId);
                    if (trailMetaData != null) {
                        trail = BulletTrailPool.obtain(trailMetaData, this);
                    }
                }
            }
        }
        flipIfFacingLeft();
        updateHitbox();
        checkOutOfBounds();
        // The lifetime timer advances by animationSpeed per frame, so slowed animation also slows
        // the lifetime.
        if (customBulletLifeTimer != null && customBulletLifeTimer.advance(animationSpeed)) {
            customBulletLifeTimer.stop();
            deactivate();
        }

        if (!isPlayerBullet && ViewGameplay.instance.getPlayer().isAbsorbingBullets()) {
            Player player = ViewGameplay.instance.getPlayer();
            // Squared distances are compared so no square root is needed. For example, a radius of
            // 200 gives 40000, and a bullet 150 away gives 22500, so it is caught.
            float distanceSquared = Utility.squaredPointDistance(position, player.absorbCenter);
            int radius = player.absorbRadius;
            if (distanceSquared < radius * radius) {
                // For a bullet with HP left, markDestroyRequested first sets a falling offset and
                // speed, which the next two lines replace with the pull toward absorbCenter.
                markDestroyRequested();
                // Once caught, the bullet is pulled toward absorbCenter at absorbSpeed. It keeps
                // moving through the destroy-pending branch until destroyTimer expires.
                offset = Utility.normalizedDirection(player.absorbCenter, position);
                startX = player.absorbSpeed;
            }
        }
    }

    @Override
    public void updateLogic() {
        // subTypeId is 1 only after setupAsPlayerBullet. Then a dead target is replaced by the
        // nearest object within 4000, excluding the old target and the player, or by InvalidEntity
        // if none is found.
        if (subTypeId == 1 && target.currentHP <= 0.0f && bulletData.isChaser) {
            // Cleared first so exclusions from earlier retargets do not pile up.
            targetIds.clear();
            targetIds.add(target.entityId);
            targetIds.add(ViewGameplay.instance.getPlayer().entityId);
            target = PolygonMap.getInstance().findGameObjectInRange(position, 4000, targetIds);
            if (target == null)
                target = InvalidEntity.getInstance();
        }
    }

    @Override
    public void markDestroyRequested() {
        // Checked before super.markDestroyRequested so the flag still shows the state before this
        // request.
        if (!isDestroyRequested) {
            destroyTimer = new Timer(0.5f);
            destroyTimer.start();
        }
        super.markDestroyRequested();
        // Only a bullet with health left becomes a player-layer bullet, falling with offset (0,
        // 3.5). A bullet at zero HP only gets the deactivation timer.
        if (currentHP > 0f) {
            offset.x = 0f;
            offset.y = 3.5f;
            startX = 1f;
            // Joins the shared allBullets list as a player-layer bullet, which also happens in
            // reflectBack.
            CustomBulletManager.allBullets.add(this);
            isPlayerBullet = true;
            if (collision != null)
                collision.setLayer("playerBullet");
        }
    }

    @Override
    public void updateBehaviour() {
        // With a position bone, the bullet is pinned to the bone's world position and can take the
        // bone's negated rotation as its angle. Without one, gravity is applied if enabled and the
        // bullet moves forward.
        Bone posBone = bulletData.positionSource;
        if (posBone != null) {
            position.x = posBone.getWorldX();
            position.y = bulletData.positionSource.getWorldY();
            if (bulletData.rotateWithParentBone) {
                positionZ = -bulletData.positionSource.getRotation();
            }
        } else {
            if (usesGravity)
                applyGravity();
            BulletUtils.moveForward(bullet, 1f);
        }
    }

    @Override
    public void onCreated() {
        super.onCreated();
    }

    public void reflectBack() {
        // Only an enemy bullet reflects, so a second call has no effect. Non-chasers move at speed
        // 2 afterwards, and chasers keep their speed.
        if (!isPlayerBullet) {
            if (!isChaser())
                startX = 2;
            offset.y = -offset.y;
            isPlayerBullet = true;
            collision.setLayer("playerBullet");
            // 57.295776 is degrees per radian. For example, offset (1, -1) gives atan2 = -45
            // degrees, which becomes 45 after negation and -135 after subtracting 180.
            positionZ = MathUtils.atan2(offset.y, offset.x) * -57.295776f - 180f;
            isReflected = true;
            CustomBulletManager.allBullets.add(this);
        }
    }

    public final void moveHoming() {
        // At animationSpeed 1 this adds 16 ms per frame. With launchTimeMs 300, frame 18 reaches
        // 288 and still launches; frame 19 reaches 304 and starts steering.
        int speed = (int) (elapsedTime + animationSpeed * 16);
        elapsedTime = speed;
        // Until launchTimeMs has passed, the bullet flies straight along its angle at
        // bulletData.launchSpeed, which initTargeting sets. Steering starts only after that.
        if (elapsedTime < bulletData.launchTimeMs) {
            startX = bulletData.launchSpeed;
            // An angle of 0 moves the bullet toward negative x, because the cosine term is
            // negated.
            position.x += -startX * Utility.cosDegrees(positionZ) * animationSpeed;
            position.y += startX * Utility.sinDegrees(positionZ) * animationSpeed;
            return;
        }
        startX = baseSpeed;
        // Once the target is dead or not locked, the bullet stops steering and keeps flying along
        // its current angle.
        if (target.currentHP <= 0.0f || !target.locked) {
            offset.x = -Utility.cosDegrees(positionZ);
            offset.y = Utility.sinDegrees(positionZ);
            BulletUtils.updateVelocityFromAngle(this);
            return;
        }
        // While chaseTimer runs, the bullet chases the target entity. It then steers to the
        // camera centre fixed at the end of the chase, until retargetTimer (1 to 12)
        // expires and deactivates it.
        if (chaseTimer == null || !chaseTimer.isRunning()) {
            // With no chase time given there is no chaseTimer, and retargetTimer is started only
            // at the end of a chase, so such a bullet steers at its target for as long as the
            // target is alive and locked.
            if (retargetTimer.isRunning()) {
                if (retargetTimer.advance(animationSpeed)) {
                    retargetTimer.stop();
                    deactivate();
                }
                // Still steers on the frame it is deactivated.
                BulletUtils.steerTowardPoint(this, targetPoint, turnRate);
            } else {
                BulletUtils.steerTowardEntity(this, target, turnRate);
            }
            return;
        }
        // When the chase ends, the steer point is frozen at the camera centre and the retarget
        // countdown starts.
        if (chaseTimer.advance(animationSpeed)) {
            targetPoint = Utility.cameraViewCenter();
            chaseTimer.stop();
            retargetTimer.start();
        }
        BulletUtils.steerTowardEntity(this, target, turnRate);
    }

    public final void flipIfFacingLeft() {
        // Reverses syncFacing's negation for bullets that are not flipped in Y, so the angle is
        // back to normal for updateHitbox.
        if (flipsWithVelocity && !animation.skeleton.skeleton.getFlipY()) {
            positionZ = -positionZ;
        }
    }

    public final void syncFacing() {
        if (flipsWithVelocity) {
            // A bullet moving straight down or up (offset.x 0) counts as moving right.
            boolean movingLeft = offset.x < 0;
            animation.skeleton.skeleton.setFlipY(movingLeft);
            if (!movingLeft) {
                positionZ = -positionZ;
            }
        }
    }

    public final void initTargeting(BulletData data) {
        // init sets this.bulletData to data before calling here, so the fallback launch values are
        // written back into the caller's BulletData.
        elapsedTime = 0;
        locked = true;
        // A zero launchSpeed falls back to defaultLaunchSpeed (10), and a non-positive launchTimeMs
        // falls back to defaultLaunchTimeMs (300).
        bulletData.launchSpeed = (data.launchSpeed == 0f) ? defaultLaunchSpeed : data.launchSpeed;
        bulletData.launchTimeMs = (data.launchTimeMs > 0f) ? data.launchTimeMs : defaultLaunchTimeMs;
        baseSpeed = data.speed;
        turnRate = attributes.angularVelocity;
        // init sets subTypeId to 2 only after this call, so this sees the value left from the
        // previous use of the pooled instance.
        if (subTypeId == 1) {
            turnRate = attributes.playerChaserAngularVelocity;
        }
        if (data.chasingTimeSeconds > 0f) {
            chaseTimer = new Timer(data.chasingTimeSeconds);
            chaseTimer.start();
        }
        retargetTimer = new Timer(PlatformService.randomInt(1, 12));
        target = ViewGameplay.instance.getPlayer();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch graphics, Point offset) {
        // Cached bullets draw the template's mesh for each slot. Of every five floats, the first
        // two are a position, which is offset by the bullet's position, rotated and scaled about
        // it by positionZ and the scale, then shifted by the draw offset.
        if (skipsTemplateCache) {
            SpineSkeleton.draw(graphics, animation.skeleton.skeleton, offset);
        } else {
            Array<Slot> slotList = animation.skeleton.skeleton.getSlots();
            // The vertex, index and texture maps for the current animation id must already exist
            // in CustomBulletManager, because they are dereferenced without a check.
            DictionaryKeyValue<Integer, float[]> trailVertices = CustomBulletManager.getInstance().trailFloats.get(this.animation.currentAnimationId);
            DictionaryKeyValue<Integer, short[]> trailIndices = CustomBulletManager.getInstance().trailShorts.get(this.animation.currentAnimationId);
            DictionaryKeyValue<Integer, Texture> lineCaches = CustomBulletManager.getInstance().renderCache.get(this.animation.currentAnimationId);
            int size = slotList.size;
            for (int slotIndex = 0; slotIndex < size; slotIndex++) {
                float[] vertices = trailVertices.get(slotIndex);
                // Slots with no cached vertices, such as empty slots, are skipped.
                if (vertices != null) {
                    short[] indices = trailIndices.get(slotIndex);
                    System.arraycopy(vertices, 0, scratchVertices, 0, vertices.length);
                    int vertexCount = scratchVertices.length;
                    for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex += 5) {
                        float baseX = position.x;
                        float baseY = position.y;
                        float angleOffset = positionZ;
                        float scaleX = getScaleX();
                        float scaleY = getScaleY();
                        float x = scratchVertices[vertexIndex] + baseX;
                        float y = scratchVertices[vertexIndex + 1] + baseY;
                        scratchVertices[vertexIndex] = Utility.scaledRotatedX(baseX, baseY, x, y, angleOffset, scaleX, scaleY) - offset.x;
                        scratchVertices[vertexIndex + 1] = Utility.scaledRotatedY(baseX, baseY, x, y, angleOffset, getScaleX(), getScaleY()) - offset.y;
                    }
                    Texture meshCache = lineCaches.get(slotIndex);
                    graphics.draw(meshCache, scratchVertices, 0, vertices.length, indices, 0, indices.length);
                }
            }
        }

        if (Debug.debugMode) {
            renderDebugShape(graphics, offset);
            collision.draw(graphics, offset);
        }
    }

    @Override
    public void renderBackground(PolygonSpriteBatch graphics, Point offset) {
        // Trails are drawn in the background pass, so they sit behind the bullet body.
        if (trail != null) {
            trail.render(graphics, offset);
        }
        for (int i = 0; i < extraTrails.size(); i++) {
            extraTrails.get(i).render(graphics, offset);
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point offset) {
        // Draws this bullet's own skeleton whether or not it uses the template cache.
        SpineSkeleton.draw(graphics, animation.skeleton.skeleton, offset);
        renderDebugShape(graphics, offset);
        if (Debug.debugMode) {
            collision.draw(graphics, offset);
        }
    }

    @Override
    public void onHitTarget(GameObject gameObject) {
    }

    public final void moveLinear() {
        // Moves by startX times offset each frame. init has already multiplied offset by the
        // speed.
        position.x += startX * this.offset.x;
        position.y += startX * this.offset.y;
    }

    @Override
    public void disposeFields() {
        // A nested call during disposal returns at once. baseAnimation is disposed and nulled
        // before the base class disposal runs.
        if (isRecycling)
            return;
        isRecycling = true;
        if (baseAnimation != null) {
            baseAnimation.dispose();
        }
        baseAnimation = null;
        super.disposeFields();
        isRecycling = false;
    }

    public void init(BulletData bulletData) {
        // resetForPool runs before the new data is applied, so values from the previous use are
        // cleared before any field is set from bulletData.
        isDestroyRequested = false;
        isReflected = false;
        resetForPool();
        this.bulletData = bulletData;
        flipsWithVelocity = bulletData.flipYBasedOnDirection;
        if (bulletData.isChaser) {
            initTargeting(bulletData);
        }
        // A lifetime of zero still creates a timer, which can expire almost at once; only a
        // negative value disables the limit.
        if (bulletData.lifeTimeSeconds >= 0.0f) {
            customBulletLifeTimer = new Timer(bulletData.lifeTimeSeconds);
            customBulletLifeTimer.start();
        } else {
            customBulletLifeTimer = null;
        }
        // Secondary animations are drawn additively; the flag is set back for primary ones because
        // instances are reused.
        if (bulletData.useSecondaryAnimation) {
            animation = secondaryAnimation;
            drawnAdditive = true;
        } else {
            animation = baseAnimation;
            drawnAdditive = false;
        }
        // bloodBone is looked up for impact effects on every use, since the animation may differ
        // from the previous one.
        if (animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        animation.skeleton.skeleton.setToSetupPose();
        setupFromData(bulletData);
        startX = bulletData.speed;
        baseSpeed = startX;
        owner = bulletData.owner;
        currentHP = bulletData.hp;
        animation.play(bulletData.animationId, false, -1);
        impactEffectId = bulletData.impactEffectId;
        maxHP = currentHP;
        hasEnergyBallAnimation = (bulletData.animationId == energyBallId);
        usesGravity = bulletData.applyGravity;
        // Mode 0 leaves isDestroyable as it was, 1 makes the bullet destroyable, and any other
        // value makes it non-destroyable.
        if (bulletData.destroyableMode != 0) {
            isDestroyable = bulletData.destroyableMode == 1;
        }
        maxFallSpeed = 10.0F;
        // Scales the direction set up by setupFromData to a per-frame velocity. For example, (1,
        // 0) at speed 8 becomes (8, 0).
        offset.x *= startX;
        offset.y *= startX;
        setRemove(false);
        isHidden = false;
        hitEntities.reset();

        isPlayerBullet = bulletData.isPlayerBullet;

        if (spineBulletIds.get(animation.currentAnimationId) != null) {
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        } else {
            // Box side grows with the owner's scale: baseScale 1 gives 100 and baseScale 2 gives
            // 135, truncated to an int. owner must be non-null on this path.
            int size = (int) (65 + 35 * owner.baseScale);
            collision = new CollisionAABB(this, size, size);
        }
        onCreated();
        // Set after onCreated; setupAsPlayerBullet changes it to 1, so that call must come after
        // init.
        subTypeId = 2;
        if (isDestroyable) {
            collision.setLayer("enemyBulletDestroyable");
        } else {
            locked = false;
            collision.setLayer("enemyBulletNonDestroyable");
        }

        // Bullets that do not flip with velocity stay Y-flipped, and syncFacing leaves them
        // unchanged.
        animation.skeleton.skeleton.setFlipY(!flipsWithVelocity);
        initEffects(bulletData);
        // Player bullets and the listed saw and enemy animations draw their own skeleton instead
        // of the shared template.
        skipsTemplateCache = isPlayerBullet || bulletData.animationId == sawLeftId
                || bulletData.animationId == sawRightId
                || bulletData.animationId == PlatformService.getStringId("enemyBullet69")
                || bulletData.animationId == enemyBullet11Id;
        if (isPlayerBullet) {
            // Damage-scaled player bullets that do not chase get HP equal to damage times the
            // multiplier, so damage 10 with a multiplier of 1.5 gives 15.
            if (ViewGameplay.instance.getPlayer().hasDamageScaling() && !isChaser()) {
                maxHP = bulletData.damage * ViewGameplay.instance.getPlayer().getDamageMultiplier();
                currentHP = maxHP;
            }
        } else {
            // Enemy bullets attach the shared trail for their animation at once if its metadata is
            // already registered.
            trailMetaData = CustomBulletManager.getInstance().trailMetaDataMap.get(bulletData.animationId);
            if (trailMetaData != null) {
                trail = BulletTrailPool.obtain(trailMetaData, this);
            }
        }

        // Only self-drawn skeletons carry the entity scale at the root bone. Template skeletons
        // stay at 1 because renderOverlay applies scale per vertex.
        if (skipsTemplateCache) {
            animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
            animation.update();
        } else {
            animation.skeleton.skeleton.getRootBone().setScale(1, 1);
            animation.update();
        }
        initialScale = getScaleX();
    }

    @Override
    public void renderForeground(PolygonSpriteBatch graphics, Point offset) {
        collision.draw(graphics, offset);
    }

    @Override
    public void reset() {
        // Returns the instance to the pool, then releases every trail and clears trailInitialized
        // so the next use rebuilds its trails.
        customBulletPool.recycle(this);
        if (trail != null) {
            BulletTrailPool.release(trail);
            trail = null;
        }
        for (int i = 0; i < extraTrails.size(); i++) {
            BulletTrailPool.release(extraTrails.get(i));
        }
        extraTrails.clear();
        trailInitialized = false;
    }

    public void renderSkeleton(PolygonSpriteBatch graphics) {
        // Draws only cached-template bullets; the others draw through drawBody.
        if (!skipsTemplateCache) {
            SpineSkeleton.drawForEntity(graphics, animation.skeleton.skeleton, this);
        }
    }

    @Override
    public void handleIntEvent(int event) {
    }

    @Override
    public void applyDamage(float damage, GameObject gameObject) {
        super.applyDamage(damage, gameObject);
    }

    @Override
    public void onAfterHit(GameObject target) {
    }

    public boolean isChaser() {
        return bulletData.isChaser;
    }

    public boolean hasSpawnerLink() {
        // True when the owner is a BulletSpawner aimed at the player; canSurviveImpactB reports
        // this.
        return bulletData.owner instanceof BulletSpawner && ((BulletSpawner) bulletData.owner).targetPlayer;
    }

    public final void loadGlowSlots() {
        // An exception is printed and swallowed. Glow fields found before the failure keep their
        // values and the rest stay null, which updateMovement checks for.
        try {
            glowAttachment1 = baseAnimation.skeleton.skeleton.getAttachment("glow1", "glow");
            glowAttachment2 = baseAnimation.skeleton.skeleton.getAttachment("glow2", "glow");
            glowAttachment3 = baseAnimation.skeleton.skeleton.getAttachment("glow3", "glow");
            glowAttachment4 = baseAnimation.skeleton.skeleton.getAttachment("glow4", "glow");
            glowPoint1 = baseAnimation.skeleton.skeleton.findSlot("glow1");
            glowPoint2 = baseAnimation.skeleton.skeleton.findSlot("glow2");
            glowPoint3 = baseAnimation.skeleton.skeleton.findSlot("glow3");
            glowPoint4 = baseAnimation.skeleton.skeleton.findSlot("glow4");

            glowAttachmentBase = secondaryAnimation.skeleton.skeleton.getAttachment("glow", "glow");
            glowPointBase = secondaryAnimation.skeleton.skeleton.findSlot("glow");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Stops a pending destroy countdown so it cannot fire after deactivation.
        if(destroyTimer != null)
            destroyTimer.stop();
    }

    public void setupAsPlayerBullet() {
        collision.setLayer("playerBullet");
        subTypeId = 1;
        // Chasers fired for the player get an update interval of 30; target stays InvalidEntity
        // until updateLogic replaces it.
        if (bulletData.isChaser) {
            setUpdateInterval(30);
        }
        target = InvalidEntity.getInstance();
        // While locked is false, moveHoming on a bullet that uses this one as its target flies
        // straight.
        locked = false;
    }

    @Override
    public void handleAnimationEventData(int event, float delay, String data) {
        // Data is comma-separated: field 1 holds bone names joined by '-', and field 2 is the
        // trail animation name. Field 3 gives a width and field 4 a length, both read only when
        // there are at least five fields; field 5 adds to drawOrder. For example,
        // "trailEffect,a-b,anim,40,6,2" gives two bones, priority 40 times initialScale, length 6
        // and drawOrder +2.
        if (data.contains("trailEffect") && !trailInitialized) {
            String splitData[] = data.split(",");
            bulletData.animationName = splitData[2];
            String bones[] = splitData[1].split("-");
            bulletData.trailBones = new Bone[bones.length];
            for (int i = 0; i < bulletData.trailBones.length; i++) {
                bulletData.trailBones[i] = animation.skeleton.skeleton.findBone(bones[i]);
            }
            // Default width is half the scaled animation width: width 100 with initialScale 1 and
            // scale 1 gives 50.
            int priority = (int) (animation.getAnimationWidth() * initialScale / 2f * getScaleX());
            if (splitData.length >= 5) {
                priority = (int) (Integer.parseInt(splitData[3]) * initialScale);
                bulletData.trailLength = Integer.parseInt(splitData[4]);
            }
            trailInitialized = true;
            if (splitData.length > 5) {
                bulletData.drawOrder += Integer.parseInt(splitData[5]);
            }
            // Enemy trail metadata uses length 5 for chasers and 2 otherwise. Player bullets
            // instead use trailLength, which falls back to 8 when it is 0.
            int maxLength = bulletData.isChaser ? 5 : 2;
            if (!bulletData.isPlayerBullet) {
                // One metadata entry per animation id is shared by all enemy bullets with that
                // animation, and an existing entry is updated in place.
                BulletTrailMetaData trailMetaData = CustomBulletManager.getInstance().trailMetaDataMap.get(bulletData.animationId);
                if (trailMetaData == null) {
                    trailMetaData = new BulletTrailMetaData(bulletData.animationName, maxLength, null, priority, 255);
                    CustomBulletManager.getInstance().trailMetaDataMap.put(bulletData.animationId, trailMetaData);
                } else {
                    trailMetaData.set(bulletData.animationName, maxLength, null, priority, 255);
                    CustomBulletManager.getInstance().trailMetaDataMap.put(bulletData.animationId, trailMetaData);
                }
                if (trail == null) {
                    this.trailMetaData = CustomBulletManager.getInstance().trailMetaDataMap.get(bulletData.animationId);
                    if (this.trailMetaData != null) {
                        // The event arrives during template capture with position at zero. The
                        // real position is restored while the trail is obtained, then zeroed again
                        // so the capture continues.
                        position.set(savedPosition);
                        trail = BulletTrailPool.obtain(this.trailMetaData, this);
                        position.set(Point.ZERO);
                    }
                }
            } else {
                BitmapTrail tempTrail;
                int trailLength = bulletData.trailLength;
                if (trailLength == 0) {
                    trailLength = 8;
                }
                // Player bullets get one trail per named bone in extraTrails; a null result from
                // the pool is skipped.
                for (int i = 0; i < bulletData.trailBones.length; i++) {
                    tempTrail = BulletTrailPool.obtain(new BulletTrailMetaData(bulletData.animationName, trailLength, bulletData.trailBones[i], priority, 255), this);
                    if (tempTrail != null) {
                        if (extraTrails == null) {
                            extraTrails = new ArrayList<>();
                        }
                        extraTrails.add(tempTrail);
                    }
                }
            }
        }
    }

    @Override
    public boolean canSurviveImpactA() {
        // Chasers survive impacts of the first kind, and spawner-linked bullets survive the second
        // kind.
        return isChaser();
    }

    @Override
    public boolean canSurviveImpactB() {
        return hasSpawnerLink();
    }

    @Override
    public boolean isOnScreen(Rect bounds) {
        // Each visibility check marks the bullet to be drawn late.
        drawnLate = true;
        return super.isOnScreen(bounds);
    }

    @Override
    public String toString() {
        // owner must be non-null here.
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }
}
