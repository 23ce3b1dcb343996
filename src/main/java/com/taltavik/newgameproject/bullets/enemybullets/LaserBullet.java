package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * Enemy laser bullet taken from a shared static pool, moved straight forward each frame and drawn
 * with the bullet skeleton.
 */
public class LaserBullet extends Bullet {

    public static ObjectPool bulletPool;
    public static ConfigrationAttributes config;

    public LaserBullet() {
        super(605, 2);
        // The config has to be loaded before applyConfig, which reads from it, so the first
        // instance triggers the CSV load.
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
        // Bones
        if (animation.skeleton != null) {
            // Stays null when the skeleton failed to load, so code using impactBone has to
            // handle null.
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
    }

    public static void loadConfig() {
        // Loads once per run. Later instances reuse the same attributes until resetStatics clears
        // them.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletLaser.csv");
    }

    /**
     * Drops the static references without releasing anything, unlike resetStatics.
     */
    public static void dropStaticReferences() {
        config = null;
        bulletPool = null;
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
        if (bulletPool != null) {
            // Takes a snapshot of the pool lists first, so disposing entries cannot disturb the
            // outer loop.
            Object[] entries = bulletPool.entries.toArray();
            for (int I = 0; I < bulletPool.entries.size(); I++) {
                ArrayList pool = (ArrayList) entries[I];
                for (int J = 0; J < pool.size(); J++) {
                    // Null slots are skipped. Each pooled bullet is disposed before its list is
                    // cleared and the pool itself is disposed.
                    if (pool.get(J) != null) ((LaserBullet) pool.get(J)).disposeFields();
                }
                pool.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;
    }

    public static LaserBullet spawn(BulletData data) {
        // Needs bulletPool to be set up beforehand; if it is null this call throws. Returns null,
        // after logging, when the pool has no free bullet, so callers must check the result.
        LaserBullet bullet = (LaserBullet) bulletPool.obtain(LaserBullet.class);
        if (bullet == null) {
            logPoolEmpty("LaserBullet");
            return null;
        }
        bullet.initFromData(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

// -----------------------------
// INSTANCE VARIABLES
// -----------------------------
    public boolean releasing = false;

// -----------------------------
// INITIALIZATION
// -----------------------------
    public void initFromData(BulletData data) {
        // The order matters: old state is cleared before the shared data is applied, and the
        // skeleton pose is reset before the animation is chosen.
        resetForPool();               // 1. Clear state
        setupFromData(data);         // 2. Use shared logic
        animation.skeleton.skeleton.setToSetupPose(); // Reset skeleton pose
        // An animationId of zero means no animation was given, so the default bullet state plays
        // in a loop.
        if(data.animationId == 0)  animation.play(Constants.BulletState.DEFAULT, true, -1);
        else  animation.play(data.animationId, true, -1);
        if (data.impactEffectId != 0) impactEffectId = data.impactEffectId;
        animation.update();
        // Raises y by half the height of the animation that was just updated.
        position.y += animation.getAnimationHeight() / 2;
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        // A nonzero hp overrides the config HP. For example, hp 3.0 gives both currentHP and
        // maxHP a value of 3.0.
        currentHP = data.hp != 0.0f ? data.hp : config.hp;
        maxHP = currentHP;
        // A nonzero speed overrides the config speed. The offset direction is then scaled by it,
        // so an offset of (1, 0) with speed 8 becomes (8, 0).
        startX = data.speed != 0.0f ? data.speed : config.speed;
        offset.x *= startX;
        offset.y *= startX;
        setDeactivated(false);
        isHidden = false;
        hitEntities.clear();
        onCreated();
        // Mode 0 falls back to the config. Mode 1 forces destroyable, and any other value forces
        // non-destroyable.
        isDestroyable = data.destroyableMode == 0 ? config.isDestroyable : data.destroyableMode == 1;
        subTypeId = 2;
        // isPlayerBullet wins over the destroyable flag. It puts the bullet on the player layer and
        // sets subTypeId to 1 instead of 2.
        if (data.isPlayerBullet) {
            collision.setLayer("playerBullet");
            subTypeId = 1;
        } else if (isDestroyable) {
            collision.setLayer("enemyBulletDestroyable");
        } else collision.setLayer("enemyBulletNonDestroyable");

        initEffects(data);            // 5. Apply effects (if used)
    }

    @Override
    public void releaseResources() {
        isHidden = true;
    }

// -----------------------------
// BEHAVIOR
// -----------------------------

    @Override
    public void updateBehaviour() {
        BulletUtils.moveForward(bullet, 1.0F);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawAtPoint(g, animation.skeleton.skeleton, cameraOffset);
    }

// -----------------------------
// HIT & COLLISION
// -----------------------------
    @Override
    public void onHitTarget(GameObject target) {
    }

    @Override
    public void onAfterHit(GameObject target) {
    }

// -----------------------------
// RELEASE & RESET
// -----------------------------
    @Override
    public void disposeFields() {
        // The guard stops re-entry if the parent dispose calls back into disposeFields.
        if (releasing) return;

        releasing = true;
        super.disposeFields();
        releasing = false;
    }

    @Override
    public void reset() {
        // Puts the bullet back into the static pool. Calling it after resetStatics throws, because
        // bulletPool is null by then.
        bulletPool.release(this);
    }

// -----------------------------
// ANIMATION EVENTS (Optional)
// -----------------------------
    @Override
    public void handleIntEvent(int eventIndex) {
        // Optional
    }
    @Override
    public void handleAnimationEventData(int type, float eventTime, String value) {
    }
}
