/*
 * Pooled enemy missile that flies at a SniperMarker and explodes when it gets close enough. spawn
 * takes an instance from the shared static pool and runs init. init resets the missile from
 * BulletData, aims it at the marker and adds it to the entity and collision lists. Each update
 * steers through BulletUtils, and once the marker is within the radius held in startX, the missile
 * snaps onto the marker and deactivates. releaseResources hides it, spawns an explosion scaled by
 * the marker and marks the marker removed. resetStatics disposes every pooled missile together
 * with its linked marker.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarkerMissile extends Bullet{
    public static ObjectPool pool;
    public boolean releasing = false;

    public SniperMarker marker;

    public VFXData chaserImpactVfx;
    public final int explosionWidth;
    public final int explosionHeight;

    /**
     * Returns null after logging when the pool has no free instance, so callers must check the
     * result. init runs before the missile is registered with the map.
     */
    public static SniperMarkerMissile spawn(BulletData data, SniperMarker marker, float height, float hp) {
        SniperMarkerMissile bullet = (SniperMarkerMissile)pool.getObject(SniperMarkerMissile.class);
        if (bullet == null) {
            Bullet.logPoolEmpty("SniperMarkerMissile");
            return null;
        }
        bullet.init(data, marker, height, hp);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    /**
     * Disposes every pooled instance before dropping the pool, so each linked marker is disposed
     * too; dropStaticReferences only drops the references.
     */
    public static void resetStatics() {
        if (pool != null) {
            Object[] arr = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.count(); i++) {
                ArrayList list = (ArrayList)arr[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((SniperMarkerMissile)list.get(j)).disposeFields();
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

    public SniperMarkerMissile() {
        super(612, 2);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
        // The impact effect data is built once per pooled instance and reused by every explosion
        // this instance makes.
        chaserImpactVfx = VFXData.createAdditiveSpine("timelineFX/air/enemyChaserImpact");
        explosionWidth = 82;
        explosionHeight = 100;
    }

    @Override
    public void releaseResources() {
        isHidden = true;
        explode();
        // Relies on marker having been set by init. disposeFields nulls it, so this must not run
        // on a disposed missile.
        marker.setRemoved(true);
    }

    @Override
    public void updateBehaviour() {
        // Steering uses bullet, the Entity field that Bullet sets to this missile, so the velocity
        // update moves the missile itself.
        BulletUtils.updateVelocityFromAngle(bullet);

        // Once in range, the missile is moved onto the marker before deactivating, so the
        // explosion centres on the marker rather than where the missile stopped.
        if (isMarkerInRange()) {
            position.x = marker.position.x;
            position.y = marker.position.y;
            deactivate();
        }
    }

    public final void explode() {
        explosion.spawnSized(this.position, explosionWidth, explosionHeight, "enemyExplosion", damage, chaserImpactVfx, marker.explosionScale);
    }

    public boolean isMarkerInRange() {
        float dist = Utility.pointDistance(marker.position, this.position);
        // startX holds the height passed to init and acts as an inclusive trigger radius. For
        // example, with a height of 40 and the marker 40 units away, the missile triggers.
        if (dist <= startX) {
            return true;
        }
        return false;
    }

    public final void resetAnimation() {
        // The skeleton is reset to its setup pose so a pose left from the pooled instance's
        // previous life does not carry over. The root scale is applied after play, then update
        // refreshes the pose.
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.SNIPER_MARKER_MISSILE, false, -1);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    public void init(BulletData data, SniperMarker marker, float height, float hp) {

        // aimAt reads the current position, so it runs after the data setup and animation reset
        // steps.
        resetForPool();
        setupFromData(data);
        resetAnimation();
        onCreated();
        this.currentHP = hp;
        maxHP = hp;
        // startX is reused as the detonation radius checked by isMarkerInRange.
        startX = height;
        aimAt(marker);

        // Bullet collisions are disabled on this layer, and checkPolygonCollision is empty, so
        // only the range check ends the flight.
        collision.setLayer("ignoreCollisions");
        this.marker = marker;

        isHidden = false;
        setRemoved(false);
        initEffects(data);
    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float loopCount, String eventName) {
    }

    @Override
    public void handleIntEvent(int intEvent) {
    }

    @Override
    public void checkPolygonCollision() {
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point cameraPos) {
        SpineSkeleton.draw(graphics, animation.skeleton.skeleton, cameraPos);
    }

    /**
     * Stores the unit direction to the marker in offset and a heading in degrees in positionZ. For
     * a delta of (3, 4), the length is 5, so offset becomes (0.6, 0.8). atan2(0.6, 0.8) is about
     * 36.87°, and adding 90 gives about 126.87.
     */
    public final void aimAt(SniperMarker marker) {
        Vector2 deltaDistance = new Vector2();
        deltaDistance.x = marker.position.x - position.x;
        deltaDistance.y = marker.position.y - position.y;

        offset.x = deltaDistance.x / Vector2.length(deltaDistance);
        offset.y = deltaDistance.y / Vector2.length(deltaDistance);

        // atan2 takes x first here, so the angle is measured from the y axis before the 90-degree
        // shift.
        this.positionZ = (float) Math.toDegrees(Math.atan2(offset.x, offset.y)) + 90.0f;
    }

    @Override
    public void disposeFields() {
        // releasing stops a nested call from disposing the same missile twice while disposal is in
        // progress.
        if (releasing) {
            return;
        }
        releasing = true;

        if (marker != null) {
            marker.disposeFields();
        }
        // The marker is disposed and unlinked before the base class disposes its own fields.
        marker = null;

        super.disposeFields();
        releasing = false;
    }

    @Override
    public void onAfterHit(GameObject other) {
    }

    @Override
    public void onHitTarget(GameObject other) {
    }
}
