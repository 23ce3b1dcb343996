/*
 * Wraps a Spine SkeletonBounds built from a Skeleton and answers hit tests, extent queries and
 * line crossings against the polygons of the skeleton's bounding-box attachments. updateFromSprite
 * copies the skeleton's current pose into those polygons and their bounding rectangle. Every query
 * reads them, so it has to run after the skeleton moves and before the next test. collidesWith
 * picks a test by which typed field of the other Collision is set: polygon against polygon,
 * polygon against an axis-aligned box, or handing the work to the other object. The four edge
 * Points are scratch storage shared by the edge tests.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class CollisionSpine extends Collision {
    public SkeletonBounds skeleton;
    public Skeleton animation;
    /**
     * Scratch endpoints that collidesWith overwrites for each pair of edges it tests, so no Point
     * is allocated per test; their values mean nothing between calls.
     */
    public Point edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd;
    /**
     * Set only while release runs and cleared at its end, so it stops calls that re-enter release
     * during that run but not a later, separate release.
     */
    public boolean disposed = false;

    @Override
    public void release() {
        // A re-entrant call during this same release returns at once.
        if(disposed)
            return;

        disposed = true;

        skeleton = null;
        animation = null;

        if(edgeStart != null) {
            edgeStart.release();
        }
        edgeStart = null;

        if(edgeEnd != null) {
            edgeEnd.release();
        }
        edgeEnd = null;

        if(otherEdgeStart != null) {
            otherEdgeStart.release();
        }
        otherEdgeStart = null;

        if(otherEdgeEnd != null) {
            otherEdgeEnd.release();
        }
        otherEdgeEnd = null;

        // The parent's release runs only after the four scratch points have been released.
        super.release();
        disposed = false;
    }

    //	Description: 	Get the attachment name at x,y, or an empty string
    public String getAttachmentNameAt(float x, float y) {
        // The cheap check against the skeleton's bounding rectangle comes first; only a point
        // inside it is tested against the attachment polygons, and the first polygon containing it
        // supplies the name.
        if (skeleton.aabbContainsPoint(x, y)) {
            Attachment attachment = skeleton.containsPoint(x, y);
            if (attachment != null) {
                return attachment.getName();
            }
        }
        // Returned both for points outside the rectangle and for points inside it but outside
        // every polygon.
        return "";
    }

    //	Description: 	Returns maximun Y extend
    @Override
    public float getMaxY() {
        return skeleton.getMaxY();
    }

    //	Description: 	Returns height
    @Override
    public float getHeight() {
        return skeleton.getHeight();
    }

    //	Description: 	Returns mininum X extend
    @Override
    public float getMinX() {
        return skeleton.getMinX();
    }

    //	Description: 	Returns maximun X extend
    @Override
    public float getMaxX() {
        return skeleton.getMaxX();
    }

    //	Description: 	Returns mininum Y extend
    @Override
    public float getMinY() {
        return skeleton.getMinY();
    }

