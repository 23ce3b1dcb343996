/*
 * A pooled player grenade with a Spine skeleton and an AABB on the playerBullet layer. Its config
 * is loaded once from a CSV and applied to each new instance. Each frame, applyMotion moves the
 * grenade by its offset velocity, drags the horizontal speed toward zero and adds offsetX to the
 * vertical speed; updateRotation then points positionZ along the velocity. The grenade is
 * deactivated once it leaves updateRect. If it disappears inside objectRemoveRect without having
 * impacted, releaseResources spawns a small blast at its impact bone.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerGrenadeBullet extends Bullet {
    /**
     * Shared pool; reset and resetStatics use it, and reset does no null check.
     */
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean destroying = false;

    public PlayerGrenadeBullet() {
        super(107, 1);
        loadConfig();
        // Applied right after loading, so every instance takes the shared config's values.
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayer("playerBullet");
        scoreValue = 11;
    }

    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;

        if (pool != null) {
            Object[] lists = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.count(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((PlayerGrenadeBullet) list.get(j)).disposeFields();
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
        // The blast is skipped when an impact VFX exists, when the grenade already impacted, or
        // when it is outside objectRemoveRect.
        if (impactVfx == null && !hasImpacted && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            VFX.spawn(VFX.smallBlast, impactBone.getWorldX(), impactBone.getWorldY(), 1, this);
        }
    }

    @Override
    public void updateBehaviour() {
        applyMotion();
        updateRotation();
    }

    // Moves the grenade, slowing it horizontally and letting it fall vertically.
    public final void applyMotion() {
        // Position moves by the velocity before that velocity changes. For example, offset.x = 5
        // at animationSpeed 1 moves X by 5, then the drag takes offset.x 0.1 toward zero. The
        // vertical speed grows by the field offsetX, not by offset.x.
        position.x += offset.x * animationSpeed;
        offset.x = damp(offset.x, animationSpeed * 0.1f);
        position.y += offset.y * animationSpeed;
        offset.y += offsetX * animationSpeed;
    }

    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerGrenadeBullet.csv");
        }
    }

    public final void updateRotation() {
        // The angle comes from the vertical speed over the absolute horizontal speed and is
        // mirrored when moving left. For example, at animationSpeed 1, offset (3, 3) gives 45 and
        // offset (-3, 3) gives 180 - 45 = 135.
        float atanDegrees = Utility.atanDegrees((offset.y * animationSpeed) / Math.abs(offset.x)) + 0.0f;
        positionZ = offset.x < 0.0f ? 180.0f - atanDegrees : atanDegrees;
    }

    @Override
    public void checkOutOfBounds() {
        // Grenades use updateRect for this check, unlike the fire stream, which uses
        // bulletRemoveRect.
        if (!Utility.isEntityInRect(this, PolygonMap.updateRect)) {
            deactivate();
        }
    }

    public final float damp(float f, float f2) {
        // Passes f to Utility.moveTowards with a target of 0 and a step of f2; applyMotion uses
        // this as the horizontal drag.
        return Utility.moveTowards(f, 0.0f, f2);
    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point point) {
        SpineSkeleton.draw(batch, animation.skeleton.skeleton, point);
    }

    // Guards against re-entrant disposal through the superclass.
    @Override
    public void disposeFields() {
        if (!this.destroying) {
            this.destroying = true;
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

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void onAfterHit(GameObject gameObject) {

    }
}
