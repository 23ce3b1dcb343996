/*
 * Pooled player bomb that moves in a straight line along offset at the config speed. It ignores
 * world geometry for 0.22 s after each init, then samples one offset step ahead with a masked
 * polygon lookup to decide when to deactivate. Damage is deduplicated through the static
 * AirStrikePlane.hitEntities map, which every bomb shares. As a result, an entity is only hit
 * while it has no entry there. Config is read once from CSV into a static field that all bombs
 * share. resetStatics releases the config and disposes every pooled bomb.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AirStrikeBomb extends Bullet{
    public static ObjectPool pool;
    /**
     * Shared by all bombs and loaded lazily by the first constructor call.
     */
    public static ConfigrationAttributes config;
    public boolean releasing = false;

    public Timer dropTimer; // timer for checkpolygon after bomb drop

    /**
     * Returns null after logging when the pool is empty. Otherwise the bomb is initialised before
     * it is added to the map's entity and object lists.
     */
    public static AirStrikeBomb spawn(BulletData initData) {
        AirStrikeBomb bullet = (AirStrikeBomb)pool.getObject(AirStrikeBomb.class);
        if (bullet == null) {
            Bullet.logPoolEmpty("AirStrikeBomb");
            return null;
        }
        bullet.init(initData);
        PolygonMap.getInstance().entities.add(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    public static void resetStatics() {
        // The shared config is released before the pooled bombs are disposed.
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
                        ((AirStrikeBomb)list.get(j)).disposeFields();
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
    public AirStrikeBomb() {
        super(115, 1);
        // loadConfig must run before applyConfig, because the static config is null until the
        // first bomb is built.
        this.loadConfig();
        applyConfig(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayer("playerBullet");
        // The 0.22 s duration is set again in init each time the instance is reused.
        dropTimer = new Timer(.22f);
        scoreValue = 312;

    }

    @Override
    public void releaseResources() {
        setRemoved(true);
    }
    @Override
    public void updateBehaviour() {
         // The step is offset scaled by speed and animationSpeed. For example, offset (0, 1),
         // startX 10 and animationSpeed 1 move the bomb 10 units in y per frame.
         position.y += (offset.y * startX * animationSpeed);
         position.x += (offset.x * startX * animationSpeed);
    }

    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AirStrikeBomb.csv");
        }
    }

    @Override
    public void checkOutOfBounds() {
        // Removal is only considered once the bomb is more than 300 units past the camera's
        // bottom. Leaving by any other edge never calls the base check.
        if (position.y > CameraController.getBottom() + 300) {
            super.checkOutOfBounds();
        }
    }

    @Override
    public void checkPolygonCollision() {
        // Check world collision
        if (dropTimer.isRunning()) {
            // During the grace window no world check happens, including on the frame the timer
            // finishes.
            if (dropTimer.advance(animationSpeed)) {
                dropTimer.stop();
            }
            return;
        }

        // Samples the point one offset step ahead of the current position.
        float checkX = position.x + offset.x;
        float checkY = position.y + offset.y;
         
        int collisionLayers = CollisionPoly.DEATH_FLAG;

        // Bombs of subtype 2 are also stopped by polygons flagged to ignore enemy bullets.
        if (subTypeId == 2) {
            collisionLayers = CollisionPoly.DEATH_FLAG | CollisionPoly.IGNORE_ENEMY_BULLETS_FLAG;
        }

        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyMasked(checkX, checkY, collisionLayers);
        if (poly != null) {
            // polys flagged against player bullets only count when they obstruct air strike bombs
            boolean verifyPoly = isBlockingPoly(poly);
            if (verifyPoly && !poly.obstructAirStrikeBomb) {
                poly = null;
            }
        }

        // Polygons that ignore bullets never stop the bomb. One-way polygons stop it only when it
        // is not rising, and all other polygons stop it at once.
        if (poly != null && (!poly.ignoreBullets)) {
            // One-way polys stop the bomb only when it is not rising.
            if (poly.ignoreRisingBullets) {
                if(!isRising())
                {
                    initialized = true;
                    deactivate();
                }
            } else {
                initialized = true;
                deactivate();
            }
        }
    }

    /**
     * Returns true when the polygon carries the ignore-player-bullets flag.
     */
    public final boolean isBlockingPoly(CollisionPoly poly) {
        return (poly.collisionFlags & CollisionPoly.IGNORE_PLAYER_BULLETS_FLAG) != 0;
    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }
  
    public void init(BulletData data) {
        resetForPool();
        setupFromData(data);
        animation.skeleton.skeleton.setToSetupPose();

        // Bullet data with a jet trail selects the trail variant of the looping bomb animation.
        int state = hasJetTrail ? Constants.BulletState.AIR_STRIKE_BOMB_TRAIL : Constants.BulletState.AIR_STRIKE_BOMB;
        animation.play(state, true, -1);

        animation.update();
        // scaleX and scaleY from the data become the skeleton root scale.
        animation.skeleton.skeleton.getRootBone().setScale(data.scaleX, data.scaleY);

        // HP and speed always come from the config, whatever the BulletData holds.
        maxHP = currentHP = config.hp;
        startX = config.speed;

        // offsetX holds config gravity. updateBehaviour here does not apply gravity itself.
        offsetX = config.gravity;
        maxFallSpeed = config.maxDownwardVelocity;

        // Writes back into the caller's BulletData: startY becomes 180 minus the current
        // positionZ. For example, a positionZ of 90 gives 90.
        data.startY = (float)(180) - positionZ;
        setRemoved(false);
        
        // The bomb's own map is cleared on reuse, but isCollidingWith tracks hits in
        // AirStrikePlane.hitEntities.
        hitEntities.removeAll();
        onCreated();
        collision.updateFromSprite();
        collision.setLayer("playerBullet");

        // The grace timer is restarted for every reuse of the pooled instance.
        dropTimer.setDurationSeconds(.22f);
        dropTimer.start();
        initEffects(data);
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

        releasing = true;

        if (dropTimer != null) {
            dropTimer.pulse();
        }
        dropTimer = null;

        super.disposeFields();
        releasing = false;
    }


    @Override
    public boolean isCollidingWith(GameObject other) {
        // Keyed by entity id in a static map that all bombs share, so a second bomb skips an
        // entity the first already damaged. Always returns false.
        if (AirStrikePlane.hitEntities.get(other.getEntityId()) == null) {
            AirStrikePlane.hitEntities.put(other.getEntityId(), other);
            applyHitDamage(other);
        }
        return false;
    }

    @Override
    public boolean isVisibleIn(Rect area) {
        return true;
    }

    @Override
    public boolean isOnScreen(Rect area) {
        return true;
    }
    
    // dummy implementations below
    @Override
    public void handleIntEvent(int intEvent) {}

    @Override
    public void handleAnimationEventData(int trackIndex, float loopCount, String eventName) {}

    @Override
    public void onAfterHit(GameObject other) {}

    @Override
    public void onHitTarget(GameObject other) {}
}
