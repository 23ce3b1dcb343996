/*
 * Pooled falling bomb whose tuning comes from the WalkingBomb CSV config, loaded once and shared
 * by every instance. Each frame, updateBehaviour derives the rotation from the current velocity,
 * adds a tilt that depends on spawnDirection, accelerates the fall and moves the bomb along its
 * heading. On release it is hidden, and it shows a chaser impact effect only when no other impact
 * effect is configured and it is still inside the removal rectangle. resetStatics disposes the
 * config and every pooled bomb, while dropStaticReferences only forgets them.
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
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * Falling bomb whose rotation follows its velocity and whose downward speed grows by offsetX each
 * frame up to maxFallSpeed.
 */
public class BugBossRoofBomb extends Bullet {
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean releasing = false;
    /**
     * Created once per instance in the constructor and reused for each release.
     */
    public VFXData chaserImpactVfx;

    public BugBossRoofBomb() {
        super(607, 2);

        loadConfig();
        applyConfig(config);

        //load objects
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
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
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/WalkingBomb.csv");
    }

    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    /**
     * Disposes the config, then each non-null pooled bomb, then the pool, leaving both statics
     * null.
     */
    public static void resetStatics() {
        if (config != null) {
            config.dispose();
        }
        config = null;
        if (pool != null) {
            Object[] objArray = pool.objectLists.toArray();
            for (int k = 0; k < pool.objectLists.size(); k++) {
                ArrayList<BugBossRoofBomb> list = (ArrayList<BugBossRoofBomb>) objArray[k];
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

        super.disposeFields();
        releasing = false;
    }

    @Override
    public void reset() {
        // Requires pool to be set; the bomb goes back to it instead of being freed.
        pool.returnObject(this);
    }

    @Override
    public void updateBehaviour() {
        // Rotation uses the velocity from before this frame's gravity is added below.
        this.positionZ = -(Utility.atan2Degrees(this.offset.x, this.offset.y) + 180);
        // A bomb with spawnDirection -1 tilts three times as strongly per unit of horizontal
        // speed, for example +1.2 degrees instead of +0.4 when offset.x is -4.
        if (spawnDirection == -1) {
            this.positionZ = this.positionZ - this.offset.x * 0.3f;
        } else {
            this.positionZ = this.positionZ - this.offset.x * 0.1f;
        }
        // offsetX acts as gravity and is added to the downward speed every frame.
        this.offset.y += this.offsetX;
        // Caps the fall speed, for example at 12 when maxFallSpeed is 12, however long it falls.
        if(this.offset.y > this.maxFallSpeed){
            this.offset.y = this.maxFallSpeed;
        }
        // The move comes after the cap, so no frame's step uses a fall speed above maxFallSpeed.
        BulletUtils.moveForward(this.bullet, 1.0f);
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void releaseResources() {
        isHidden = true;
        // The chaser impact appears only when neither impactEffectId nor impactVfx is set and the
        // bomb is within PolygonMap.objectRemoveRect.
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
    public void handleAnimationEventData(int trackIndex, float duration, String message) {

    }

    @Override
    public void handleIntEvent(int frameNo) {

    }

}
