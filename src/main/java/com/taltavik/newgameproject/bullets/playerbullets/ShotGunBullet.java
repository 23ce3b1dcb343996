/*
 * A pooled player shotgun bullet whose own update steps never change its position; it only
 * animates, refreshes its hitbox and checks polygons. updateMovement fixes the per-frame order,
 * and any int event from its animation deactivates it. The config and pool are static and shared,
 * while each instance builds its own normal and critical hit effects from the config's anim and
 * criticalAnim entries. Its damage, bounds and child hooks are left empty.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ShotGunBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    public VFXData hitVfx;
    public VFXData criticalHitVfx;
    public boolean isReleasing = false;

    public ShotGunBullet() {
        super(109, 1);
        // Shotgun bullet assets are loaded before the skeleton is built from
        // BitmapCacher.shotGunBulletSkeleton.
        BitmapCacher.loadShotGunBullets();
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.shotGunBulletSkeleton);
        SpineSkeleton skeleton = animation.skeleton;
        if (skeleton != null) {
            impactBone = skeleton.skeleton.findBone("bloodBone");
        }


        scoreValue = 3;
        // Created per instance rather than shared, after loadConfig, so both keys must be present
        // in the config.
        hitVfx = VFXData.createAdditiveSpine(config.attributes.get("anim"));
        criticalHitVfx = VFXData.createAdditiveSpine(config.attributes.get("criticalAnim"));
    }

    public static void clearStatics() {
        config = null;
        pool = null;
    }

    /**
     * Releases the shared config, disposes each pooled bullet (skipping null slots), empties each
     * list, then clears and drops the pool.
     */
    public static void resetStatics() {
        if (config != null) {
            config.release();
            config = null;
        }
        if (pool != null) {
            Object[] entityArray = pool.pooledObjects.toArray();
            for (int i = 0; i < pool.pooledObjects.size(); i++) {
                ArrayList entityList = (ArrayList) entityArray[i];
                for (int j = 0; j < entityList.size(); j++) {
                    if (entityList.get(j) != null) {
                        ((ShotGunBullet) entityList.get(j)).disposeFields();
                    }
                }
                entityList.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void updateBehaviour() {
    }

    @Override
    public void applySimpleObjectOffset() {
    }

    @Override
    public void updateMovement() {
        // Behaviour and offset are empty in this class, so the bullet stays put. The hitbox is
        // refreshed after the animation update so it matches this frame's pose.
        updateBehaviour();
        applySimpleObjectOffset();
        checkPolygonCollision();
        animation.update();
        updateHitbox();
        checkOutOfBounds();
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onAfterHit(GameObject target) {

    }
    @Override
    public void updateHitbox(){
        collision.updateFromSprite();
    }
    @Override
    public void onCreated() {
        // Copies the collision extents into the bound fields, so collision must be non-null and
        // already updated.
        boundLeft = collision.getMinX();
        boundRight = collision.getMaxX();
        boundTop = collision.getMinY();
        boundBottom = collision.getMaxY();
    }

    /**
     * Left empty, so this bullet is never removed here for leaving the update area.
     */
    @Override
    public void checkOutOfBounds() {

    }


    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/ShotGun.csv");
        }
    }

    /**
     * Empty, as is receiveDamage, so this bullet neither applies nor takes damage through these
     * hooks.
     */
    @Override
    public void applyDamage(float incomingDamage, GameObject other) {

    }

    @Override
    public void handleIntEvent(int evtId) {
        // Any int event, whatever its id, ends the bullet.
        deactivate();
    }

    @Override
    public void handleAnimationEventData(int eventIndex, float colorIntensityStartDelayVariance, String stringArg) {

    }

    @Override
    public void onChildEvent(int evtId, Entity child) {
    }

    @Override
    public void receiveDamage(Entity parent, float xMultiplier) {
    }

    @Override
    public void reset() {
        // Hands the bullet back to the static pool for reuse, so pool must be non-null.
        pool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraOffset);
    }


    @Override
    public void disposeFields() {
        if(isReleasing) return;
        isReleasing = true;
        super.disposeFields();
        isReleasing = false;
    }
}