//	Description: 	Returns width of collison rect
    @Override
    public float getWidth() {
        return skeleton.getWidth();
    }

    /**
     * Leaves skeleton, animation and collisionId unset; every geometry method reads skeleton, so
     * it must be assigned before any query.
     */
    public CollisionSpine() {
        this.edgeStart = new Point();
        this.edgeEnd = new Point();
        this.otherEdgeStart = new Point();
        this.otherEdgeEnd = new Point();
    }

    public CollisionSpine(Skeleton animation, String skinName) {
        // Takes the next id from the counter shared by all Collision instances, then advances it.
        this.collisionId = Collision.instanceCount;
        Collision.instanceCount++;
        skeleton = new SkeletonBounds();
        this.animation = animation;
        // Setting spine to this marks the object as the skeleton kind, which collidesWith reads to
        // choose a test.
        spine = this;
        this.edgeStart = new Point();
        this.edgeEnd = new Point();
        this.otherEdgeStart = new Point();
        this.otherEdgeEnd = new Point();
        // Fills the polygons from the current pose so queries work right after construction.
        updateFromSprite();
    }

    public CollisionSpine(Skeleton animation) {
        this(animation, null);
    }

    @Override
    public void updateFromSprite() {
        // Passing true makes SkeletonBounds also recompute its bounding rectangle, which the
        // getMinX to getHeight methods and the rectangle checks read.
        skeleton.update(animation, true);
    }


    public Skeleton getAnimation() {
        return animation;
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point cameraPos) {
        if (Debug.debugMode) {
            // Each polygon is stored as x,y pairs, so p.size / 2 is its vertex count; colour
            // channels in 0..1 are scaled to 0..255, e.g. r = 0.5 gives 127, and the camera
            // position is subtracted to place it on screen.
            Array polys = skeleton.getPolygons();
            for (int i = 0; i < polys.size; i++) {
                FloatArray p = (FloatArray) polys.get(i);
                Bitmap.drawPolyline(g, p.items, 1, p.size / 2, (int) (255.0f * layerColor.r), (int) (255.0f * layerColor.g), (int) (255.0f * layerColor.b), (int) (255.0f * layerColor.a), -cameraPos.x, -cameraPos.y);
            }
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Same two-stage test as getAttachmentNameAt, but only reports whether any attachment
        // polygon contains the point.
        if (skeleton.aabbContainsPoint(x, y)) {
            Attachment a = skeleton.containsPoint(x, y);
            if (a != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean collidesWith(Collision c) {

        if (c.spine != null) {
            // The cast assumes that an object whose spine field is set is itself a CollisionSpine,
            // as the constructor here arranges.
            CollisionSpine oc = (CollisionSpine) c;
            // Disjoint bounding rectangles rule out any contact, so the costly edge tests are
            // skipped.
            if (!skeleton.aabbIntersectsSkeleton(oc.skeleton)) {
                return false;
            }
            Array other = c.spine.skeleton.getPolygons();
            Array polys = skeleton.getPolygons();
            // Every edge of every polygon here is tested against every edge of every polygon of
            // the other. An edge runs from vertex k to the next, with the end index wrapping: with
            // 4 vertices (count 8) and k = 6 the end is read at 0 and 1, closing the polygon.
            for (int i = 0; i < polys.size; i++) {
                float[] verts = ((FloatArray) polys.get(i)).items;
                int count = ((FloatArray) polys.get(i)).size;
                for (int j = 0; j < other.size; j++) {
                    float[] oVerts = ((FloatArray) other.get(j)).items;
                    int oCount = ((FloatArray) other.get(j)).size;
                    for (int k = 0; k < count; k += 2) {
                        edgeStart.x = verts[k + 0];
                        edgeStart.y = verts[k + 1];
                        edgeEnd.x = verts[(k + 2) % count];
                        edgeEnd.y = verts[(k + 3) % count];
                        for (int l = 0; l < oCount; l += 2) {
                            otherEdgeStart.x = oVerts[l + 0];
                            otherEdgeStart.y = oVerts[l + 1];
                            otherEdgeEnd.x = oVerts[(l + 2) % oCount];
                            otherEdgeEnd.y = oVerts[(l + 3) % oCount];
                            if (Utility.segmentsIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd)) {
                                return true;
                            }
                        }
                    }
                }
            }

            // If no edges cross, one shape may lie wholly inside the other; a vertex of the other
            // inside this skeleton catches the case where the other is inside.
            for (int i = 0; i < other.size; i++) {
                float[] oVerts = ((FloatArray) other.get(i)).items;
                int oCount = ((FloatArray) other.get(i)).size;
                for (int j = 0; j < oCount; j += 2) {
                    if (containsPoint(oVerts[j + 0], oVerts[j + 1])) {
                        return true;
                    }
                }
            }
			/* Checks for relationship when one is inside the other entirely */
            for (int i = 0; i < polys.size; i++) {
                float[] verts = ((FloatArray) polys.get(i)).items;
                int count = ((FloatArray) polys.get(i)).size;
                for (int j = 0; j < count; j += 2) {
                    // The reverse case: a vertex of this skeleton inside the other means this one
                    // lies inside it.
                    if (c.containsPoint(verts[j + 0], verts[j + 1])) {
                        return true;
                    }
                }
            }

        } else if (c.aabb != null) {
            CollisionAABB oc = c.aabb;
            // Separating-axis rejection: the box lies wholly left or right of the skeleton's
            // rectangle; the same check on y follows.
            if (oc.minX > skeleton.getMaxX() ||
                    oc.maxX < skeleton.getMinX()) {
                return false;
            }
            if (oc.minY > skeleton.getMaxY() ||
                    oc.maxY < skeleton.getMinY()) {
                return false;
            }
            Array polys = skeleton.getPolygons();

            // Each polygon edge is tested in turn against the box's four sides: the minX side, the
            // maxX side, the minY side and the maxY side.
            for (int i = 0; i < polys.size; i++) {
                float[] verts = ((FloatArray) polys.get(i)).items;
                int count = ((FloatArray) polys.get(i)).size;
                for (int j = 0; j < count; j += 2) {
                    edgeStart.x = verts[j + 0];
                    edgeStart.y = verts[j + 1];
                    edgeEnd.x = verts[(j + 2) % count];
                    edgeEnd.y = verts[(j + 3) % count];

                    otherEdgeStart.x = oc.minX;
                    otherEdgeStart.y = oc.minY;
                    otherEdgeEnd.x = oc.minX;
                    otherEdgeEnd.y = oc.maxY;

                    if (Utility.segmentsIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd)) {
                        return true;
                    }
                    otherEdgeStart.x = oc.maxX;
                    otherEdgeStart.y = oc.minY;
                    otherEdgeEnd.x = oc.maxX;
                    otherEdgeEnd.y = oc.maxY;
                    if (Utility.segmentsIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd)) {
                        return true;
                    }
                    otherEdgeStart.x = oc.minX;
                    otherEdgeStart.y = oc.minY;
                    otherEdgeEnd.x = oc.maxX;
                    otherEdgeEnd.y = oc.minY;
                    if (Utility.segmentsIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd)) {
                        return true;
                    }
                    otherEdgeStart.x = oc.minX;
                    otherEdgeStart.y = oc.maxY;
                    otherEdgeEnd.x = oc.maxX;
                    otherEdgeEnd.y = oc.maxY;
                    if (Utility.segmentsIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd)) {
                        return true;
                    }
                }
            }
			/* Checks for relationship when one is inside the other entirely */
            if (containsPoint(oc.minX, oc.maxY)) {
                return true;
            }
            if (containsPoint(oc.minX, oc.minY)) {
                return true;
            }
            if (containsPoint(oc.maxX, oc.maxY)) {
                return true;
            }
            if (containsPoint(oc.maxX, oc.minY)) {
                return true;
            }
            // A polygon vertex inside the box means the polygon lies inside the box.
            for (int i = 0; i < polys.size; i++) {
                float[] verts = ((FloatArray) polys.get(i)).items;
                int count = ((FloatArray) polys.get(i)).size;
                // Because vertices come in x,y pairs, count is even and the bound count - 1 still
                // reaches every pair.
                for (int j = 0; j < count - 1; j += 2) {
                    edgeStart.x = verts[j + 0];
                    edgeStart.y = verts[j + 1];
                    if (oc.containsPoint(edgeStart.x, edgeStart.y)) {
                        return true;
                    }
                }
            }
            return false;
        } else if (c.poly != null) {
            // Polygon and combined skeleton collisions run their own test with this object as the
            // argument.
            return c.collidesWith(this);
        } else if (c.spineAABB != null) {
            return c.collidesWith(this);
        }
        // An object with none of the four typed fields set never collides.
        return false;
    }


    //	Description: 	Finds intersections of the line with the edges of this shape.
    @Override
    public ArrayList<Point> findIntersections(Point lineStart, Point lineEnd) {

        // Collects every point where the segment crosses an edge of any polygon; the end index
        // wraps to 0 for the closing edge, as the modulo does in collidesWith. A fresh list is
        // built on each call and is empty when nothing crosses.
        Array verts = skeleton.getPolygons();
        ArrayList<Point> intersections = new ArrayList<Point>();
        for (int i = 0; i < verts.size; i++) {
            float[] vs = ((FloatArray) verts.get(i)).items;
            int count = ((FloatArray) verts.get(i)).size;
            for (int j = 0; j < count; j += 2) {
                int k = j + 2;
                if (k >= count) {
                    k -= count;
                }
                float x1 = vs[j], y1 = vs[j + 1], x2 = vs[k], y2 = vs[k + 1];
                Point p = Utility.segmentIntersection(x1, y1, x2, y2, lineStart.x, lineStart.y, lineEnd.x, lineEnd.y);
                if (p != null) {
                    intersections.add(p);
                }
            }
        }
        return intersections;
    }


    @Override
    public boolean lineIntersects(Point p1, Point p2, Point start, Point end, Point intersect) {
        // Stops at the first crossing in polygon and vertex order, which need not be the one
        // nearest p1. On a hit it writes the crossing into intersect and the crossed edge's
        // endpoints into start and end; on a miss all three are left untouched.
        Array verts = skeleton.getPolygons();
        for (int i = 0; i < verts.size; i++) {
            float[] vs = ((FloatArray) verts.get(i)).items;
            int count = ((FloatArray) verts.get(i)).size;
            for (int j = 0; j < count; j += 2) {
                int k = j + 2;
                if (k >= count) {
                    k -= count;
                }
                float x1 = vs[j], y1 = vs[j + 1], x2 = vs[k], y2 = vs[k + 1];
                Point p = Utility.segmentIntersection(x1, y1, x2, y2,
                        p1.x, p1.y, p2.x, p2.y);
                if (p != null) {
                    intersect.set(p);
                    start.set(x1, y1);
                    end.set(x2, y2);
                    return true;
                }
            }
           }
        return false;
    }


    // Y values where the vertical line at x crosses the polygon edges
    @Override
    public float[] getYExtent(float x) {
        // Holds at most four crossings; unused slots keep Float.MAX_VALUE, and crossings are
        // stored in the order found, not sorted.
        float[] yValues = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int c = 0;
        Array polys = skeleton.getPolygons();

        for (int j = 0; j < polys.size; j++) {
            float[] verts = ((FloatArray) polys.get(j)).items;
            int count = ((FloatArray) polys.get(j)).size;
            // Stops scanning edges, across all polygons, as soon as four values are found.
            for (int i = 0; i < count && c < yValues.length; i += 2) {
                float x1 = verts[i], y1 = verts[i + 1];
                int k = i + 2;
                if (k >= count) {
                    k -= count;
                }
                float x2 = verts[k], y2 = verts[k + 1];
                // Strict comparisons skip edges that only touch x at an endpoint, and vertical
                // edges, where x2 - x1 would be zero. Example: edge (0,0) to (10,20) at x = 5
                // gives m = 2 and y = 2 * 5 + 0 = 10.
                if (x1 < x && x2 > x || x1 > x && x2 < x) {
                    float m = (y2 - y1) / (x2 - x1);

                    yValues[c] = m * (x - x1) + y1;
                    c++;
                }
            }
        }
        // Also printed when exactly four crossings exist, since the loop cannot tell whether more
        // remain.
        if (c == yValues.length) {
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        if (c == 0) {
            // Null, not an array of Float.MAX_VALUE, when the line misses every edge.
            return null;

        }
        return yValues;
    }

    // X values where the horizontal line at y crosses the polygon edges
    @Override
    public float[] getXExtent(float y) {
        float[] xValues = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int c = 0;
        Array polys = skeleton.getPolygons();


        for (int j = 0; j < polys.size; j++) {
            float[] verts = ((FloatArray) polys.get(j)).items;
            int count = ((FloatArray) polys.get(j)).size;
            for (int i = 0; i < count && c < xValues.length; i += 2) {
                float x1 = verts[i], y1 = verts[i + 1];
                int k = i + 2;
                if (k >= count) {
                    k -= count;
                }
                float x2 = verts[k], y2 = verts[k + 1];
                // Horizontal edges are skipped by the strict comparisons. A vertical edge still
                // works in float arithmetic: for (3,0) to (3,10) at y = 4, m is infinite, (y - y1)
                // / m is 0 and the result is 3. For a sloped edge, (0,0) to (10,20) at y = 10
                // gives m = 2 and x = 10 / 2 + 0 = 5.
                if (y1 < y && y2 > y || y1 > y && y2 < y) {
                    float m = (y2 - y1) / (x2 - x1);
                    xValues[c] = (y - y1) / m + x1;
                    c++;
                }
            }
        }
        if (c == xValues.length) {
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        if (c == 0) {
            return null;
        }
        return xValues;
    }

}
