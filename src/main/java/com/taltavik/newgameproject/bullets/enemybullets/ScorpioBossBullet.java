/*
 * Pooled enemy bullet that moves forward each frame and carries the player instead of hitting
 * them. isCollidingWith attaches a grounded player who is not immune and not on manual axis as a
 * child, and it always reports no collision. checkPolygonCollision is empty, so terrain never acts
 * on the bullet. renderForeground draws its current hp as text. Pool and config are static and
 * shared by every instance.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ScorpioBossBullet extends Bullet{
    /**
     * Shared by all instances; reset dereferences it, so it must be set before any bullet is
     * recycled.
     */
    public static ObjectPool pool;
    public static ConfigrationAttributes config;

    public ScorpioBossBullet() {
        super(615, 2);
        loadConfig();
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        if(animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        // An axis-aligned box around the skeleton is the collision shape.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        drawnAdditive = true;
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/ScorpioBossBullet.csv");
    }

    /**
     * Drops the references only, without releasing the config or disposing pooled bullets.
     */
    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    /**
     * Releases the config, disposes every pooled bullet bucket by bucket, then clears and nulls
     * the pool.
     */
    public static void resetStatics() {
        if (config != null) config.release();
        config = null;

        if (pool != null) {
            Object ee[] = pool.objects.toArray();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList bulletsBucket = (ArrayList) ee[i];
                for (int j = 0; j < bulletsBucket.size(); j++) {
                    if (bulletsBucket.get(j) != null) ((ScorpioBossBullet) bulletsBucket.get(j)).disposeFields();
                }
                bulletsBucket.clear();
            }
            pool.clear();
        }
        pool = null;

    }

    @Override
    public void releaseResources() {
        // Releasing only hides the bullet.
        isHidden = true;
    }

    @Override
    public void updateBehaviour() {
        BulletUtils.moveForward(bullet,1);
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onAfterHit(GameObject target) {

    }

    /**
     * Returns false for every target, so regular hit handling never fires; the carry below is the
     * only effect.
     */
    @Override
    public boolean isCollidingWith(GameObject target) {
        if(target.typeId == Player.ID){
            Player player = (Player) target;
            // All three conditions must hold: not immune to enemies, not in manual axis mode, and
            // on the ground. Otherwise nothing happens.
            if(!player.immuneToEnemies && !player.isManualAxisEnabled && player.isGrounded()){
                addChild(player);

                return false;
            }
        }
        return false;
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
    /**
     * Left empty, so terrain polygons never stop or remove this bullet.
     */
    @Override
    public  void checkPolygonCollision(){

    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPoint) {
            // Draws currentHP as text each frame, turned into a string by concatenation with an
            // empty string.
            drawAtPoint(g,""+currentHP,0,cameraPoint);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
            SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void disposeFields() {
        // Returns at once if disposeFields is re-entered during super.disposeFields.
        if (destroying) return;
        destroying = true;
        super.disposeFields();
        destroying = false;
    }

    public boolean destroying = false;
}
