/*
 * Moves a pooled bullet along an arc around a center point, driven by angleDegrees instead of
 * BulletUtils movement. Each update advances the angle by startX times animationSpeed and places
 * the bullet at center plus cosine and sine terms. It widens the horizontal radius while the sweep
 * from startAngle is under 160 degrees, and deactivates the bullet once the sweep passes the
 * absolute value of startX plus 180. It always reports itself on screen and visible, runs no
 * polygon collision, and draws its current angle as text plus a dot at the center. Config and pool
 * are static and shared by every instance.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class MagneticBullets extends Bullet {

    public static ObjectPool bulletPool;
    public static ConfigrationAttributes config;
    public float startAngle;
    /**
     * Horizontal radius of the arc, not a linear speed. It grows by 6 per update while the sweep
     * stays under 160 degrees.
     */
    public float speed;
    /**
     * Vertical radius of the arc. updateBehaviour never changes it.
     */
    public float orbitRadius;
    /**
     * Orbit center, created once in the constructor and released in disposeFields, after which it
     * is null.
     */
    public Point center;

    public MagneticBullets() {
        super(609, 2);
        loadConfig();
        applyConfig(config);
        center = new Point();
        animation = new SkeletonAnimation(this, BitmapCacher.switchSkeleton);
        if (animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        drawnAdditive = true;
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    public static void dropStaticReferences() {
        config = null;
        bulletPool = null;
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
        if (bulletPool != null) {
            Object[] entries = bulletPool.entries.toArray();
            for (int I = 0; I < bulletPool.entries.size(); I++) {
                ArrayList pool = (ArrayList) entries[I];
                for (int J = 0; J < pool.size(); J++) {
                    if (pool.get(J) != null) ((MagneticBullets) pool.get(J)).disposeFields();
                }
                pool.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;
    }

    public boolean releasing = false;

    @Override
    public void releaseResources() {
    }

// -----------------------------
// BEHAVIOR
// -----------------------------

    @Override
    public void updateBehaviour() {
        // For example, with startX 2 and animationSpeed 1.5, the angle grows by 3 degrees per
        // update.
        angleDegrees += (startX * animationSpeed);
        position.x = center.x + speed * Utility.cosDegrees(angleDegrees);
        position.y = center.y + orbitRadius * Utility.sinDegrees(angleDegrees);
        // The limit is the absolute value of startX plus 180, so startX 2 ends the arc once the
        // sweep from startAngle exceeds 182 degrees.
        if (Math.abs(angleDegrees - startAngle) > Math.abs(startX + 180)) {
            deactivate();
        }
        // Only the early part of the sweep widens the arc. Starting from startAngle with a
        // 3-degree step, sweeps 3 through 159 give 53 updates, adding 318 to speed.
        if (Math.abs(angleDegrees - startAngle) < 160) {
            speed += 6;
        }
    }

    @Override
    public boolean isOnScreen(Rect updateRect) {
        // Always reports being on screen, whatever rect is passed in.
        return true;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public void checkPolygonCollision() {
    }

    @Override
    public void reset() {
        bulletPool.release(this);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraOffset) {
        // Draws the angle as text at the bullet's position on every foreground pass.
        Bitmap.drawTextAtPoint(g,angleDegrees + "",position,cameraOffset);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawAtPoint(g, animation.skeleton.skeleton, cameraOffset);
        Bitmap.drawDotRelative(g,center,cameraOffset);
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
        if (releasing) return;

        releasing = true;
        // center is released before the parent dispose. The null check and the releasing flag keep
        // a second call from releasing it again.
        if (center != null) center.release();
        center = null;
        super.disposeFields();
        releasing = false;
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
