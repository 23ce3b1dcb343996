/*
 * A pooled player tank machine-gun bullet that flies along its angle with one fixed animation.
 * spawn takes an instance from the static pool and activate rebuilds it from BulletData, including
 * owner and damage. EntityCreatorAlphaGuns2 then registers it with the map, and reset returns it
 * to the pool. Its CollisionSpineAABB is created anew on every activate rather than in the
 * constructor, so collision exists only after the first activation. The CSV config is static,
 * loaded once and shared, and resetStatics releases it with every pooled bullet.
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
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerTankMachineGunBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    public boolean isReleasing = false;
    public PlayerTankMachineGunBullet() {
        super(110, 1);
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        SpineSkeleton skeleton = animation.skeleton;
        if (skeleton != null) {
            impactBone = skeleton.skeleton.findBone("bloodBone");
        }

        // No collision is built here; activate creates it, so a bullet must be activated before it
        // is updated.
        scoreValue = 2;
    }

    public static void clearStatics() {
        config = null;
        pool = null;
    }

    /**
     * Releases the shared config, disposes each bullet in the pool's lists (skipping null slots),
     * empties each list, then clears and drops the pool.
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
                        ((PlayerTankMachineGunBullet)entityList.get(j)).disposeFields();

                    }
                }

                entityList.clear();

            }
            pool.clear();
        }
        pool =null;
    }


    @Override
    public void updateBehaviour() {
        // Velocity first, then the world transform, then the hitbox, so the collision box matches
        // the skeleton pose computed this frame.
        BulletUtils.updateVelocityFromAngle(this);
        animation.skeleton.skeleton.updateWorldTransform();
        collision.updateFromSprite();
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onAfterHit(GameObject target) {

    }


    @Override
    public void handleIntEvent(int evtId) {}

    @Override
    public void handleAnimationEventData(int eventIndex, float colorIntensityStartDelayVariance, String stringArg) {

    }

    @Override
    public void releaseResources() {}

    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerTankMachineGunBullet.csv");
        }
    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g,Point cameraOffset){
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraOffset);
    }

    public static PlayerTankMachineGunBullet spawn(BulletData data){
        // Returns null after logging when the pool has no free bullet, so callers must check the
        // result.
        PlayerTankMachineGunBullet fromPool = (PlayerTankMachineGunBullet) pool.getObject(PlayerTankMachineGunBullet.class);
        if(fromPool == null){
            Bullet.logPoolEmpty("PlayerTankMachineGunBullet");
            return null;
        }
        fromPool.activate(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(),fromPool,null);
        return fromPool;
    }

    public void activate(BulletData data) {
        // Pool state is cleared before BulletData is applied, and owner is copied from the data
        // explicitly.
        resetForPool();
        setupFromData(data);
        owner = data.owner;
        // Always the same animation, whatever BulletData holds; no critical variant is chosen.
        animation.play(Constants.BulletState.playerTankMachineGunBullet,true, -1);
        animation.update();

        // HP then equals the damage.
        damage = data.damage;
        maxHP = currentHP = damage;
        // The start speed is always config.speed, with no alternate-speed choice.
        startX = config.speed;
        setRemove(false);

        // Clears the hit list left from the previous flight so the reused bullet can hit those
        // targets again.
        hitEntities.removeAll();

        onCreated();
        // A fresh collision is built on each activation, after onCreated, and put on the
        // playerBullet layer.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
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
