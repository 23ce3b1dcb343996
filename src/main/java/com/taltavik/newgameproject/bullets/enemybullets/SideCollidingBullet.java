/*
 * Pooled enemy bullet that runs along the ground and bounces between walls. Each frame it applies
 * vertical velocity, snaps to the ground and moves horizontally by startX times offset.x. It
 * reverses offset.x when a probe half its width ahead, in the direction of travel, finds a terrain
 * polygon that does not ignore bullets. After maxBounces reversals it deactivates. Pool and config
 * are static and shared by every instance.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SideCollidingBullet extends Bullet {
    public static ObjectPool pool;
    public static ConfigrationAttributes config;

    /**
     * While this is true and initialized is false, updateBehaviour skips the horizontal move.
     */
    public boolean movingRight;
    public int bounceCount;
    /**
     * Count of reversals at which updateBehaviour deactivates the bullet.
     */
    public int maxBounces = 4;

    public SideCollidingBullet() {
        super(606, 2);
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if(animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SideCollidingBullet.csv");
    }

    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {
            Object ee[] = pool.objects.toArray();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList bulletsBucket = (ArrayList) ee[i];
                for (int j = 0; j < bulletsBucket.size(); j++) {
                    if (bulletsBucket.get(j) != null)
                        ((SideCollidingBullet) bulletsBucket.get(j)).disposeFields();
                }
                bulletsBucket.clear();
            }
            pool.clear();
        }
        pool = null;

    }

    @Override
    public void releaseResources() {
        isHidden = true;
    }

    /**
     * The jet slot shows the shadow attachment once initialized is true, and no attachment before
     * that.
     */
    public final String jetSlot = "jet2";
    public final String shadowSlot = "shadow";

    @Override
    public void updateBehaviour(){
        GameObjectUtils.applyVerticalVelocity(this);
        GameObjectUtils.snapToGround(this);
        animation.skeleton.skeleton.setAttachment(jetSlot,initialized?shadowSlot:null);

        // The horizontal move happens unless the bullet is flagged movingRight and not yet
        // initialized.
        if (!movingRight || initialized) {
            position.x += startX * offset.x * animationSpeed;
        }
        // reverse direction on hitting a wall
        float travel = startX * offset.x * animationSpeed;
        // Travel is computed even when the move was skipped, so walls still flip the direction.
        // Only the side facing the direction of travel is probed, and zero travel probes neither
        // side.
        if((travel < 0 && isBlockedLeft()) || (travel > 0 && isBlockedRight())) {
            offset.x *=-1;
            bounceCount++;
        }

        // With maxBounces 4, the fourth wall contact deactivates the bullet in the same frame.
        if(bounceCount>=maxBounces){
            deactivate();
        }
    }

    public boolean isBlockedLeft() {
        // The probe point is half the collision width left of center at the current y; a width of
        // 40 probes 20 units left.
        float x = position.x - collision.getWidth() / 2;
        float y = position.y;

        CollisionPoly cp = PolygonMap.getInstance().getCollisionPolyAt(x, y);
        // Blocked only by an existing polygon that does not ignore bullets.
        return cp != null && !cp.ignoreBullets;
    }

    public boolean isBlockedRight() {
        float x = position.x + collision.getWidth() / 2;
        float y = position.y;

        CollisionPoly cp = PolygonMap.getInstance().getCollisionPolyAt(x, y);
        return cp != null && !cp.ignoreBullets;
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onAfterHit(GameObject target) {

    }

    @Override
    public void reset() {
        pool.recycle(this);
    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void handleAnimationEventData(int id, float value, String stringValue) {

    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void disposeFields() {
        if (destroying) return;
        destroying = true;
        super.disposeFields();
        destroying = false;
    }

    /**
     * Empty, so walls are handled only by the side probes in updateBehaviour.
     */
    @Override
    public void checkPolygonCollision() {
    }

    /**
     * True only while disposeFields is running.
     */
    public boolean destroying = false;


}
