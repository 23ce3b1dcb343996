/*
 * The invisible damage segment of the fire stream: a pooled bullet with an AABB on the
 * playerBullet layer. create takes an instance from the pool, records its id in lastId, runs setup
 * and adds it to both the map's entities and its gameObjects. setup turns the data's direction
 * into an angle, sizes the collider and starts a 0.9 lifetime timer and a 0.5 hit-reset timer.
 * Each frame, updateBehaviour advances those timers and moves the collider forward by startX, and
 * updateHitbox reshapes the box for the current angle.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

public class PlayerFireStreamBulletCollider extends Bullet {
    /**
     * Entity id of the most recent collider returned by create; each call overwrites it.
     */
    public static int lastId;
    public static ObjectPool pool;
    public Timer colliderDelayTimer;
    public Timer effectTimer;

    public PlayerFireStreamBulletCollider() {
        super(123, 1);
        this.collision = new CollisionAABB(this);
        this.collision.setLayer("playerBullet");
        this.scoreValue = 13;
        this.colliderDelayTimer = new Timer(0.9f);
        this.effectTimer = new Timer(0.5f);
        // Fixed at 17 and passed to BulletUtils.moveForward on every update.
        this.startX = 17.0f;
    }

    public static PlayerFireStreamBulletCollider create(BulletData data) {
        PlayerFireStreamBulletCollider collider = (PlayerFireStreamBulletCollider) pool.getObject(PlayerFireStreamBulletCollider.class);
        if (collider == null) {
            logPoolEmpty("PlayerFireStreamBulletCollider");
            return null;
        }
        // Recorded before setup, and only when the pool supplied an instance.
        lastId = collider.entityId;
        collider.setup(data);
        PolygonMap.getInstance().addEntity(collider);
        PolygonMap.getInstance().gameObjects.add(collider);
        return collider;
    }

    // Stretches the hitbox along the stream's direction.
    @Override
    public void updateHitbox() {
        // At an angle of 0 the box is 200 by 100, at 90 it is 100 by 200, and at 45 both sides are
        // about 0.707 times 300, roughly 212.
        float angle = this.angleDegrees;
        float width = Math.abs(Utility.cosDegrees(angle)) * 200.0f + Math.abs(Utility.sinDegrees(angle)) * 100.0f;
        float height = Math.abs(Utility.cosDegrees(angle)) * 100.0f + Math.abs(Utility.sinDegrees(angle)) * 200.0f;
        this.collision.aabb.updateBounds(Math.abs(width), Math.abs(height));
    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void updateBehaviour() {
        // When the 0.9 time-unit delay runs out, the collider sets itself deactivated, once, so
        // from then on the map skips it.
        if (this.colliderDelayTimer.advance(this.animationSpeed)) {
            this.colliderDelayTimer.stop();
            setDeactivated(true);
        }
        if (this.effectTimer.advance(this.animationSpeed)) {
            // Clearing the hit list every 0.5 lets a target still inside the collider be hit
            // again.
            this.hitEntities.removeAll();
        }
        BulletUtils.moveForward(this, this.startX);
    }

    @Override
    public void onCreated() {
        // Bounds are copied from the collider's current extents, so they follow whatever size
        // updateBounds last set.
        this.boundLeft = this.collision.getMinX();
        this.boundRight = this.collision.getMaxX();
        this.boundTop = this.collision.getMinY();
        this.boundBottom = this.collision.getMaxY();
    }

    @Override
    public void reset() {
        // Stopping the timer keeps a pooled instance from carrying a running timer; setup restarts
        // it on reuse.
        if (this.colliderDelayTimer.isRunning()) {
            this.colliderDelayTimer.stop();
        }
        pool.returnObject(this);
    }

    public void setup(BulletData data) {
        // Clears the previous use before the new data is applied.
        resetForPool();
        setupFromData(data);
        this.maxHP = data.hp;
        this.currentHP = data.hp;
        setDeactivated(false);
        this.boundLeft = this.position.x - 100.0f;
        this.boundRight = this.position.x + 100.0f;
        this.boundTop = this.position.y - 100.0f;
        this.boundBottom = this.position.y + 100.0f;
        // offset is read as the direction. With no vertical component, the angle is 0 when X is
        // positive and 180 otherwise; for example, offset (0, 0) gives 180.
        if (this.offset.y == 0.0f) {
            this.angleDegrees = this.offset.x > 0.0f ? 0.0f : 180.0f;
        } else {
            this.angleDegrees = Utility.atan2Degrees(this.offset.x, -this.offset.y);
        }
        this.hitEntities.removeAll();
        // The collider starts as a 100 by 100 box until updateHitbox reshapes it, and onCreated
        // then copies its extents into the bounds.
        this.collision.aabb.updateBounds(100.0f, 100.0f);
        onCreated();
        this.colliderDelayTimer.start();
        this.effectTimer.start();
        initEffects(data);
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point point) {
        // Only the collision shape and a debug shape are drawn; the collider has no sprite.
        this.collision.draw(batch, point);
        renderDebugShape(batch, point);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void handleIntEvent(int i) {
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void onAfterHit(GameObject gameObject) {

    }

    @Override
    public void handleAnimationEventData(int i, float f, String str) {

    }
}
