/*
 * A general-purpose pooled player bullet whose look and motion come entirely from a BulletData.
 * create takes an instance from the static pool, runs setup and registers the bullet with the
 * map's entity and collision lists; if the pool is empty it logs this and returns null. setup
 * clears the previous use, picks one of two skeleton animations (the secondary one is drawn
 * additively), copies the data fields, plays the requested animation and builds a fresh AABB
 * collider on the playerBullet layer. releaseResources drops that collider and hides the bullet,
 * and reset returns it to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerCustomBullet extends Bullet {

    public static ObjectPool pool;
    public boolean mirrored = false;
    public boolean destroying = false;
    /**
     * Keeps the primary animation built in the constructor, because setup may overwrite animation
     * with secondaryAnimation; without this field the primary would be lost after the first
     * secondary shot.
     */
    public Animation altAnimation;

    public PlayerCustomBullet() {
        super(117, 1);
        // Two skeleton instances from the same shared data let each shot choose either one without
        // rebuilding.
        secondaryAnimation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        altAnimation = animation;
        if (animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
    }

    public static void dropStaticReferences() {
        pool = null;
    }

    public static PlayerCustomBullet create(BulletData bulletData) {
        // pool must be assigned first; getObject returning null means the pool is exhausted, and
        // callers must handle the null result.
        PlayerCustomBullet bullet = (PlayerCustomBullet) pool.getObject(PlayerCustomBullet.class);
        if (bullet == null) {
            Bullet.logPoolEmpty("PlayerCustomBullet");
            return null;
        }
        // setup runs before registration, so the bullet enters the map lists already configured.
        bullet.setup(bulletData);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void resetStatics() {
        if (pool != null) {
            Object[] lists = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.count(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((PlayerCustomBullet) list.get(j)).disposeFields();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void releaseResources() {
        // The collider is discarded here and rebuilt by setup on the next reuse.
        this.collision = null;
        this.isHidden = true;
        // A small blast is spawned at impactBone only if the bullet has no impact VFX, has not
        // impacted, has no impact effect id (0) and is still inside objectRemoveRect. For example,
        // a bullet that had already hit something, or had leaving the area, spawns nothing.
        if (this.impactVfx == null && !this.hasImpacted && this.impactEffectId == 0 && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            VFX.spawn(VFX.smallBlast, this.impactBone.getWorldX(), this.impactBone.getWorldY(), 1, this);
        }
    }

    @Override
    public void updateBehaviour() {
        // mirrored is copied from data.applyGravity in setup, so only bullets created with that
        // flag receive gravity before their velocity is recomputed from the angle.
        if (this.mirrored) {
            applyGravity();
        }
        BulletUtils.updateVelocityFromAngle(this);
    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    public void setup(BulletData data) {
        // Clears state left from the previous use before any new data is applied.
        resetForPool();
        if (data.useSecondaryAnimation) {
            this.animation = this.secondaryAnimation;
            this.drawnAdditive = true;
        } else {
            this.animation = this.altAnimation;
            this.drawnAdditive = false;
        }
        // Resets the pose so bone transforms from the previous playback do not carry into the new
        // shot.
        this.animation.skeleton.skeleton.setToSetupPose();
        setupFromData(data);
        Point point = this.offset;
        // offset holds the data's velocity and startX holds its speed.
        point.set(data.velocityX, data.velocityY);
        this.startX = data.speed;
        this.maxHP = data.hp;
        this.currentHP = data.hp;
        this.mirrored = data.applyGravity;
        this.impactEffectId = data.impactEffectId;
        this.animation.play(data.animationId, false, -1);
        // The root bone takes the entity's scale so that the drawn skeleton matches it.
        this.animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        this.animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        // Applies the new animation and root scale to the skeleton now rather than on the next
        // frame's update.
        this.animation.update();
        this.maxFallSpeed = 10.0f;
        // A reused bullet starts with an empty hit list, so entities it hit in an earlier use can
        // be hit again.
        this.hitEntities.removeAll();
        onCreated();
        // A new collider is needed on every setup because releaseResources set the old one to
        // null.
        this.collision = new CollisionAABB(this, 0, 0);
        this.collision.setLayer("playerBullet");
        this.isHidden = false;
        // The bullet starts not deactivated.
        setDeactivated(false);
        // Runs last, after the position, velocity and animation have been set from the data.
        initEffects(data);
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point point) {
        SpineSkeleton.draw(batch, this.animation.skeleton.skeleton, point);
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void onAfterHit(GameObject gameObject) {

    }

    // Guards against re-entrant disposal through the superclass.
    @Override
    public void disposeFields() {
        if (!this.destroying) {
            this.destroying = true;
            // altAnimation is disposed before the superclass disposal and then cleared, so a
            // second disposeFields cannot release it twice.
            if (this.altAnimation != null) {
                // The alternate animation is disposed here; the superclass disposal that follows
                // runs after it.
                this.altAnimation.dispose();
            }
            this.altAnimation = null;
            super.disposeFields();
            this.destroying = false;
        }
    }

    @Override
    public void handleIntEvent(int i) {
    }

    @Override
    public void handleAnimationEventData(int i, float f, String str) {

    }
}
