/*
 * Enemy bazooka shell that moves straight forward every frame. It comes from a pool shared by all
 * instances, and its tuning comes from a lazily loaded CSV config. Any VFX event that reaches it
 * through onVFX queues it for removal. On release it shows a chaser impact effect only when no
 * other impact effect is set and it is inside the removal rectangle. resetStatics disposes the
 * config and every pooled shell, while dropStaticReferences only forgets both.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BazookaBullet extends Bullet {

    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean releasing = false;
    /**
     * Built once per instance in the constructor and reused for every impact.
     */
    public final VFXData chaserImpactVfx;

    public BazookaBullet() {
        super(608, 2);
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
        if (animation.skeleton != null) {
            this.impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        this.collision = new CollisionAABB(this, 0, 0);
        chaserImpactVfx = VFXData.createAdditiveSpine("timelineFX/air/enemyChaserImpact");
    }

    public static void loadConfig() {
        if (config != null) {
            return;

        }
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletBazooka.csv");
    }

    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    /**
     * Disposes the config first, then every pooled shell, then the pool itself; both statics end
     * null even when they were already null.
     */
    public static void resetStatics() {
        if (config != null) {
            config.dispose();
        }
        config = null;
        if (pool != null) {
            Object[] objArray = pool.objectLists.toArray();
            for (int k = 0; k < pool.objectLists.size(); k++) {
                ArrayList<BazookaBullet> list = (ArrayList<BazookaBullet>) objArray[k];
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == null) continue;
                    list.get(i).disposeFields();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void disposeFields() {
        // guards against re-entrant disposal
        if (releasing) {
            return;
        }
        releasing = true;
        // The flag stays set while the base class disposes, so a call back into this method
        // returns at once.
        super.disposeFields();
        releasing = false;
    }

    @Override
    public void reset() {
        // Requires pool to be set; the shell is handed back to it rather than freed.
        pool.returnObject(this);
    }

    @Override
    public void updateBehaviour() {
        // One step forward at speed factor 1.0 per frame, with no gravity or homing.
        BulletUtils.moveForward(this.bullet, 1.0f);
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void releaseResources() {
        isHidden = true;
        // Spawns the chaser impact only when neither impactEffectId nor impactVfx is configured
        // and the shell is still within PolygonMap.objectRemoveRect, so shells cleared outside it
        // show nothing.
        if (impactEffectId == 0 && impactVfx == null && Utility.isInsideRect(this, PolygonMap.objectRemoveRect)) {
            VFXData.spawnAtPoint(chaserImpactVfx, this.position, false, 1, 0f, 1f, false, this, false, null);
        }

    }

    @Override
    public void onAfterHit(GameObject gameObject) {

    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(graphics, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void onVFX(VFX vfx, int index) {
        // A VFX event of any index queues the shell for removal.
        setRemove(true);
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float duration, String message) {

    }

    @Override
    public void handleIntEvent(int frameNo) {

    }

}
