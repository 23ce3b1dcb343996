/*
 * Wraps a SpineSkeleton as an Animation for an entity. Every constructor ends in the one taking a
 * SpineSkeleton, which caches the root bone, binds the owner and measures bounds from a
 * bounding-box attachment. Each update copies the owner's x and y to the skeleton, uses positionZ
 * as the root-bone rotation, then ticks the skeleton with the owner's modeIndex or a given frame.
 * play changes the Spine animation only on a new id or a reset and tells any state listeners;
 * setOffset moves the cached bounds.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class SkeletonAnimation extends Animation {

    /**
     * Root bone of the skeleton; applyTransform rotates it and setOffset reads its scale.
     */
    public Bone skeletonTransform;

    /**
     * Re-entry guard for dispose.
     */
    public boolean updating = false;

    /**
     * Size of the bounding-box attachment, 0 until computeBounds finds one.
     */
    public int boundingWidth;

    public int boundingHeight;

    /**
     * Unscaled vertex extremes of the bounding box, reused by setOffset.
     */
    public float boundsMinX;

    public float boundsMaxX;

    public float boundsMinY;

    public float boundsMaxY;

    public SkeletonAnimation(Entity owner, SkeletonResources resource) {
        this(owner, new SpineSkeleton(owner, resource));
    }

    public SkeletonAnimation(Entity owner, SkeletonResources resource, boolean useDataPolygon) {
        this(owner, new SpineSkeleton(owner, resource, useDataPolygon));
    }

    public SkeletonAnimation(Entity owner, SpineSkeleton skeleton) {
        this.skeleton = skeleton;
        // Must be set before setEntity, whose update call rotates this bone.
        skeletonTransform = this.skeleton.skeleton.getRootBone();
        setEntity(owner);
        computeBounds();
    }

    public void setEntity(Entity entity) {
        this.owner = entity;
        // A null entity leaves the skeleton unbound and skips the first transform.
        if(entity != null) {
            this.skeleton.setEntity(entity);
            update();
        }
    }

    @Override
    public void update() {
        // owner must be non-null; its positionZ is passed as the rotation.
        applyTransform(owner.position.x, owner.position.y, owner.positionZ);
    }

    @Override
    public void dispose() {
        if(this.updating) {
            return;
        }
        // Set first so that a dispose reached again from super.dispose returns at once.
        this.updating = true;
        skeletonTransform = null;


        super.dispose();
        this.updating = false;
    }

    @Override
    public void deallocate()
    {
        // Resources are disposed before the skeleton that uses them, then both references and the
        // owner are dropped.
        if(this.skeleton != null && this.skeleton.resources!=null)
            skeleton.resources.dispose();

        if(this.skeleton != null)
            this.skeleton.dispose();
        this.skeleton = null;
        this.owner = null;
    }

    @Override
    public int getAnimationWidth() {
        return this.boundingWidth;
    }

    @Override
    public int getAnimationHeight() {
        return this.boundingHeight;
    }

    @Override
    public void play(int eventId, boolean reset, int loopCount) {
        // True when the id differs or reset is set. With current id 3, play(3, false, 1) only
        // records the id, while play(3, true, 1) restarts the animation and notifies listeners.
        if ((this.currentAnimationId == eventId && reset) || this.currentAnimationId != eventId) {
            skeleton.setAnimation(eventId, loopCount);
            // Listeners get the same id, reset flag and loop count as this call.
            if(this.skeleton.getStateListeners() != null) {
                Iterator<SetStateListener> it = skeleton.getStateListeners().iterator();
                while (it.hasNext()) {
                    SetStateListener listener = it.next();
                    listener.onStateChanged(eventId, reset, loopCount);
                }
            }
            this.loopCount = loopCount;
        }
        // Set to the last requested animation id, even when play was skipped.
        this.currentAnimationId = eventId;
    }

    @Override
    public void updateWithTickThreshold(int tickThreshold) {
        // The threshold is passed to the skeleton as the tick argument instead of the owner's
        // mode index.
        applyTransformWithFrame(owner.position.x, owner.position.y, owner.positionZ, tickThreshold);
    }

    @Override
    public void setState(int state) {
        // The state value is stored as the loop count here and on the skeleton; the animation
        // itself is not changed.
        this.loopCount = state;
        this.skeleton.loopCount = state;
    }

    @Override
    public void setFlipped(boolean flippedX) {
        // flippedX is not read; the call only reapplies the owner's transform and ticks the
        // skeleton.
        applyTransform(owner.position.x, owner.position.y, owner.positionZ);
    }

    public void applyTransform(float positionX, float positionY, float rotation) {
        this.skeleton.skeleton.setX(positionX);
        this.skeleton.skeleton.setY(positionY);
        skeletonTransform.setRotation(rotation);
        // Ticks with the owner's modeIndex, so owner must be non-null.
        this.skeleton.tick(this.owner.modeIndex);
    }

    public void applyTransformWithFrame(float positionX, float positionY, float rotation, int frame) {
        this.skeleton.skeleton.setX(positionX);
        this.skeleton.skeleton.setY(positionY);
        skeletonTransform.setRotation(rotation);
        this.skeleton.tick(frame);
    }

    public final void computeBounds() {
        // A fresh Rect on each call; without the bounding-box slot and attachment it stays as
        // constructed, and the size and extreme fields keep their previous values.
        this.bounds = new Rect();
        if(skeleton.skeleton.findSlot("boundingbox") != null && skeleton.skeleton.getAttachment("boundingbox","boundingbox") != null) {
            BoundingBoxAttachment attachment = (BoundingBoxAttachment) skeleton.skeleton.getAttachment("boundingbox", "boundingbox");
            float[] vertices = attachment.getVertices();
            // Vertices are x,y pairs and the first pair seeds both ranges. Example [0,0, 40,-10,
            // 20,30] gives x 0..40 and y -10..30, so width 40 and height 40.
            float maxW = vertices[0];
            float minW = vertices[0];
            float maxH = vertices[1];
            float minH = vertices[1];
            // i+1 stays below length, so a trailing odd value is ignored.
            for (int i = 2; i < vertices.length -1; i+=2) {
                if (vertices[i] > maxW)
                    maxW = vertices[i];
                if (vertices[i] < minW)
                    minW = vertices[i];


                if (vertices[i+1] > maxH)
                    maxH = vertices[i+1];
                if (vertices[i+1] < minH)
                    minH = vertices[i+1];

            }
            // The float spans are truncated to int.
            this.boundingWidth = (int) (maxW - minW);
            this.boundingHeight = (int) (maxH - minH);

            this.boundsMinX = minW;
            this.boundsMaxX = maxW;

            this.boundsMinY = minH;
            this.boundsMaxY = maxH;
            bounds.set(boundsMinX, boundsMinY, boundsMaxX - boundsMinX, boundsMaxY - boundsMinY);
        }

    }

    @Override
    public void setOffset(float px, float py) {
        if (this.bounds == null) {
            return;
        }
        // beginUpdate and endUpdate bracket the edge and scale changes.
        bounds.beginUpdate();
        // Example: x range 0..40 with px 100 gives left 100 and right 140 before the root bone's
        // scale is applied.
        bounds.setLeft(boundsMinX + px);
        bounds.setRight(boundsMaxX + px);
        bounds.setTop(boundsMinY + py);
        bounds.setBottom(boundsMaxY + py);
        bounds.scale(skeletonTransform.getScaleX(), skeletonTransform.getScaleY());

        bounds.endUpdate();
    }
}
