package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class KomodoMissile extends Bullet {

    public static ObjectPool pool;
    public static ConfigrationAttributes config;

    public KomodoMissile() {
        super(617, 2);
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        collision = new CollisionAABB(this, 0,0);

        // The impactData field is declared further down; it is set here after config and
        // animation.
        impactData = VFXData.createAdditiveSpine("timelineFX/air/enemyChaserImpact");
    }

    public static void loadConfig() {
        if (config == null) config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/KomodoMissile.csv");
    }

    public static void clearStatics() {
        config = null;
        pool = null;
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {
            Object[] activeObjs = pool.objects.toArray();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList arr = (ArrayList) activeObjs[i];
                for (int j = 0; j < arr.size(); j++) {
                    if (arr.get(j) == null) {
                        continue;
                    }
                    KomodoMissile obj = (KomodoMissile) arr.get(j);
                    obj.deallocate();
                }
                arr.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    public VFXData impactData;

    @Override
    public void releaseResources() {
        // The impact spawns only if no impact effect already exists and the missile is inside
        // objectRemoveRect.
        if (impactEffectId == 0 && impactVfx == null && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)){
            VFXData.spawnAtPoint(impactData, position, false, 1, 0, 1, false, this,false,null);
        }
        isHidden = true;
    }

    @Override
    public void updateBehaviour() {
        // For example, with the right edge at 1000 and width 1000 the line is at x 600, so homing
        // starts once x is below 600.
        if (position.x < CameraController.getRightEdge() - CameraController.getWidth() * .4f){
            lockTargetX();
            // Once within offsetX of the locked height, vertical motion stops and the missile
            // moves horizontally at -startX. Later frames repeat the same assignment, because
            // lockTargetX no longer changes anything.
            if (Math.abs(position.y - targetX) <= offsetX) {
                offset.y = 0;
                offset.x = -startX;
            }
        }

        BulletUtils.moveForward(bullet, 1.0F);
    }

    /**
     * Holds a locked y position; 0 means not yet locked, so a locked value of exactly 0 would be
     * recomputed on the next frame.
     */
    public float targetX;
    /**
     * Chooses which side of the player's centre is aimed at, by 30% of the player's collision
     * height.
     */
    public boolean targetOnLeft;
    /**
     * Must be set before the missile crosses the homing line, because lockTargetX reads its
     * position and collision box.
     */
    public Player target;

    // locks the target height once, then moves vertically toward it
    public final void lockTargetX () {
        if (targetX == 0) {
            // For example, a player at y 500 with collision height 100 gives 470 when targetOnLeft
            // is true, and 530 otherwise.
            targetX = targetOnLeft ? target.position.y - target.collision.getHeight() * .3f : target.position.y + target.collision.getHeight() * .3f;
            // Moves vertically at offsetX toward the locked height and cancels horizontal motion
            // until the missile is within one step of it.
            offset.y = targetX > position.y ? offsetX : -offsetX;
            offset.x = 0;
        }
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
    public void onAfterHit(GameObject other) {
    }

    @Override
    public void onHitTarget(GameObject other) {

    }

    @Override
    public void handleAnimationEventData(int animID, float frameID, String eventData) {
    }

    @Override
    public void handleIntEvent(int id) {
    }

    public boolean releasing = false;

    @Override
    public void deallocate() {
        if (releasing) return;
        // Blocks nested calls during super.deallocate; the flag is cleared afterwards so the
        // pooled missile can be released again.
        releasing = true;
        super.deallocate();
        releasing = false;
    }
}
