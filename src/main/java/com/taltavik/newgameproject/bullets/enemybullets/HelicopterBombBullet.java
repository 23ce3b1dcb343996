/*
 * A pooled bomb dropped by an enemy, configured from a CSV shared by all instances and loaded
 * lazily by the first constructor. Each frame it applies gravity and then moves forward at the
 * full step. It has a plain axis-aligned collision box and no impact effect, and on release it is
 * only hidden. resetStatics releases the config and every pooled bomb, while clearStatics only
 * drops the references.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class HelicopterBombBullet extends Bullet {

    public static ObjectPool pool;

    public HelicopterBombBullet() {
        super(603, 2);
        loadConfig();
        // applyConfig reads the static config, so loadConfig must come first.
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        collision = new CollisionAABB(this, 0,0);
    }

    public static ConfigrationAttributes config;

    public static void loadConfig() {
        // Returns early once loaded, so the CSV is read only by the first constructor after a
        // reset.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletHelicopterBomb.csv");
    }

    public static void clearStatics() {
        config = null;
        pool = null;
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;

        // Each inner list of pool.objects is walked through a snapshot, null slots are skipped,
        // and each list is cleared before the pool is deallocated.
        if (pool != null) {
            Object[] activeObjs = pool.objects.toArray();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList arr = (ArrayList) activeObjs[i];
                for (int j = 0; j < arr.size(); j++) {
                    if (arr.get(j) == null) {
                        continue;
                    }
                    HelicopterBombBullet obj = (HelicopterBombBullet) arr.get(j);
                    obj.deallocate();
                }
                arr.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    @Override
    public void updateBehaviour() {
        // Gravity is applied before the forward move within the same frame.
        applyGravity();
        BulletUtils.moveForward(this, 1.0F);
    }

    @Override
    public void releaseResources() {
        isHidden = true;
    }

    @Override
    public void handleIntEvent(int eventId) {
    }

    @Override
    public void handleAnimationEventData(int eventID, float frameID, String eventKey) {
    }

    @Override
    public void reset() {
        pool.recycle(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void onHitTarget(GameObject other) {

    }

    @Override
    public void onAfterHit(GameObject other) {

    }

    public boolean releasing = false;

    @Override
    public void deallocate() {
        // Prevents a nested deallocate during super.deallocate; the flag is cleared afterwards for
        // reuse.
        if (releasing) return;
        releasing = true;
        super.deallocate();
        releasing = false;
    }

}
