/*
 * Shows a decorative army truck as a flipped Spine skeleton whose bounding boxes sit on the
 * "rideableVehicle" collision layer. Physics, animation and collision advance together each
 * movement update. The collision check never reports contact. Instead it places visible human
 * enemies onto the truck, at a front bone when the truck's "boundingbox" box is listed in its own
 * collision set and at a back bone otherwise.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class DecorationTruck extends GameObject {
    public int boundingBoxIndex;
    public int boundingBox2Index;
    public Bone frontBone;
    public Bone backBone;
    public Bone activeBone;

    public DecorationTruck(EntityMapInfo mapInfo) {
        super(9001, mapInfo);
        BitmapCacher.loadArmyTruck();
        setupSkeleton();
    }

    @Override
    public void updateMovement() {
        // Physics runs first, then the skeleton pose, then the collision is rebuilt from that
        // pose.
        GameObjectUtils.updatePhysics(this);
        animation.update();
        collision.updateFromSprite();
    }

    public void setupSkeleton() {
        // The animation is updated before the collision is built so that the Spine bounding boxes
        // exist in their first pose. Box indices and bones are looked up by name.
        animation = new SkeletonAnimation(this, BitmapCacher.armyTruckSkeleton, true);
        animation.play(Constants.ARMY_TRUCK.ANIMATION, false, -1);
        animation.skeleton.skeleton.setFlipX(true);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        boundingBoxIndex = collision.spineAABB.indexOfCollision("boundingbox");
        boundingBox2Index = collision.spineAABB.indexOfCollision("boundingbox2");
        collision.setLayer("rideableVehicle");

        offsetX = 1;
        maxFallSpeed = 4;

        frontBone = animation.skeleton.skeleton.findBone("bone2");
        backBone = animation.skeleton.skeleton.findBone("A");
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void handleIntEvent(int eventIndex) {

    }

    public boolean hasCollidingObject() {
        // Reports true when an entry in the spineAABB collision set has the same collisionId as
        // the "boundingbox" box.
        Collision boundingBox = collision.spineAABB.getCollision(boundingBoxIndex);

        Iterator<Collision> iterator = collision.spineAABB.collisionSet.iterator();
        while (iterator.hasNext()) {
            Collision other = iterator.next();
            if (other.collisionId == boundingBox.collisionId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float seconds, String data) {

    }

    @Override
    public boolean isCollidingWith(GameObject entity) {
        // Always returns false, so the usual collision response never runs. Snapping is done here
        // as a side effect, for human enemies; the player snaps itself (Player.handleDefaultCollision).
        if (entity.visible && entity.enemy != null && entity.enemy.isHuman) {
            snapToSurface(entity);
        }
        return false;
    }

    public final void snapToSurface(GameObject player) {
        if (hasCollidingObject()) {
            activeBone = frontBone;
        } else {
            activeBone = backBone;
        }

        // Compares the entity's bottom edge with the bone's world y. For example, y 100 and height
        // 40 give a bottom of 120. A bone at 110 counts as below, and the entity moves to y 90 so
        // that its bottom rests at 110.
        boolean isBelow = player.position.y + player.collision.getHeight() / 2 > activeBone.getWorldY();
        if (isBelow) {
            // Snapping happens once per entity, because initialized is set and later checks skip
            // it.
            if (!player.initialized) {
                player.offset.y = 0.0f;
                player.initialized = true;
                player.position.y = activeBone.getWorldY() - player.collision.getHeight() / 2;
            }
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPos);
        collision.draw(g, cameraPos);
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void deallocate() {

    }


    public boolean releasing = false;

    @Override
    public void disposeFields() {
        // Re-entry guard for disposeFields chains that may call back into this object.
        if (releasing) {
            return;
        }
        releasing = true;
        // Bone references are dropped before the parent disposal.
        frontBone = null;
        backBone = null;
        activeBone = null;

        super.disposeFields();
        releasing = false;
    }
}
