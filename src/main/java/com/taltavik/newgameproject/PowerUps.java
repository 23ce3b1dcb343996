/*
 * Power-up pickup object built from map info. Its settings come from a shared powerUps.csv config,
 * and map attributes override them. Each frame updateMovement does one of two things: it bounces
 * the object inside the camera view, or it drops it, snaps it to a surface and runs its life and
 * remove timers. When the player touches the widened box, isCollidingWith sets playerInRange, and
 * the object then lerps toward the player and hands over bullet spawners. Ad power-ups go through
 * a rewarded ad first, and on success spawn a new flying power-up named by adPowerUpName through
 * spawnPowerUp. sharedConfig must exist before readConfig runs, which initialize guarantees by
 * calling createTimers first.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUps extends GameObject implements AdEventListener {
    public static final int powerUpTypeId = PlatformService.stringToId("powerup");
    /**
     * isPowerUpVariant matches names against these entries by case-insensitive substring.
     */
    public static final String[] variantNames = {"PowerUpVariant1", "PowerUpVariant2", "PowerUpVariant3", "PowerUpVariant4", "PowerUpVariant5"};
    /**
     * This has a single entry, so pickRandomChaserGun always returns "PowerUpChaserGun".
     */
    public static final String[] chaserGunNames = {"PowerUpChaserGun"};
    /**
     * Loaded once by the first createTimers call and shared by every instance. resetStatics
     * disposes it, while clearSharedConfig only drops the reference.
     */
    public static ConfigrationAttributes sharedConfig;
    /**
     * Starts at 1, and giveRewardTo increments it only while it is 5 or less, so it stops at 6.
     */
    public static int collectedCount = 1;
    public static final int idleAnimationId = PlatformService.stringToId("powerupIdle");
    /**
     * Set by isCollidingWith and not cleared in this class. While it is true and the player is
     * alive, updateMovement pulls the power-up toward the player.
     */
    public boolean playerInRange;
    /**
     * Counts down sharedConfig.removeTimer. When it expires, updateTimers stops it and starts
     * removeTimer, which runs for dieBlinkTime and then removes the object.
     */
    public Timer lifeTimer;
    public Timer removeTimer;
    public boolean randomVariant;
    public boolean removeOnTimer;
    public boolean moveInScreen;
    public boolean isFlying;
    public float flySpeed;
    /**
     * This is the lerp factor for chasing, and it grows by 0.01 each chasing frame: 0.3, 0.31,
     * 0.32, reaching 1.0 after 70 frames.
     */
    public float chaseSpeed = 0.3f;
    /**
     * Set on the first renderSelf. resetPlaybackState uses it to remove power-ups that were ever
     * drawn.
     */
    public boolean rendered;
    public boolean isAdPowerUp;
    public String adPowerUpName;
    /**
     * Filled by BulletSpawnerPowerUpVariants.nextVariant in setupSkeleton, and used by
     * giveRewardTo to look up the spawners to grant.
     */
    public String activeVariantKey = "";
    public boolean isDeallocating = false;

    public PowerUps(EntityMapInfo entityMapInfo) {
        this(entityMapInfo, false);
    }

    /**
     * Drops the shared config without disposing it, unlike resetStatics. The next createTimers
     * reloads the CSV.
     */
    public static void clearSharedConfig() {
        sharedConfig = null;
    }

    /**
     * Builds map info for a flying power-up at the given position and hands it to the entity
     * creator. The name gets a random suffix, for example "PowerUpChaserGun.42", and setupSkeleton
     * strips everything from the dot onward.
     */
    public static void spawnPowerUp(String section, Point position) {
        float[] rotation = {0.0f, 0.0f, 0.0f};
        float[] scale = {1.0f, 1.0f, 1.0f};
        float[] color = {1.0f, 1.0f, 1.0f, 1.0f};
        String entityName = (section) + "." + PlatformService.random(100);
        DictionaryKeyValue<String, String> extraAttributes = new DictionaryKeyValue<>();
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.setFields(entityName, new float[]{position.x, position.y, position.z}, rotation, scale, color, extraAttributes);
        // These attributes win over the CSV through getConfigValue. No random variant is picked,
        // and removeOnTimer makes playAnimation start lifeTimer.
        entityMapInfo.attributes.put("hasBox", "false");
        entityMapInfo.attributes.put("isRandom", "false");
        entityMapInfo.attributes.put("isFlying", "true");
        entityMapInfo.attributes.put("removeOnTimer", "true");
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), new PowerUps(entityMapInfo, true), entityMapInfo.name, extraAttributes);

    }

    /**
     * Returns true if the name contains any variant name in any case. For example,
     * "powerupvariant3.7" matches the third entry.
     */
    public static boolean isPowerUpVariant(String name) {
        for (int i = 0, n = variantNames.length; i < n; i++) {
            if (Utility.containsIgnoreCase(name, variantNames[i])) {
                return true;
            }
        }
        return false;
    }

    public static void resetStatics() {
        if (sharedConfig != null) {
            sharedConfig.dispose();
        }
        sharedConfig = null;

    }

    /**
     * Uses type id 112. initialize runs first because it reads rangeY from jumpHeight. A flying
     * power-up then starts with offset.y = -rangeY. While offset.y stays negative, updateMovement
     * keeps clearing initialized, and updateFlying drifts it sideways on the ignoreCollisions
     * layer.
     */
    public PowerUps(EntityMapInfo entityMapInfo, boolean isFlying) {
        super(112, entityMapInfo);
        initialize();
        if (isFlying)
            offset.y = -rangeY;
        this.isFlying = isFlying;

    }


    public final String pickRandomChaserGun() {
        return chaserGunNames[PlatformService.random(chaserGunNames.length)];
    }

    @Override
    public void spawnParachute() {
        super.spawnParachute();
    }

    /**
     * Order matters here. createTimers makes sure sharedConfig exists, and readConfig needs it.
     * setupSkeleton needs lifeTimer and removeOnTimer, because playAnimation may start the timer.
     */
    public void initialize() {
        BitmapCacher.loadPowerUps();
        SoundManager.loadPowerUpSound();
        createTimers();
        readConfig();
        setupSkeleton();
        locked=false;
    }

    /**
     * The config is created lazily here, so this must run before any getConfigValue call.
     */
    public final void createTimers() {
        if (sharedConfig == null)
            sharedConfig = new ConfigrationAttributes("Configs/GameObjects/powerUps.csv");

        lifeTimer = new Timer(sharedConfig.removeTimer);
        removeTimer = new Timer(sharedConfig.dieBlinkTime);
    }


    @Override
    public void updateLogic() {
    }


    @Override
    public void updateMovement() {

        // Keeps the power-up sorted just below the player.
        sortKey = (ViewGameplay.instance.getPlayer().sortKey - 0.1f);
        // While the camera is tracking, only the animation advances: timers, movement and pickup
        // all pause.
        if (CameraController.isTracking()) {
            animation.update();
            return;
        }

        // Ad power-ups disappear when ads are blocked.
        if (Game.isAdsBlocked) {
            if (isAdPowerUp) {
                setRemove(true);
            }
        }


        if (moveInScreen) {
            updateTimers();
            bounceInsideScreen();
        } else {
            GameObjectUtils.applyVerticalVelocity(gameObject);
            // Once offset.y is non-negative, the object is snapped using collision polygons,
            // skipping those flagged IGNORE_POWER_UPS or DEATH. Timers and motion compensation
            // only run after initialized is set.
            if (offset.y >= 0) {
                GameObjectUtils.snapToCeiling(gameObject, CollisionPoly.IGNORE_POWER_UPS_FLAG | CollisionPoly.DEATH_FLAG);
                if (initialized) {
                    // Detaches from a parent of type 111.
                    if (parent.typeId == 111) {
                        removeFromParent();
                    }
                    updateTimers();
                    compensateForPlayerMotion();
                }
            } else {
                this.initialized = false;
            }
        }
        if (isFlying) {
            updateFlying();
        }
        if (playerInRange && !(ViewGameplay.instance.getPlayer().isDead())) {
            // This is a squared distance, so the 400 threshold means the pickup fires within 20
            // units of the player.
            float distance = Utility.squaredPointDistance(ViewGameplay.instance.getPlayer().position, position);

            this.position.x = Utility.lerp(this.position.x, ViewGameplay.instance.getPlayer().position.x, chaseSpeed);
            this.position.y = Utility.lerp(this.position.y, ViewGameplay.instance.getPlayer().position.y, chaseSpeed);
            chaseSpeed += 0.01f;
            if (distance < 400.0f) {
                SoundManager.playSound(222, 1.0f, false);
                giveRewardTo(ViewGameplay.instance.getPlayer());
                // Plays the "powerupTaken" effect attached to the player and sorted 5 below the
                // player.
                AdditiveVFX.spawn(PlatformService.stringToId("powerupTaken"), 0.0f, 0.0f, true, 1, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, ViewGameplay.instance.getPlayer(), false, null, (int) (ViewGameplay.instance.getPlayer().sortKey - 5.0f));
                setRemove(true);
            }
        }
        // Widen the pickup box by the player's pickup range
        collision.aabb.shrinkX = (int) (-(ViewGameplay.instance.getPlayer().pickupRangeFactor * 2000.0f + 2000.0f));
        // With pickupRangeFactor 0.5, each axis gets -(1000 + 2000) = -3000. A factor of 0 still
        // gives -2000.
        collision.aabb.shrinkY = (int) (-(ViewGameplay.instance.getPlayer().pickupRangeFactor * 2000.0f + 2000.0f));

        animation.update();
        // The collision is refreshed after the animation update, so the box follows the current
        // pose.
        collision.updateFromSprite();
    }

    @Override
    public void onChildEvent(int eventId, Entity child) {
        super.onChildEvent(eventId, child);
        switch (eventId) {
            case 606:
                wave.onChildEvent(606, wave);
                break;
            case 607:
                wave.onChildEvent(607, wave);
                break;
        }
    }

    @Override
    public void onUpdate() {

    }

    /**
     * Until initialized is set, the object drifts by rangeX (jumpSpeed) per frame, scaled by
     * animationSpeed. Its collision layer is switched off while offset.y is negative.
     */
    public final void updateFlying() {

        if (!initialized) {
            this.position.x += rangeX * animationSpeed;
        }
        if (this.offset.y < 0) {
            this.collision.setLayer("ignoreCollisions");
        } else {
            this.collision.setLayer("layerPowerUp");
        }
    }

    @Override
    public void onCreated() {
        if (collision != null) {
            boundLeft = position.x - (collision.getWidth() * getScaleX()) / 2;
            boundRight = position.x + (collision.getWidth() * getScaleX()) / 2;
            boundTop = position.y - (collision.getHeight() * getScaleY()) / 2;
            boundBottom = position.y + (collision.getHeight() * getScaleY()) / 2;
        }
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        if (getRemoveOnSteam()) return false;

        if (other.typeId == Player.ID && ViewGameplay.instance.isPlayer(other)) {
            if (isAdPowerUp) {
                tryCollectWithAd();
            } else {
                playerInRange = true;
            }
        }
        return false;
    }

    /**
     * If the player owns removeAds, the build is a promo build, or ads are blocked, the ad
     * power-up is spawned at once. Otherwise the game pauses, a rewarded ad is shown with this
     * object as listener, and onAdReady later calls collectReward.
     */
    public final void tryCollectWithAd() {
        if (InformationCenter.isAvailable("removeAds") || Game.isPromoBuild || Game.isAdsBlocked) {
            spawnAdPowerUp();
            setRemove(true);
        } else {
            ViewGameplay.showPauseScreen();
            Game.showRewardedAdWithListener(null, this, "PowerUp");
        }
    }

    public void removeSelf() {
        setRemove(true);
    }

    @Override
    public void onAdReady() {
        Debug.print("//** Giving In Game reward");
        collectReward();
    }

    /**
     * Plays sound 153, spawns the ad's power-up at this spot, and removes this object.
     */
    public void collectReward() {
        SoundManager.playSound(153, false);
        spawnAdPowerUp();
        setRemove(true);
    }

    /**
     * lifeTimer finishing starts removeTimer. removeTimer finishing flags the object for removal.
     * Both advance by animationSpeed.
     */
    public final void updateTimers() {
        if (lifeTimer.advance(animationSpeed)) {
            lifeTimer.stop();
            removeTimer.start();
        }

        if (removeTimer.advance(animationSpeed)) {
            setRemove(true);
        }
    }

    /**
     * Subtracts the active SimpleObject's offset each frame, scaled by animationSpeed, which
     * counters that object's motion.
     */
    public final void compensateForPlayerMotion() {
        if (SimpleObject.getActiveInstance() != null) {
            this.position.x -= SimpleObject.getActiveInstance().offset.x * animationSpeed;
            this.position.y -= SimpleObject.getActiveInstance().offset.y * animationSpeed;
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {

        drawSkeleton(g, cameraOffset);
        renderDebugShape(g, cameraOffset);
        rendered = true;
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraOffset) {
        collision.draw(g, cameraOffset);
        renderDebugShape(g, cameraOffset);
    }

    /**
     * The skeleton uses the shared power-up skeleton. For in-screen movers, both velocity
     * components are set to flySpeed, so the object starts moving diagonally. A variant key is
     * taken for the reward, then the idle animation plays and the AABB collision is built on the
     * power-up layer.
     */
    public void setupSkeleton() {
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        String targetName = name;
        if (randomVariant)
            targetName = pickRandomChaserGun();
        if (targetName.contains(".")) {
            targetName = targetName.substring(0, targetName.indexOf("."));
        }
        if (moveInScreen) {
            this.offset.set(flySpeed, flySpeed);
        }
        activeVariantKey = BulletSpawnerPowerUpVariants.nextVariant();
        playAnimation(PowerUps.idleAnimationId);
        animation.update();
        collision = new CollisionAABB(this);
        collision.setLayer("layerPowerUp");
    }

    /**
     * Plays the animation once. For removeOnTimer objects, this also starts the lifetime
     * countdown.
     */
    public final void playAnimation(int id) {
        animation.play(id, false, -1);
        if (removeOnTimer)
            lifeTimer.start();
    }

    public final void drawSkeleton(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.render(g, animation.skeleton.skeleton, cameraOffset);
    }

    // Keeps the power-up bouncing inside the camera view, 5% away from its edges
    public final void bounceInsideScreen() {
        this.position.x += this.offset.x * animationSpeed;
        this.position.y += this.offset.y * animationSpeed;

        // Example: with a camera width of 1000 and a right edge of 2000, x is clamped to 1950 and
        // its velocity is reversed. The vertical check uses view height in the same way.
        if (this.position.x > CameraController.getRightEdge() - CameraController.getWidth() * 0.05) {
            this.offset.x = -this.offset.x;
            this.position.x = CameraController.getRightEdge() - CameraController.getWidth() * 0.05f;
        } else if (this.position.x < CameraController.getLeft() + CameraController.getWidth() * 0.05) {
            this.offset.x = -this.offset.x;
            this.position.x = CameraController.getLeft() + CameraController.getWidth() * 0.05f;
        }
        if (this.position.y > CameraController.getBottom() - CameraController.getViewHeight() * 0.05) {
            this.offset.y = -this.offset.y;
            this.position.y = CameraController.getBottom() - CameraController.getViewHeight() * 0.05f;
        } else if (this.position.y < CameraController.getTopEdge() + CameraController.getViewHeight() * 0.05) {
            this.offset.y = -this.offset.y;
            this.position.y = CameraController.getTopEdge() + CameraController.getViewHeight() * 0.05f;
        }
    }

    @Override
    public boolean isInRect(Rect rect) {
        if (getRemoveOnSteam())
            return true;
        else
            return super.isInRect(rect);
    }

    @Override
    public void onAdFailed() {
        ScreenPause.returnToGameplay();
        removeSelf();
    }

    @Override
    public void onAdDismissed() {
        ScreenPause.returnToGameplay();
        removeSelf();
    }

    @Override
    public void reset() {
        if (wave != null)
            onChildEvent(607, this);
    }

    @Override
    public void resetPlaybackState() {
        super.resetPlaybackState();
        setRemove(rendered);
    }

    /**
     * Every value goes through getConfigValue. Any name containing "ad" in any case becomes an ad
     * power-up. For those, gravity and fall speed are read straight from sharedConfig and so
     * cannot be overridden by the map, while HP still can.
     */
    public final void readConfig() {
        maxHP = Float.parseFloat(getConfigValue("HP"));
        currentHP = maxHP;
        offsetX = Float.parseFloat(getConfigValue("gravity"));
        maxFallSpeed = Float.parseFloat(getConfigValue("maxDownwardVelocity"));
        flySpeed = Float.parseFloat(getConfigValue("flySpeed"));
        randomVariant = Boolean.parseBoolean(getConfigValue("isRandom"));
        removeOnTimer = Boolean.parseBoolean(getConfigValue("removeOnTimer"));
        rangeY = Float.parseFloat(getConfigValue("jumpHeight"));
        rangeX = Float.parseFloat(getConfigValue("jumpSpeed"));
        moveInScreen = Boolean.parseBoolean(getConfigValue("moveInScreen"));
        if (Utility.containsIgnoreCase(name, "Ad")) {
            offsetX = Float.parseFloat(sharedConfig.attributes.get("adGravity"));
            maxFallSpeed = Float.parseFloat(sharedConfig.attributes.get("adMaxDownwardVelocity"));
            maxHP = Float.parseFloat(getConfigValue("HPAdPowerUp"));
            currentHP = maxHP;
            isAdPowerUp = true;
            if(mapInfo.attributes.containsKey("powerUpList")) {
                // A powerUpList of "A,B,C" picks one of the three names at random. Without the
                // list, the chaser gun is used.
                String[] idx = Utility.splitByRegex(mapInfo.attributes.get("powerUpList"), ",");
                adPowerUpName = idx[PlatformService.random(idx.length)];

            }
            else adPowerUpName = pickRandomChaserGun();


        }

    }

    // Map attributes override the values from powerUps.csv
    public String getConfigValue(String key) {
        // sharedConfig must already be loaded, because its value is used as the fallback.
        return mapInfo.attributes.getOrDefault(key, sharedConfig.attributes.get(key));
    }

    /**
     * Grants the spawners registered under activeVariantKey, if any, and counts the pickup.
     */
    public void giveRewardTo(Player player) {
        ViewGameplay.instance.getPlayer();
        System.out.println("Last known activated.." + activeVariantKey);
        ArrayList<BulletSpawner> spawners = BulletSpawnerPowerUpVariants.getSpawners(activeVariantKey);
        if (spawners != null) {
            player.addBulletSpawners(spawners);
        }

        if (collectedCount <= 5) {
            collectedCount++;
        }
    }

    @Override
    public void disposeFields() {
        // This guard stops re-entry if super.disposeFields calls back into this method.
        if (isDeallocating) return;
        isDeallocating = true;
        if (lifeTimer != null)
            lifeTimer.pulse();
        lifeTimer = null;
        if (removeTimer != null)
            removeTimer.pulse();
        removeTimer = null;
        super.disposeFields();
        isDeallocating = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void handleIntEvent(int i) {

    }

    @Override
    public void handleAnimationEventData(int i, float f, String s) {

    }

    @Override
    public void onEnterPlay() {

    }

    /**
     * Spawns a fresh flying power-up at this position, named by adPowerUpName.
     */
    public final void spawnAdPowerUp() {
        spawnPowerUp(adPowerUpName, this.position);
    }
}
