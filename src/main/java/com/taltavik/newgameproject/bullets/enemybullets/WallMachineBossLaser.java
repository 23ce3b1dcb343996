/*
 * Pooled boss laser that looks for ground below itself and fires a beam effect onto it. Each
 * polygon check probes 60 units past the bottom bound. When it finds a polygon that does not
 * ignore bullets and no beam is active, it starts laserTimer and spawns an AdditiveVFX at that
 * polygon's top edge. When the timer expires, each update shrinks the x scale by stopX until it
 * falls below stopX, then deactivates. Player contact deals damage directly inside
 * isCollidingWith.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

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
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class WallMachineBossLaser extends Bullet{
    public static ObjectPool pool;
    public boolean releasing = false;

    /**
     * Not created by the constructor, so it must be assigned before updateBehaviour or startLaser
     * runs.
     */
    public Timer laserTimer;
    /**
     * Multiplier applied to stopX each frame: 0 keeps the beam's x scale, and -1 retracts it.
     */
    public byte laserState;
    public boolean laserActive;
    public AdditiveVFX laserVfx;
	/**
	 * Both the per-frame shrink step and the x-scale threshold below which the laser deactivates.
	 */
	public float stopX;

    public static void resetStatics() {
        if (pool != null) {
            Object[] arr = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.count(); i++) {
                ArrayList list = (ArrayList)arr[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((WallMachineBossLaser)list.get(j)).disposeFields();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    public static void dropStaticReferences() {
        pool = null;
    }
    public WallMachineBossLaser() {
        super(614, 2);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        // Collision follows the Spine skeleton, so the bounds read in onCreated reflect the
        // current pose.
        collision = new CollisionSpine(animation.skeleton.skeleton);
        drawnAdditive = true;
    }

    @Override
    public void releaseResources() {
        isHidden = true;
    }

    @Override
    public void updateBehaviour() {

        // When the timer expires, laserState becomes -1 so the x scale shrinks by stopX each
        // frame; before that, crossing below stopX sets state 0 and deactivates.
        if(laserTimer.advance(animationSpeed)){
            // Example, assuming advance stays false once the timer is stopped: scaleX 1.0 and
            // stopX 0.25 give 0.75, 0.5, 0.25 and 0.0 on successive frames. On the next frame, 0.0
            // < 0.25 sets state 0 and deactivates.
            laserState=-1;
            laserTimer.stop();
        }else{
            if(getScaleX() < stopX){
                laserState=0;
                deactivate();
            }
        }
        // The beam is retracted by its x scale, which the root bone then takes; with laserState 0 the
        // scale stays the same.
        setScaleXY(getScaleX() + stopX * laserState, getScaleY());
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void onCreated() {
        // Caches the collision extents as the bullet's bounds. checkPolygonCollision later probes
        // below boundBottom.
        boundLeft = collision.getMinX();
        boundRight = collision.getMaxX();
        boundTop = collision.getMinY();
        boundBottom = collision.getMaxY();
    }

    @Override
    public void checkPolygonCollision() {
        float checkX = position.x;
        // With minY as top and maxY as bottom, adding 60 probes just below the laser's lower edge.
        float checkY = getBoundBottom() + 60.0f;
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyAt(checkX, checkY);
        if (poly == null || poly.ignoreBullets) {
            // With no ground, or ground that bullets pass through, an active beam's effect is
            // switched to animation state 1.
            if (laserActive && laserVfx != null) {
                laserVfx.animation.setState(1);
            }
            return;
        }

        // A new beam starts only when none is active. onAdditiveVFX clears laserActive, which
        // allows the next start.
        if (laserActive == false) {
            startLaser(checkX, poly.getMinY());
        }
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        // Damage is applied here, and the method always returns false, so the laser never reports
        // a collision to its caller.
        if (other.typeId == Player.ID) {
            Player player = (Player)other;
            if (!player.isInvulnerable() && player.isCollidable() == true) {
                applyHitDamage(other);
            }
        }
        return false;
    }

    public final void startLaser(float posX, float posY) {
        laserState=0;
        laserTimer.start();
        laserActive = true;
        // The laser passes itself as the owner and is the class whose onAdditiveVFX override
        // clears laserActive.
        laserVfx = AdditiveVFX.spawn(impactEffectId, posX, posY,-1,this);
    }

    @Override
    public void onAdditiveVFX(AdditiveVFX vfx, int trackIndex) {
        laserActive = false;
    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch graphics, Point cameraPos) {
        // Draws currentHP as text at this bullet's position.
        drawAtPoint(graphics, "" + currentHP, 0, cameraPos);
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point cameraPos) {
        SpineSkeleton.draw(graphics, animation.skeleton.skeleton, cameraPos);
    }

    @Override
    public void disposeFields() {
        // Guard against re-entry while this laser is already being disposed.
        if (releasing) {
            return;
        }

        releasing = true;

        if (laserTimer != null) {
            laserTimer.pulse();
        }
        laserTimer = null;

        // The spawned beam effect is disposed together with the laser and then unlinked.
        if (laserVfx != null) {
            laserVfx.disposeFields();
        }
        laserVfx = null;

        super.disposeFields();
        releasing = false;
    }

    @Override
    public void checkOutOfBounds() {}
    @Override
    public void handleIntEvent(int intEvent) {}
    @Override
    public void handleAnimationEventData(int trackIndex, float loopCount, String eventName) {}
    @Override
    public void onAfterHit(GameObject other) {}
    @Override
    public void onHitTarget(GameObject other) {}
}
