/*
 * Boss bullet that first flies straight along its rotation, then homes on its shooter, and is
 * deactivated when its owner's HP reaches zero. Its tuning comes from one CSV config that is
 * loaded lazily and shared by every instance. Instead of the usual collision response,
 * isCollidingWith damages a hittable player directly and always reports no collision, and the
 * polygon and out-of-bounds checks are switched off. On release it shows an impact effect only
 * when no other impact effect is set and it is still inside the removal rectangle.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class AriesBossBullet extends Bullet {
    public boolean releasing = false;
    public final VFXData chaserImpactVfx;
    /**
     * Loaded once by the first constructor and then shared; resetStatics disposes it, while
     * dropStaticReferences only forgets it.
     */
    public static ConfigrationAttributes config;
    public float homingSpeed;
    public float homingRange;
    /**
     * Counts up by 16 on each straight-flight frame; homing starts once it reaches homingRange.
     */
    public int homingTimer;

    public AriesBossBullet() {
        super(613, 2);
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            this.impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        this.collision = new CollisionAABB(this, 0, 0);
        chaserImpactVfx = VFXData.createAdditiveSpine("timelineFX/air/enemyChaserImpact");

    }

    public static void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/AriesBossBullet.csv");
        }
    }

    public static void dropStaticReferences() {
        config = null;
    }

    public static void resetStatics() {
        if (config != null) {
            config.dispose();
        }
        config = null;
    }

    @Override
    public void updateBehaviour() {
        // Deactivation does not return early, so homing still runs this frame.
        if (owner.currentHP <= 0) {
            this.deactivate();
        }
        updateHoming();
    }


    // flies straight along its rotation until the timer passes the range, then steers toward the player
    public final void updateHoming() {
        // True while still in the straight phase, for example for the first 30 frames when
        // homingRange is 480.
        boolean headOffsetReached = homingTimer < homingRange;
        if (shooter.immuneToEnemies || shooter.isInvisibleToEnemies
                || shooter.isUntargetable() || headOffsetReached) {
            // Straight flight rebuilds the direction from positionZ as (-cos, sin) each frame. The
            // same branch is taken whenever the shooter is immune, invisible or untargetable, even
            // after the timer has passed the range.
            offset.x = -Utility.cos(this.positionZ);
            offset.y = Utility.sin(this.positionZ);
            BulletUtils.updateVelocityFromAngle(this);
            homingTimer += 16;
            return;
        }
        // The timer stops advancing on this path, so once homing starts it counts again only while
        // the shooter cannot be targeted.
        BulletUtils.steerTowardPoint(this, shooter.cachedPosition, homingSpeed);
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void releaseResources() {
        isHidden = true;
        // Falls back to the chaser impact only when neither impactEffectId nor impactVfx is set
        // and the bullet is still inside PolygonMap.objectRemoveRect.
        if (impactEffectId == 0 && impactVfx == null && Utility.isInsideRect(this, PolygonMap.objectRemoveRect)) {
            VFXData.spawnAtPoint(chaserImpactVfx, this.position, false, 1, 0f, 1f, false, this, false, null);
        }
    }

    @Override
    public void onAfterHit(GameObject gameObject) {

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        // Damage is dealt here to the player alone, and only if the player query neither ignores
        // it nor finds it unhittable; returning false keeps any overlap from counting as a
        // collision.
        if (other.typeId == Player.ID) {
            if (!ViewGameplay.playerQuery.isIgnored(other) && ViewGameplay.playerQuery.isHittable(other)) {
                applyHitDamage(other);
            }
        }

        return false;
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(graphics, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch graphics, Point cameraPoint) {
        // Draws the current HP as text at the bullet's position.
        drawAtPoint(graphics, currentHP + "", 0, cameraPoint);
    }

    /**
     * Empty override, so the base class's polygon collision does not run for this bullet.
     */
    @Override
    public void checkPolygonCollision() {

    }

    /**
     * Empty override, so the base class's out-of-bounds check does not run for this bullet.
     */
    @Override
    public void checkOutOfBounds() {

    }

    @Override
    public void disposeFields() {
        // guards against re-entrant disposal
        if (releasing) {
            return;
        }
        releasing = true;
        super.disposeFields();
        releasing = false;
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float duration, String message) {
    }

    @Override
    public void handleIntEvent(int frameNo) {

    }
}
