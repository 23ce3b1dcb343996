/*
 * Pooled player missile with two flight modes chosen at spawn. A vertical shot starts in the loop
 * animation with positionZ 90 and moves along offset.y at half the config speed while under
 * gravity. Otherwise the missile plays start, then transition, then loop, driven by int events. It
 * drops under gravity until the loop begins, then flies along offset.x at the config speed. Config
 * is loaded once from CSV into a static field shared by every missile. Release spawns a big in-air
 * explosion when the missile has not already impacted.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AircraftMissile extends Bullet{
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean releasing = false;
    public boolean isVerticalShot;

    /**
     * Returns null after logging when the pool is empty. init runs before the missile is added to
     * the map's lists.
     */
    public static AircraftMissile spawn(BulletData initData, boolean isVerticalShot) {
        AircraftMissile bullet = (AircraftMissile)pool.getObject(AircraftMissile.class);
        if (bullet == null) {
            Bullet.logPoolEmpty("AircraftMissile");
            return null;
        }
        bullet.init(initData, isVerticalShot);
        PolygonMap.getInstance().entities.add(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    public static void resetStatics() {
        if (config != null) {
            config.release();
        }
        config = null;
        if (pool != null) {
            Object[] arr = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.count(); i++) {
                ArrayList list = (ArrayList)arr[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((AircraftMissile)list.get(j)).disposeFields();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }
    public AircraftMissile() {
        super(113, 1);
        // Loads the shared config only when no earlier instance has done so.
        this.loadConfig();

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayer("playerBullet");
    }

    @Override
    public void releaseResources() {
        isHidden = true;
        // The explosion is spawned only when no impact effect exists, no impact happened and the
        // missile is still inside the object remove rectangle. It is placed at impactBone, which
        // the constructor sets only when a skeleton exists.
        if (impactVfx == null && !hasImpacted && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            VFX.spawn(VFX.inAirExplosionBig, impactBone.getWorldX(), impactBone.getWorldY(), false, 1, this);
        }
    }
    @Override
    public void updateBehaviour() {
        if (isVerticalShot) {
           
            applyGravity();
            // Vertical shots move at half speed. With offset.y 1, startX 12 and animationSpeed 1,
            // the missile gains 6 units per frame on top of gravity.
            position.y += (offset.y * animationSpeed * startX / 2);
        } else {
            // Horizontal travel starts only once the loop animation is playing. During start and
            // transition, y moves by offset.y scaled by animationSpeed alone, with no speed
            // factor.
            if (animation.currentAnimationId == Constants.BulletState.AIRCRAFT_MISSILE_LOOP) {
                position.x += (offset.x * startX * animationSpeed);
            } else {
                applyGravity();
                position.y += (offset.y * animationSpeed);
            }
        }
    }

    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AircraftMissile.csv");
        }
    }

    @Override
    public void handleIntEvent(int intEvent) {
        // The int-event ids match the animation state constants, so an event named after the
        // current phase advances to the next. Vertical shots begin in the loop and never need this
        // chain.
        if(intEvent == Constants.BulletState.AIRCRAFT_MISSILE_START){
            animation.play(Constants.BulletState.AIRCRAFT_MISSILE_TRANSITION, false, 1);
        }else if(intEvent == Constants.BulletState.AIRCRAFT_MISSILE_TRANSITION){
            animation.play(Constants.BulletState.AIRCRAFT_MISSILE_LOOP, false, -1);

        }
    }
    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point cameraPos) {
        SpineSkeleton.draw(graphics, animation.skeleton.skeleton, cameraPos);

    }

    @Override
    public void disposeFields() {
        if (releasing) {
            return;
        }

        // releasing blocks a nested call from disposing this missile twice.
        releasing = true;
        super.disposeFields();
        releasing = false;
    }

    public void init(BulletData data, boolean isVerticalShot) {
        resetForPool();
        setupFromData(data);
        // The owner is copied from the data explicitly after setupFromData.
        this.owner = data.owner;
        this.isVerticalShot = isVerticalShot;

        animation.skeleton.skeleton.setToSetupPose();

        if (isVerticalShot) {
            animation.play(Constants.BulletState.AIRCRAFT_MISSILE_LOOP, false, -1);
            // Vertical shots are given a fixed positionZ of 90.
            positionZ = 90;
        } else {
            animation.play(Constants.BulletState.AIRCRAFT_MISSILE_START, false, 1);
        }
        animation.skeleton.skeleton.getRootBone().setScale(data.scaleX, data.scaleY);

        // A data.hp of 0 means the config HP is used.
        float tempHP = data.hp;
        // For example, data.hp 5 keeps 5, and data.hp 0 takes config.hp.
        currentHP = tempHP == 0.0f ? config.hp : tempHP;
        maxHP = currentHP;
        // Damage and speed always come from the config.
        this.damage = config.damage;
        startX = config.speed;

        // offsetX carries the config gravity, and maxFallSpeed caps downward speed.
        offsetX = config.gravity;
        maxFallSpeed = config.maxDownwardVelocity;
        setRemoved(false);
        isHidden = false;

        // Clearing the hit map on reuse stops hits from a previous life blocking new ones.
        hitEntities.removeAll();
        onCreated();
        collision.updateFromSprite();
        collision.setLayer("playerBullet");
        initEffects(data);
    }

    
    @Override
    public void handleAnimationEventData(int trackIndex, float loopCount, String eventName){

    }

    @Override
    public void onAfterHit(GameObject other) {
    }

    @Override
    public void onHitTarget(GameObject other) {
    }
}
