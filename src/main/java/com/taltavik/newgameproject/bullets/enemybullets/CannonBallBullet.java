/*
 * Pooled cannon ball that falls under its vertical velocity, snaps to the ground and resolves
 * horizontal collisions each frame, then rolls horizontally while visible. It is deactivated on
 * the first frame it is not visible. On release it spawns a small blast only when no other impact
 * effect is configured and it is inside the removal rectangle. Tuning comes from a CSV config
 * loaded once and shared by every instance; resetStatics disposes the config and each pooled ball,
 * while dropStaticReferences only forgets them.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class CannonBallBullet extends Bullet {
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean releasing = false;

    public CannonBallBullet() {
        super(606, 2);
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            this.impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        // The collision box follows the skeleton's bounds rather than a fixed size.
        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    public static void loadConfig() {
        if (config != null) {
            return;

        }
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletCannonBall.csv");
    }

    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    public static void resetStatics() {
        if (config != null) {
            config.dispose();
        }
        config = null;
        if (pool != null) {
            Object[] objArray = pool.objectLists.toArray();
            for (int k = 0; k < pool.objectLists.size(); k++) {
                ArrayList<CannonBallBullet> list = (ArrayList<CannonBallBullet>) objArray[k];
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
        // Requires pool to be set; the ball goes back to it instead of being freed.
        pool.returnObject(this);
    }

    @Override
    public void updateBehaviour() {

        // Vertical motion and ground snapping run before horizontal collision, so the wall check
        // sees the ball at its new height.
        GameObjectUtils.applyVerticalVelocity(this);
        GameObjectUtils.snapToGround(this);
        GameObjectUtils.resolveHorizontalCollision(this);

        if (isVisible) {
            // offset.x scales startX; for example, startX 6 with offset.x -1 and animationSpeed 1
            // moves the ball 6 units toward negative x each frame.
            this.position.x += this.startX * this.offset.x * animationSpeed;
            // Flips the skeleton while moving toward positive x.
            animation.skeleton.skeleton.setFlipX(this.offset.x > 0);
        } else {
            // Losing visibility ends the ball at once, with no wall check.
            this.deactivate();
        }
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void releaseResources() {
        isHidden = true;
        // The small blast appears only when neither impactEffectId nor impactVfx is set and the
        // ball is within PolygonMap.objectRemoveRect.
        if (impactEffectId == 0 && impactVfx == null && Utility.isInsideRect(this, PolygonMap.objectRemoveRect)) {
            VFX.spawn(VFX.smallBlast, position.x, position.y, 1, this);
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
