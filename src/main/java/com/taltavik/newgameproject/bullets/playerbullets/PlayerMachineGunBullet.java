/*
 * A pooled player machine-gun bullet that flies along its angle and is drawn from a shared Spine
 * skeleton. spawn takes an instance from the static pool, activate rebuilds its state from
 * BulletData, and the bullet is added both as a PolygonMap entity and to gameObjects. reset hands
 * it back to the pool. The CSV config is static: the first constructor loads it, all instances
 * share it, and resetStatics releases it and disposes every pooled bullet.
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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerMachineGunBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    public boolean isReleasing = false;
    public PlayerMachineGunBullet() {
        super(600, 1);
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        SpineSkeleton skeleton = animation.skeleton;
        if (skeleton != null) {
            impactBone = skeleton.skeleton.findBone("bloodBone");
        }

        // The collision is built once here and reused across activations; activate only refreshes
        // it from the sprite.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        scoreValue = 2;
    }

    public static void clearStatics() {
        config = null;
        pool = null;
        config = null;
        pool = null;
        config = null;
        pool = null;
        config = null;
        Bullet.initPool(pool, PlayerMachineGunBullet.class);
        pool = null;
    }

    /**
     * Releases the shared config, disposes each bullet held in the pool's lists (skipping null
     * slots), then clears and drops the pool.
     */
    public static void resetStatics(){
        if (config != null){
            config.release();
            config = null;
        }
        if (pool !=null)
        {
            Object [] entityArray = pool.pooledObjects.toArray();
            for (int i=0;i < pool.pooledObjects.size();i++) {
                ArrayList entityList = (ArrayList)entityArray[i];
                for (int j=0;j < entityList.size();j++)
                {
                    if (entityList.get(j) != null)
                    {
                        ((PlayerMachineGunBullet)entityList.get(j)).disposeFields();
                    }
                }
                entityList.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void updateBehaviour() {
        // The root bone's scale follows the bullet's scale every frame before the velocity is
        // recomputed from the angle.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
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
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/MachineGun.csv");
        }
    }

    @Override
    public void handleIntEvent(int evtId) {}

    @Override
    public void handleAnimationEventData(int eventIndex, float colorIntensityStartDelayVariance, String stringArg) {

    }

    @Override
    public void releaseResources() {}

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g,Point cameraOffset){
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraOffset);
    }

    public static PlayerMachineGunBullet spawn(BulletData data){
        // Returns null after logging when the pool has no free bullet, so callers must check the
        // result.
        PlayerMachineGunBullet fromPool = (PlayerMachineGunBullet) pool.getObject(PlayerMachineGunBullet.class);
        if(fromPool == null){
            Bullet.logPoolEmpty("PlayerMachineGunBullet");
            return null;
        }
        fromPool.activate(data);
        PolygonMap.getInstance().addEntity(fromPool);
        PolygonMap.getInstance().gameObjects.add(fromPool);
        return fromPool;
    }

    public void activate(BulletData data) {
        // Pool state is cleared first and BulletData applied next; hasJetTrail is read only after
        // setupFromData has run.
        resetForPool();
        setupFromData(data);
        // Returns the bones to the setup pose so a pose left from the bullet's previous use does
        // not carry into the new animation.
        animation.skeleton.skeleton.setToSetupPose();
        int animId = hasJetTrail ? data.criticalAnimationId : data.animationId;
        int vfx = hasJetTrail ? data.criticalImpactEffectId : data.impactEffectId;
        animation.play(animId,true, -1);
        impactEffectId = vfx;
        // Updated once right away so the skeleton is posed before collision.updateFromSprite reads
        // it.
        animation.update();

        // HP starts equal to damage, and useAlternateSpeed picks config.chargedSpeed over
        // config.speed as the start speed.
        maxHP = currentHP = damage;
        startX = data.useAlternateSpeed ? config.chargedSpeed : config.speed;



        // A recycled bullet may still carry the remove mark and the hit list from its last flight;
        // both are cleared so it can hit the same targets again.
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
