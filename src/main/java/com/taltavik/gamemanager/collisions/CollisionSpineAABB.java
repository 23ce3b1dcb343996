/*
 * Builds one child collision per slot of a Spine skeleton whose attachment, looked up under the
 * slot's own name, is a BoundingBoxAttachment. Attachments named in boundsNames become
 * CollisionSpineBoundingPolygon children; all others become CollisionSpineBoundingBox children.
 * updateFromSprite refreshes each child from the current pose and unions their bounds into this
 * object's integer box. collidesWith tests every child, noting this call's hits in hitSet and
 * adding them to collisionSet, which keeps them until release or deallocate. The extent,
 * findIntersections and lineIntersects queries ask only children in collisionSet, so they see
 * nothing until some collidesWith call has hit.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.HashSet;

public class CollisionSpineAABB extends Collision {
    /**
     * Children in slot order; the queries here walk them in this order.
     */
    public ArrayList<Collision> collisions;
    public SkeletonBounds skeleton;
    public Skeleton animation;
    /**
     * hitSet is cleared at the start of each collidesWith and holds that call's hits; collisionSet
     * is never cleared in this class, only dropped.
     */
    public HashSet<Collision> collisionSet, hitSet;
    /**
     * Union of the children's bounds, each truncated to int.
     */
    public int minX, maxX, minY, maxY;
    public GameObject gameObject;
    /**
     * One list reused as the result of getIntersections and findIntersections: callers get the
     * same instance, and its contents are replaced on the next call.
     */
    public ArrayList<Point> points;
    public boolean disposed = false;

    @Override
    public void release() {
        if (disposed)
            return;

        disposed = true;

        // Each child is released along with this object before the list is cleared.
        if (collisions != null) {
            int count = collisions.size();
            for (int i = 0; i < count; i++) {
                if (collisions.get(i) != null) {
                    collisions.get(i).release();
                }
            }
            collisions.clear();
        }
        collisions = null;

        collisionSet = null;
        skeleton = null;
        animation = null;

        if (gameObject != null) {
            // Releasing this collision also disposes the owning game object's fields.
            gameObject.disposeFields();
        }
        gameObject = null;

        hitSet = null;

        if (points != null) {
            int count = points.size();
            for (int i = 0; i < count; i++) {
                if (points.get(i) != null) {
                    points.get(i).release();
                }
            }
            points.clear();
        }
        points = null;


        // As in CollisionSpine, the flag only blocks re-entry during this run.
        disposed = false;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    @Override
    public void deallocate() {
        // Unlike release, drops the references without releasing the children, the points or the
        // game object's fields, and leaves points set.
        collisions = null;
        collisionSet = null;
        skeleton = null;
        animation = null;
        gameObject = null;
        hitSet = null;
    }


    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    /**
     * Linear search returning the first child whose name equals name, or -1; each child checked
     * must have a non-null name.
     */
    public int indexOfCollision(String name) {
        for (int i = 0; i < collisions.size(); i++) {
            if (collisions.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }


    public CollisionSpineAABB(Skeleton animation, GameObject gameObject) {
        // The (String[]) cast makes the varargs array itself null, so containsName returns false
        // and every box attachment becomes a CollisionSpineBoundingBox.
        this(animation, gameObject, (String[]) null);
    }

    public CollisionSpineAABB(Skeleton animation, GameObject gameObject, String... boundsNames) {
        this.disposed = false;
        this.collisionId = Collision.instanceCount;
        Collision.instanceCount++;
        skeleton = new SkeletonBounds();
        spineAABB = this;
        if (gameObject != null) {
            gameObject.animation.reset();
        }
        this.animation = animation;
        skeleton.update(animation, true);
        collisions = new ArrayList<Collision>();
        this.gameObject = gameObject;
        collisionSet = new HashSet<Collision>();
        hitSet = new HashSet<Collision>();
        points = new ArrayList<Point>();
        Array slots = animation.getSlots();
        for (int i = 0; i < slots.size; i++) {
            String slotName = ((Slot) slots.get(i)).getData().getName();
            // The slot name serves as both slot and attachment name, so the lookup finds only
            // attachments that share their slot's name.
            Attachment attachment = animation.getAttachment(slotName, slotName);
            // Only bounding-box attachments produce a child collision; slots with other or missing
            // attachments are skipped.
            if (attachment != null && attachment instanceof BoundingBoxAttachment) {
                Collision collision = null;
                // Named attachments become polygons, all others plain bounding boxes
                if (containsName(attachment.getName(), boundsNames)) {
                    // createPolygon reads gameObject's position, so gameObject must be non-null
                    // whenever boundsNames matches.
                    collision = createPolygon(gameObject, (Slot) slots.get(i), (BoundingBoxAttachment) attachment, slotName);
                } else {
                    collision = (new CollisionSpineBoundingBox(gameObject, (Slot) slots.get(i), (BoundingBoxAttachment) attachment, slotName));
                }
                collisions.add(collision);
            }
        }
        // Computes the initial union box from the children.
        updateFromSprite();
    }

    @Override
    public void updateFromSprite() {
        // Starts from inverted extremes so the first child's values replace them; with no children
        // the box stays inverted, with minX above maxX.
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;
        for (int i = 0; i < collisions.size(); i++) {
            Collision collision = collisions.get(i);
            // Each child is refreshed before its bounds are read, so the union reflects the
            // current pose. A box child whose slot has no attachment reports inverted bounds and
            // so leaves the union unchanged.
            collision.updateFromSprite();
            // The casts truncate toward zero, e.g. 12.7 becomes 12 and -3.4 becomes -3.
            minX = Math.min(minX, (int) collision.getMinX());
            maxX = Math.max(maxX, (int) collision.getMaxX());
            minY = Math.min(minY, (int) collision.getMinY());
            maxY = Math.max(maxY, (int) collision.getMaxY());
        }
    }

    public final boolean containsName(String name, String[] names) {
        // A null list or null name means no match; entries of names must not be null.
        if (names == null || name == null) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public CollisionSpineBoundingPolygon createPolygon(GameObject gameObject, Slot slot, BoundingBoxAttachment attachment, String name) {
        // Takes a copy of the game object's position as three floats.
        float position[] = {gameObject.position.x, gameObject.position.y, gameObject.position.z};

        float attachmentVertices[] = attachment.getVertices();
        // The attachment's flat x,y list becomes one row per vertex: 8 floats give 4 rows of 2.
        // These are the attachment's own coordinates; world positions come only with the child's
        // updateFromSprite.
        float vertices[][] = new float[attachmentVertices.length / 2][2];
        int size = attachmentVertices.length;

        float minX_ = Integer.MAX_VALUE;
        float maxX_ = Integer.MIN_VALUE;
        float minY_ = Integer.MAX_VALUE;
        float maxY_ = Integer.MIN_VALUE;
        for (int i = 0; i < size; i += 2) {
            float x = attachmentVertices[i];
            float y = attachmentVertices[i + 1];

            minX_ = Math.min(minX_, x);
            maxX_ = Math.max(maxX_, x);
            minY_ = Math.min(minY_, y);
            maxY_ = Math.max(maxY_, y);

            vertices[i / 2][0] = x;
            vertices[i / 2][1] = y;
        }

        // Bounds are truncated to int before the polygon is built.
        return (new CollisionSpineBoundingPolygon(gameObject, slot, attachment, name, position, vertices, (int) minX_, (int) maxX_, (int) minY_, (int) maxY_));
    }

    public Collision getCollision(int i) {
        return collisions.get(i);
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point cameraPos) {
        if (Debug.debugMode) {
            for (int i = 0; i < collisions.size(); i++) {
                collisions.get(i).draw(g, cameraPos);
            }
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // True if any child contains the point; children are tried in list order.
        for (int i = 0; i < collisions.size(); i++) {
            Collision c = collisions.get(i);
            if (c.containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean collidesWith(Collision c) {
        hitSet.clear();
        boolean hit = false;
        // There is no early exit: every child is tested, so all hitting children land in hitSet
        // and collisionSet.
        for (int i = 0; i < collisions.size(); i++) {
            Collision c1 = collisions.get(i);
            if (c1.collidesWith(c)) {
                hitSet.add(c1);
                collisionSet.add(c1);
                hit = true;
            }
        }
        if (hitSet.size() > 0) {
            hit = true;
        }
        return hit;
    }


    @Override
    public void setLayer(String layerName) {
        // Children get the layer before this object does.
        for (int i = 0; i < collisions.size(); i++) {
            collisions.get(i).setLayer(layerName);
        }
        super.setLayer(layerName);
    }

    /**
     * An inner class, so each instance is tied to the CollisionSpineAABB that created it.
     */
    public class CollisionSpineBoundingPolygon extends CollisionPoly {
        public Slot slot;
        public BoundingBoxAttachment boxAttachment;
        public float[] worldVertices;
        public Bone bone;

        public CollisionSpineBoundingPolygon(GameObject gameObject, Slot slot, BoundingBoxAttachment attachment, String name, float[] position, float[][] vertices, float minX, float maxX, float minY, float maxY) {
            super(name, position, vertices, minX, maxX, minY, maxY, null);
            this.slot = slot;
            bone = slot.getBone();
            boxAttachment = attachment;
            // Buffer sized once to the attachment's vertex array and reused for the world
            // coordinates on each update.
            worldVertices = new float[boxAttachment.getVertices().length];
        }

        @Override
        public void draw(PolygonSpriteBatch g, Point cameraPos) {
            if (Debug.debugMode) {

                // vertices hold positions relative to the bone, so adding offset (the bone's world
                // position) and subtracting the camera places them on screen. Example: a world
                // vertex (105, 40) on a bone at (100, 30) is stored as (5, 10) and drawn at 5 +
                // 100 - camera x.
                Bitmap.drawPolygon(g, vertices, 2, vertices.length, (int) (255.0f * layerColor.r), (int) (255.0f * layerColor.g), (int) (255.0f * layerColor.b), (int) (255.0f * layerColor.a), -cameraPos.x + offset[0], -cameraPos.y + offset[1], true);

            }
        }

        @Override
        public void updateFromSprite() {
            int size = 0;
            Attachment attachment = slot.getAttachment();

            // With no attachment on the slot, the polygon collapses to a point at zero, with all
            // bounds 0.
            if (attachment == null) {
                maxY = minY = maxX = minX = 0;
                for (int i = 0; i < vertices.length; i++) {
                    vertices[i].set(0, 0);
                }
                return;
            }
            // offset is set in the same update as vertices, so draw adds back the bone position
            // they were made relative to.
            offset[0] = slot.getBone().getWorldX();
            offset[1] = slot.getBone().getWorldY();

            // The shape comes from the attachment given at construction, not from whatever the
            // slot now holds; the slot only has to hold some attachment.
            boxAttachment.computeWorldVertices(slot, worldVertices);

            size = worldVertices.length;
            float minX_ = Integer.MAX_VALUE;
            float maxX_ = Integer.MIN_VALUE;
            float minY_ = Integer.MAX_VALUE;
            float maxY_ = Integer.MIN_VALUE;
            for (int i = 0; i < size; i += 2) {
                float x = worldVertices[i];
                float y = worldVertices[i + 1];

                minX_ = Math.min(minX_, x);
                maxX_ = Math.max(maxX_, x);
                minY_ = Math.min(minY_, y);
                maxY_ = Math.max(maxY_, y);

                // vertices are kept relative to the bone's world position
                vertices[i / 2].x = x - slot.getBone().getWorldX();
                vertices[i / 2].y = y - slot.getBone().getWorldY();
            }

            // Bounds are world coordinates truncated to int, while vertices stay bone-relative.
            this.minX = (int) minX_;
            this.maxX = (int) maxX_;
            this.minY = (int) minY_;
            this.maxY = (int) maxY_;
        }
    }

    public class CollisionSpineBoundingBox extends CollisionAABB {
        public Slot slot;
        public BoundingBoxAttachment boxAttachment;
        public float[] worldVertices;


        public CollisionSpineBoundingBox(GameObject gameObject, Slot slot, BoundingBoxAttachment attachment, String name) {
            super(gameObject);
            this.slot = slot;
            this.name = name;
            this.boxAttachment = attachment;
            worldVertices = new float[boxAttachment.getVertices().length];
        }

        @Override
        public void updateFromSprite() {
            Attachment attachment = slot.getAttachment();
            if (attachment == null) {
                // Inverted bounds leave this child out of the parent's union.
                this.minX = Integer.MAX_VALUE;
                this.maxX = Integer.MIN_VALUE;
                this.minY = Integer.MAX_VALUE;
                this.maxY = Integer.MIN_VALUE;
                return;
            }
            // Only the extremes of the world vertices are kept, so the box is their upright hull;
            // a rotated square becomes the larger axis-aligned box around it.
            boxAttachment.computeWorldVertices(slot, worldVertices);
            int size = worldVertices.length;

            float minX_ = Integer.MAX_VALUE;
            float maxX_ = Integer.MIN_VALUE;
            float minY_ = Integer.MAX_VALUE;
            float maxY_ = Integer.MIN_VALUE;
            for (int i = 0; i < size; i += 2) {
                float x = worldVertices[i];
                float y = worldVertices[i + 1];

                minX_ = Math.min(minX_, x);
                maxX_ = Math.max(maxX_, x);
                minY_ = Math.min(minY_, y);
                maxY_ = Math.max(maxY_, y);
            }

            this.minX = (int) minX_;
            this.maxX = (int) maxX_;
            this.minY = (int) minY_;
            this.maxY = (int) maxY_;
        }
    }

    @Override
    public float[] getXExtent(float y) {
        float[] xValues = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        // Only children in collisionSet are asked, taken in list order. Results merge into 8 slots.
        for (int i = 0; i < collisions.size(); i++) {
            if (!collisionSet.set.contains(collisions.get(i))) continue;
            float[] values = collisions.get(i).getXExtent(y);
            // Each child's crossings fill the next free slots; values past the eighth are dropped.
            fillMissing(xValues, values, Float.MAX_VALUE);
        }
        return xValues;
    }

    @Override
    public float[] getYExtent(float x) {
        // Same as getXExtent, for a vertical line at x.
        float[] yValues = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (int i = 0; i < collisions.size(); i++) {
            if (!collisionSet.set.contains(collisions.get(i))) continue;
            float[] values = collisions.get(i).getYExtent(x);
            fillMissing(yValues, values, Float.MAX_VALUE);
        }
        return yValues;
    }

    //	Description: 	Returns the intersection points collected from all child collisions
    @Override
    public ArrayList<Point> getIntersections(Point start, Point end) {
        // Unlike findIntersections, this asks every child, not just those in collisionSet.
        points.clear();
        for (int i = 0; i < collisions.size(); i++) {
            ArrayList<Point> list = collisions.get(i).getIntersections(start, end);
            addAll(points, list);
        }
        return points;
    }

    // Copies values from missing into the slots of values that still hold omit
    public final void fillMissing(float[] values, float[] missing, float omit) {
        // c indexes missing: each slot of values still equal to omit takes missing[c], then c
        // advances. Example: values [3, MAX, MAX, ...] and missing [7, 9, MAX, MAX] give [3, 7, 9,
        // MAX, ...]. From the first omit in missing nothing more is copied, and copying ends once
        // missing runs out.
        int c = 0;

        for (int i = 0; i < values.length; i++) {
            if (c >= missing.length) {
                break;
            }
            if (values[i] == omit) {
                if (missing[c] != omit) {
                    values[i] = missing[c];
                    c++;
                }
            }
        }
    }

    public final void addAll(ArrayList list, ArrayList list2) {
        // Appends list2's elements to list in order; the raw types mean no element type is
        // checked.
        for (int i = 0; i < list2.size(); i++) {
            list.add(list2.get(i));
        }
    }


    @Override
    public ArrayList<Point> findIntersections(Point start, Point end) {
        // Only children in collisionSet are asked; their points are appended, in list order, to
        // the shared points list.
        points.clear();
        for (int i = 0; i < collisions.size(); i++) {
            if (!collisionSet.set.contains(collisions.get(i))) continue;
            ArrayList<Point> list = collisions.get(i).findIntersections(start, end);
            addAll(points, list);
        }
        return points;
    }


    @Override
    public boolean lineIntersects(Point p1, Point p2, Point start, Point end, Point intersect) {
        // The first child in list order, among those in collisionSet, that reports a crossing
        // fills start, end and intersect.
        for (int i = 0; i < collisions.size(); i++) {
            if (!collisionSet.set.contains(collisions.get(i))) continue;
            if (collisions.get(i).lineIntersects(p1, p2, start, end, intersect)) {
                return true;
            }
        }
        return false;
    }


}
