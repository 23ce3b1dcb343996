/*
 * A pooled player rocket that flies along its angle and plays a hit sound when it damages a
 * visible target. spawn takes an instance from the static pool, activate rebuilds its state from
 * BulletData, and the rocket is added both as a PolygonMap entity and to gameObjects. reset
 * returns it to the pool. The CSV config is static: the first constructor loads it, all rockets
 * share it, and resetStatics releases it and disposes every pooled rocket.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class Rocket extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    public boolean isReleasing = false;

    public Rocket() {
        super(104, 1);
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        SpineSkeleton skeleton = animation.skeleton;
        if (skeleton != null) {
            impactBone = skeleton.skeleton.findBone("bloodBone");
        }
        // The collision is built once and reused across activations; activate only refreshes it
        // from the sprite.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayer("playerBullet");
        scoreValue = 8;
    }

    public static void clearStatics() {
        config = null;
        pool = null;
    }

    /**
     * Releases the shared config, disposes each rocket in the pool's lists (skipping null slots),
     * empties each list, then clears and drops the pool.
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
                        ((Rocket) entityList.get(j)).disposeFields();
                    }
                }
                entityList.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void markImpacted(){

    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void updateBehaviour() {
        // The root bone's scale follows the rocket's scale every frame before the velocity is
        // recomputed from the angle.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletUtils.updateVelocityFromAngle(this);
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onAfterHit(GameObject target) {

    }

    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Rocket.csv");
        }
    }
    @Override
    public void handleIntEvent(int evtId) {
    }

    @Override
    public void handleAnimationEventData(int eventIndex, float colorIntensityStartDelayVariance, String stringArg) {
    }

    @Override
    public void applyDamage(float damage, GameObject other) {
        // Damage is applied first. Sound id 229 then plays at currentVolume only when the target
        // is visible and its enemy has not disabled hit sounds, so other.enemy must be non-null
        // here.
        super.applyDamage(damage, other);
        if(other.visible && !other.enemy.hitSoundDisabled){
            SoundManager.playSound(229, currentVolume, false);
        }
    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraOffset);
    }

    public static Rocket spawn(BulletData data) {
        // Returns null after logging when the pool has no free rocket, so callers must check the
        // result.
        Rocket fromPool = (Rocket) pool.getObject(Rocket.class);
        if (fromPool == null) {
            Bullet.logPoolEmpty("Rocket");
            return null;
        }
        fromPool.activate(data);
        PolygonMap.getInstance().addEntity(fromPool);
        PolygonMap.getInstance().gameObjects.add(fromPool);
        return fromPool;
    }

    public void activate(BulletData data) {
        resetForPool();
        setupFromData(data);
        // Resets the bones to the setup pose so the previous flight's pose does not leak into the
        // new animation.
        animation.skeleton.skeleton.setToSetupPose();
        // hasJetTrail picks the critical animation; impactEffectId is not changed here.
        int animId = hasJetTrail ? data.criticalAnimationId : data.animationId;
        animation.play(animId, true, -1);
        // Posed right away so collision.updateFromSprite below reads this animation's pose.
        animation.update();
        // HP starts equal to damage, and useAlternateSpeed selects config.chargedSpeed instead of
        // config.speed.
        maxHP = currentHP = damage;
        startX = data.useAlternateSpeed ? config.chargedSpeed : config.speed;
        // Clears the remove mark and the hit list from the rocket's last use so it can fly and hit
        // again.
        setRemove(false);

        hitEntities.removeAll();

        onCreated();
        collision.updateFromSprite();
        collision.setLayer("playerBullet");
        initEffects(data);
    }

    @Override
    public void disposeFields() {
        if(isReleasing) return;
        isReleasing = true;
        super.disposeFields();
        isReleasing = false;
    }
}
