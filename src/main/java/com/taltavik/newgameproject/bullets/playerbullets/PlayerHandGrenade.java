/*
 * A player grenade taken from a shared pool. Each update it drifts with a horizontal speed that
 * decays and a vertical speed that gains offsetX. When the spot it is about to enter hits a
 * collision polygon, it stops and plays a die animation with a hit effect. The config, eight
 * effect and scale pairs and animation ids are static: the first constructor loads them, all
 * instances share them, and resetStatics releases them along with the pooled grenades. deactivate
 * spawns the effect and starts the die animation. A later die event passed to handleIntEvent hands
 * off to the base deactivate.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PlayerHandGrenade extends Bullet {

    /**
     * Eight effect and scale pairs shared by every grenade, chosen by three switches: water or
     * land, ground hit or air blast, critical or normal. loadConfig fills them once, and getHitVfx
     * and getHitVfxScale walk the same branches so each effect gets its matching scale.
     */
    public static VFXData groundHitLandVfx;
    public static float groundHitLandScale;
    public static VFXData groundHitCriticalLandVfx;
    public static float groundHitCriticalLandScale;
    public static VFXData airBlastLandVfx;
    public static float airBlastLandScale;
    public static VFXData airBlastCriticalLandVfx;
    public static float airBlastCriticalLandScale;
    public static VFXData groundHitWaterVfx;
    public static float groundHitWaterScale;
    public static VFXData groundHitCriticalWaterVfx;
    public static float groundHitCriticalWaterScale;
    public static VFXData airBlastWaterVfx;
    public static float airBlastWaterScale;
    public static VFXData airBlastCriticalWaterVfx;
    public static float airBlastCriticalWaterScale;
    /**
     * Resolved when the class loads, unlike the flight animation ids, which wait for loadConfig;
     * deactivate and handleIntEvent both compare against these two.
     */
    public static int dieAnimationId = PlatformService.getStringId("playerGrenadeDie");
    public static int dieCriticalAnimationId = PlatformService.getStringId("playerGrenadeDie_CR");
    public static int grenadeAnimationId;
    public static int grenadeCriticalAnimationId;
    public static ConfigrationAttributes config;
    /**
     * When true, getHitVfx and getHitVfxScale pick from the water set instead of the land set.
     */
    public boolean inWater;
    public static ObjectPool grenadePool;
    public boolean isReleasing = false;
    public PlayerHandGrenade() {
        super(619, 1);
        // Config must be loaded before applyConfig reads it; only the first grenade built after
        // resetStatics actually parses the CSV.
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        SpineSkeleton skeleton = animation.skeleton;
        if (skeleton != null) {
            impactBone = skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayer("playerBullet");
        scoreValue = 11;

    }

    /**
     * These helpers read the static config directly, so they only work between loadConfig and
     * resetStatics; getConfigFloat hands a missing key to Float.parseFloat as null, which throws.
     */
    public static String getConfigStringOrDefault(String key, String defaultValue){
        return config.attributes.getOrDefault(key,defaultValue);
    }

    public static String getConfigString(String key){
        return config.attributes.get(key);
    }

    public static float getConfigFloat(String key){
        return Float.parseFloat(config.attributes.get(key));
    }

    /**
     * Releases the shared config, disposes every pooled grenade and drops the pool; the next
     * constructor reloads config, and grenadePool must be non-null again before reset is called.
     */
    public static void resetStatics(){
        if (config != null){
            config.release();
            config = null;
        }
        if (grenadePool !=null)
        {
            // Iterates a snapshot array, but bounds come from the live list size; disposeFields must
            // not shrink pooledObjects while this runs.
            Object [] entityArray = grenadePool.pooledObjects.toArray();
            for (int i=0;i < grenadePool.pooledObjects.size();i++) {
                // Each pool entry is a list of grenades; null slots are skipped, and the list is
                // emptied once its grenades are disposed.
                ArrayList entityList = (ArrayList)entityArray[i];
                for (int j=0;j < entityList.size();j++)
                {
                    if (entityList.get(j) != null)
                    {
                        ((PlayerHandGrenade)entityList.get(j)).disposeFields();
                    }
                }
                entityList.clear();
            }
            grenadePool.clear();
        }
        grenadePool = null;
    }

    @Override
    public void releaseResources() {
        if (!Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) return;
    }

    @Override
    public void markImpacted(){

    }
    @Override
    public void updateBehaviour() {
        // Moves first, then zeroes positionZ, on every update.
        applyVelocity();
        resetVerticalSpeed();
    }

    @Override
    public void onHitTarget(GameObject target) {
    }

    @Override
    public void onAfterHit(GameObject target) {
    }

    @Override
    public void handleAnimationEventData(int eventIndex, float colorIntensityStartDelayVariance, String stringArg) {

    }

    /**
     * Ground-hit effects are chosen when initialized is true, which checkPolygonCollision sets
     * just before deactivating; otherwise the air-blast effect is used. Example: a grenade with
     * hasJetTrail stopped by a polygon on land gives groundHitCriticalLandVfx.
     */
    public VFXData getHitVfx(){
        if (inWater){
            if (initialized) return hasJetTrail ? groundHitCriticalWaterVfx : groundHitWaterVfx;
            return hasJetTrail ? airBlastCriticalWaterVfx : airBlastWaterVfx;
        }
        if (initialized) return hasJetTrail ? groundHitCriticalLandVfx : groundHitLandVfx;
        return hasJetTrail ? airBlastCriticalLandVfx : airBlastLandVfx;
    }

    /**
     * Mirrors getHitVfx branch for branch, so the scale always belongs to the chosen effect.
     */
    public float getHitVfxScale(){
        if (inWater){
            if (initialized) return hasJetTrail ? groundHitCriticalWaterScale : groundHitWaterScale;
            return hasJetTrail ? airBlastCriticalWaterScale : airBlastWaterScale;
        }
        if (initialized) return hasJetTrail ? groundHitCriticalLandScale : groundHitLandScale;
        return hasJetTrail ? airBlastCriticalLandScale : airBlastLandScale;
    }

    public final void resetVerticalSpeed() {
        positionZ = 0.0f;
    }

    /**
     * Offset works as a velocity scaled by animationSpeed: x speed steps toward zero by
     * 0.1*animationSpeed per call, and offsetX is added to y speed on each call. Example with
     * animationSpeed 1, offset (0.5, -2) and offsetX 0.3: position moves by (0.5, -2), then offset
     * becomes (0.4, -1.7).
     */
    public final void applyVelocity() {
        position.x += offset.x * animationSpeed;
        offset.x = clampToRange(offset.x, 0.1f * animationSpeed);
        position.y += offset.y * animationSpeed;
        offset.y += offsetX * animationSpeed;
    }


    @Override
    public void checkOutOfBounds(){
        if (Utility.isEntityInRect(this, PolygonMap.updateRect)) return;
        setRemove(true);
    }
    @Override
    public void checkPolygonCollision() {
        // Probes where the offset would carry the grenade next, not where it is now.
        float checkingX = position.x + offset.x;
        float checkingY = position.y + offset.y;

        int flags = CollisionPoly.DEATH_FLAG;

        // Sub-type 2 adds IGNORE_ENEMY_BULLETS_FLAG to the mask passed to the lookup.
        if (subTypeId == 2) flags |= CollisionPoly.IGNORE_ENEMY_BULLETS_FLAG;

        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyMasked(checkingX,checkingY,flags);
        // polys that ignore player bullets only stop the grenade when flagged for it
        if (poly == null || !isIgnoredPoly(poly) || poly.obstructPlayerHandGrenade) {
            // A null poly passes the outer test but stops nothing, and a poly marked ignoreBullets
            // never stops the grenade.
            if (poly != null) {
                if (!poly.ignoreBullets) {
                    // Rising-bullet polys stop the grenade only once it is not rising, so
                    // it can pass up through them.
                    if (poly.ignoreRisingBullets) {
                        if (!isRising()) {
                            // initialized must be set before deactivate so getHitVfx picks a
                            // ground-hit effect rather than an air blast.
                            initialized = true;
                            deactivate();
                        }
                    } else {
                        initialized = true;
                        deactivate();
                    }
                }
            }
        }
    }

    public final boolean isIgnoredPoly(CollisionPoly poly) {
        return (poly.collisionFlags & CollisionPoly.IGNORE_PLAYER_BULLETS_FLAG) != 0;
    }

    @Override
    public void handleIntEvent(int evtId) {
        // Reaching a die event calls the base deactivate directly, skipping this class's effect
        // spawn, which already ran when the die animation started.
        if (evtId == dieAnimationId || evtId == dieCriticalAnimationId) super.deactivate();
    }

    /**
     * Steps value toward zero by at most range using Utility.moveTowards.
     */
    public final float clampToRange(float value, float range) {
        return Utility.moveTowards(value,0,range);
    }

    public final void loadConfig() {
        // Runs only while config is null, so effects, scales and flight animation ids are loaded
        // once and shared; both animation names fall back to playerGrenade when their keys are
        // absent.
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerHandGrenade.csv");
            groundHitLandVfx = VFXData.createAdditiveSpine(getConfigString("groundHitBlastLand"));
            groundHitCriticalLandVfx = VFXData.createAdditiveSpine(getConfigString("groundHitBlastCriticalLand"));
            airBlastLandVfx = VFXData.createAdditiveSpine(getConfigString("airBlastLand"));
            airBlastCriticalLandVfx = VFXData.createAdditiveSpine(getConfigString("airBlastCriticalLand"));
            groundHitWaterVfx = VFXData.createAdditiveSpine(getConfigString("groundHitBlastWater"));
            groundHitCriticalWaterVfx = VFXData.createAdditiveSpine(getConfigString("groundHitBlastCriticalWater"));
            airBlastWaterVfx = VFXData.createAdditiveSpine(getConfigString("airBlastWater"));
            airBlastCriticalWaterVfx = VFXData.createAdditiveSpine(getConfigString("airBlastCriticalWater"));

            groundHitLandScale = getConfigFloat("groundHitBlastLandScale");
            groundHitCriticalLandScale = getConfigFloat("groundHitBlastCriticalLandScale");
            airBlastLandScale = getConfigFloat("airBlastLandScale");
            airBlastCriticalLandScale = getConfigFloat("airBlastCriticalLandScale");
            groundHitWaterScale = getConfigFloat("groundHitBlastWaterScale");
            groundHitCriticalWaterScale = getConfigFloat("groundHitBlastCriticalWaterScale");
            airBlastWaterScale = getConfigFloat("airBlastWaterScale");
            airBlastCriticalWaterScale = getConfigFloat("airBlastCriticalWaterScale");
            grenadeAnimationId = PlatformService.getStringId(getConfigStringOrDefault("grenadeAnimationName","playerGrenade"));
            grenadeCriticalAnimationId = PlatformService.getStringId(getConfigStringOrDefault("grenadeCriticalAnimationName","playerGrenade"));
        }
    }

    @Override
    public void reset() {
    // Hands the grenade back to grenadePool for reuse, so grenadePool must be non-null.
    grenadePool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g,Point cameraOffset){
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraOffset);
    }


    @Override
    public void disposeFields() {
        // isReleasing blocks re-entry if base disposal calls back into disposeFields.
        if(isReleasing) return;
        isReleasing = true;
        super.disposeFields();
        isReleasing = false;
    }

    @Override
    public void deactivate() {
        // Returns early if the die animation is already playing, so VFX
        // spawns only once.
        if (animation.currentAnimationId == dieAnimationId || animation.currentAnimationId == dieCriticalAnimationId) return;
        // The hit effect is spawned at the current position with its matching scale. Zeroing
        // offset and offsetX afterwards keeps the grenade still while the die animation plays.
        VFXData hitVFX = getHitVfx();
        VFXData.spawnAtCoords(hitVFX, position.x, position.y, false, -1, 0, getHitVfxScale() ,false, this, false, null);
        animation.play(hasJetTrail ? dieCriticalAnimationId : dieAnimationId, true, 1);
        offset.x = 0;
        offset.y = 0;
        offsetX = 0;
    }
}
