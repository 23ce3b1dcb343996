/*
 * Pooled boss laser whose length is its horizontal scale. It follows the laserPath bone and holds
 * at laserStart until the timer fires. It then shrinks by laserEnd each frame and deactivates once
 * it is shorter than laserEnd. While its bottom meets a terrain polygon that does not ignore
 * bullets, it keeps one impact AdditiveVFX at that polygon's minimum Y, and it removes the vfx
 * once no polygon is found there. It never reports a collision; instead it attaches a targetable,
 * non-immune player as a child. It has no config; only the pool is static and shared.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ScorpioBossLaser extends Bullet{
    public static ObjectPool pool;

    public AdditiveVFX vfx;
    /**
     * Bone the laser follows; while it is null, updateBehaviour leaves the position unchanged.
     */
    public Bone laserPath;
    /**
     * laserStart caps the scale at full length; laserEnd is both the shrink step per frame and the
     * scale below which the laser ends.
     */
    public float laserEnd,laserStart;
    public int state; // -1 while contracting, 0 once finished
    /**
     * Set when an impact vfx is attached and cleared by onAdditiveVFX or on leaving the ground, so
     * checkPolygonCollision can attach a new one.
     */
    public boolean hasVfx;
    public final Timer timer;

    public ScorpioBossLaser() {
        super(614, 2);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        if(animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionSpine(animation.skeleton.skeleton);
        drawnAdditive = true;
        // Advanced by animationSpeed each frame while the laser is held at full length.
        timer = new Timer(1f);
    }

    public static void resetStatics() {
        if (pool != null) {
            Object ee[] = pool.objects.toArray();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList bulletsBucket = (ArrayList) ee[i];
                for (int j = 0; j < bulletsBucket.size(); j++) {
                    if (bulletsBucket.get(j) != null) ((ScorpioBossLaser) bulletsBucket.get(j)).disposeFields();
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
        // Only flags the vfx for removal; disposeFields is what disposes it.
        if(vfx != null) {
            vfx.setRemove(true);
        }
    }

    @Override
    public void updateBehaviour() {
        if(laserPath != null) {
            position.set(laserPath.getWorldX(), laserPath.getWorldY());
        }

        // holds at laserStart until the timer fires, then shrinks until below laserEnd
        if(getScaleX()>=laserStart){
            setScaleXY(laserStart,getScaleY());

            if(timer.advance(animationSpeed)){
                state = -1;
            }
        }else if (getScaleX()<laserEnd){
            state = 0;
            deactivate();
        }

        // state -1 shrinks the scale by laserEnd each frame, and state 0 leaves it unchanged. With
        // laserStart 1 and laserEnd 0.25, the frame the timer fires gives 0.75, then 0.5, 0.25 and
        // 0. At 0 the check above sets state 0 and deactivates.
        setScaleXY(getScaleX() + state*laserEnd,getScaleY());
        // Copies the scale onto the root bone so the drawn skeleton stretches with it.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onAfterHit(GameObject target) {
    }

    @Override
    public void onAdditiveVFX(AdditiveVFX vfx, int status) {
        // Any status from the vfx clears hasVfx, letting the next ground check attach a new one.
        hasVfx = false;
    }

    @Override
    public void onCreated() {
        // Bounds are taken from the collision extents at the moment of creation.
        boundLeft = collision.getMinX();
        boundRight = collision.getMaxX();

        boundTop = collision.getMinY();
        boundBottom = collision.getMaxY();
    }

    @Override
    public boolean isCollidingWith(GameObject target) {
       if(target.typeId == Player.ID){
            // The player is attached only when the shared query reports it both not immune and
            // targetable; the result is false either way.
            if(!ViewGameplay.playerQuery.isImmune(target) && ViewGameplay.playerQuery.isTargetable(target)){
                addChild(target);
                return false;
            }
        }
        return false;
    }

    @Override
    public void checkPolygonCollision() {
        float x = position.x;
        // Probes at the laser's x and at its bottom bound.
        float y = getBoundBottom();

        CollisionPoly main = PolygonMap.getInstance().getCollisionPolyAt(x,y);
        // A polygon that ignores bullets neither attaches nor removes the vfx, because the removal
        // branch needs main to be null.
        if(main != null && !main.ignoreBullets){
            if(!hasVfx) {
                attachVfx(x, main.getMinY());
            }
        }else if(hasVfx && vfx != null && main == null){
            vfx.setRemove(true);
            vfx = null;
            hasVfx = false;
        }
    }

    /**
     * Left empty, so leaving the bounds never removes the laser.
     */
    @Override
    public void checkOutOfBounds() {

    }
    public final void attachVfx(float gotoX, float gotoY) {
        hasVfx = true;

        // Spawns impactEffectId at the given point, with this laser passed as owner so it receives
        // onAdditiveVFX.
        vfx = AdditiveVFX.spawn(impactEffectId, gotoX, gotoY, -1,this);
    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void handleAnimationEventData(int id, float value, String stringValue) {

    }

    @Override
    public void reset() {
        pool.recycle(this);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPoint) {
        drawAtPoint(g,""+currentHP,0,cameraPoint);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        // Draws the collision shape rather than the skeleton.
        collision.draw(g,cameraPoint);
    }

    @Override
    public void disposeFields() {
        if (destroying) return;
        destroying = true;
        // The vfx is disposed together with the laser before the base fields.
        if(vfx != null) vfx.disposeFields();
        vfx = null;
        super.disposeFields();
        destroying = false;
    }

    public boolean destroying = false;
}
