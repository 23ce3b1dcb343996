/*
 * Enemy missile that moves forward each frame until it passes above the camera's top edge. It then
 * removes itself and drops a single sniper marker at targetPoint. Instances come from a shared
 * static pool: reset hands an instance back to it, and resetStatics disposes every pooled instance
 * before discarding the pool. updateBehaviour drives the flight. spawnSniperMarker runs on the
 * frame the missile leaves and reads targetPoint, whose coordinates nothing in this class writes
 * beyond allocating it, so callers set them.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class AirTargetMissiles extends Bullet {
    /**
     * Shared by all instances; it must be set before reset is called, since reset hands the
     * missile straight back to it.
     */
    public static ObjectPool pool;
    /**
     * Re-entrancy flag for disposeFields; it is true only while a dispose is in progress.
     */
    public boolean releasing = false;
    public Point targetPoint;

    public AirTargetMissiles() {
        super(612, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            this.impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        // Allocated once per instance and reused; disposeFields frees it and leaves it null, so a
        // disposed missile must not reach spawnSniperMarker.
        targetPoint = new Point();
    }

    /**
     * Only forgets the pool without disposing anything, unlike resetStatics.
     */
    public static void dropStaticReferences() {
        pool = null;
    }

    public static void resetStatics() {
        if (pool != null) {
            // Takes an array snapshot of the pool's lists; each list is emptied but not removed,
            // so the live size used as the loop bound stays equal to the snapshot length.
            Object[] objArray = pool.objectLists.toArray();
            for (int k = 0; k < pool.objectLists.size(); k++) {
                ArrayList<AirTargetMissiles> list = (ArrayList<AirTargetMissiles>) objArray[k];
                for (int i = 0; i < list.size(); i++) {
                    // Null slots are skipped; every other pooled missile frees its own fields
                    // before its list is cleared and the pool is disposed.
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
        // Set before freeing so a nested call back into disposeFields from the base class returns at
        // once instead of freeing twice; cleared afterwards so a later dispose can run again.
        releasing = true;
        if (targetPoint != null) {
            targetPoint.dispose();
        }
        targetPoint = null;
        super.disposeFields();
        releasing = false;
    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float duration, String message) {
    }

    @Override
    public void handleIntEvent(int frameNo) {

    }


    @Override
    public void updateBehaviour() {
        // Advances along the current heading with a speed factor of 1.0 every frame.
        BulletUtils.moveForward(this, 1.0f);
        // Leaving through the top ends the flight: collision is dropped so it can no longer hit
        // anything, it is hidden and queued for removal, and the marker is spawned in the same
        // frame.
        if (position.y < CameraController.getTopEdge()) {
            this.collision = null;
            isHidden = true;
            setRemove(true);
            spawnSniperMarker();
        }
    }

    // places a sniper marker at the target point once the missile leaves the top of the screen
    public final void spawnSniperMarker() {
        // Builds the marker's map entry by hand: position from targetPoint with a sort key one
        // above the player's, no rotation, unit scale, opaque white tint and empty attributes.
        EntityMapInfo sniperMarker = new EntityMapInfo();
        sniperMarker.name = "SniperMarkerSingle";
        sniperMarker.position = new float[]{targetPoint.x, targetPoint.y, ViewGameplay.playerQuery.getPlayer().sortKey + 1};
        sniperMarker.rotation = new float[]{0.0f, 0.0f, 0.0f};
        sniperMarker.scale = new float[]{1f, 1f, 0};
        sniperMarker.tint = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        sniperMarker.attributes = new DictionaryKeyValue<>();
        // The marker is marked activated right away, then registered with the map under its
        // map-info name.
        SniperMarker marker = new SniperMarker(2, sniperMarker);
        marker.activated = true;
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), marker, marker.mapInfo.name, marker.mapInfo.attributes);
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void releaseResources() {

    }


    @Override
    public void onAfterHit(GameObject gameObject) {

    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(graphics, animation.skeleton.skeleton, cameraPoint);
    }
}
