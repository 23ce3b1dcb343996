/*
 * Tests collisions for a skeleton described by bounding-box polygons. Each polygon is a FloatArray
 * of x,y pairs whose last vertex joins the first. Queries first reject on the skeleton's
 * axis-aligned box and then work on the polygons. Point tests ask the skeleton which attachment
 * holds the point, extent queries intersect polygon edges with a vertical or horizontal line, and
 * collidesWith combines edge-crossing and containment tests. The four inherited edge points are
 * scratch values overwritten during each test, and updateFromSprite refreshes the skeleton from
 * the current animation.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;

public class CollisionSpine3D extends CollisionSpine {
    @Override
    public String getAttachmentNameAt(float x, float y) {
        // An empty string, not null, means that no attachment contains the point.
        if (skeleton.aabbContainsPoint(x, y)) {
            BoundingBoxAttachment attachment = skeleton.containsPoint(x,y);
            if (attachment != null) {
                return attachment.getName();
            }
        }
        return "";
    }

    @Override
    public float getHeight() {
        return skeleton.getHeight();
    }

    @Override
    public float getMinX() {
        return skeleton.getMinX();
    }

    @Override
    public float getMaxX() {
        return skeleton.getMaxX();
    }

    @Override
    public float getMaxY() {
        return skeleton.getMaxY();
    }

    @Override
    public float getMinY() {
        return skeleton.getMinY();
    }

    @Override
    public float getWidth() {
        return skeleton.getWidth();
    }

    @Override
    public void updateFromSprite() {
        skeleton.update(animation,true);
    }
    @Override
    public float[] getYExtent(float startX) {
        // Collects up to four y-values where polygon edges cross the vertical line x = startX.
        // Unused slots stay Float.MAX_VALUE, and the result is null when no edge crosses.
        float[] extents = new float[]{Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE};
        int currentPointIndex = 0;
        Array<FloatArray> polygons = skeleton.getPolygons();
        // Slots fill across all polygons in order, so once four crossings are found, later
        // polygons get no slots.
        for(int p = 0; p < polygons.size; p++) {
            float[] f = polygons.get(p).items;
            int len = polygons.get(p).size;
            for (int i = 0; i < len && currentPointIndex<extents.length; i+=2) {
                float x1 = f[i];
                float y1 = f[i+1];

                int nextI = i+2;
                // Wraps the last vertex to the first: with len 8, i = 6 gives nextI = 8 - 8 = 0.
                if(nextI>=len)nextI-=len;

                float x2 = f[nextI];
                float y2 = f[nextI+1];

                // The strict comparisons skip edges that only touch the line at a vertex. They
                // also skip vertical edges, where x1 equals x2, so the slope below never divides
                // by zero.
                if((x1<startX && x2>startX) || (x1>startX && x2<startX)){
                    // Linear interpolation: edge (0,0)-(10,20) with startX 5 gives 0 + 20/10 * 5 =
                    // 10.
                    extents[currentPointIndex] = y1 + (y2 - y1)/(x2-x1)*(startX-x1);
                    currentPointIndex++;
                }

            }
        }
        // The message prints whenever all four slots fill, because the loop stops at that point.
        if(currentPointIndex==extents.length){
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!",(short)2);
        }
        if(currentPointIndex==0)return null;
        return extents;

    }
    @Override
    public boolean containsPoint(float x, float y) {
        if(skeleton.aabbContainsPoint(x,y)){
            BoundingBoxAttachment attachment=skeleton.containsPoint(x,y);
            if(attachment!=null){
                return true;
            }
        }
        return false;

    }
    @Override
    public float[] getXExtent(float startY) {
        // Mirror of getYExtent: up to four x-values where edges cross the horizontal line y =
        // startY, or null when no edge crosses.
        float[] extents = new float[]{Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE};
        int currentPointIndex = 0;
        Array<FloatArray> polygons = skeleton.getPolygons();
        for(int p = 0; p < polygons.size; p++) {
            float[] f = polygons.get(p).items;
            int len = polygons.get(p).size;
            for (int i = 0; i < len && currentPointIndex<extents.length; i+=2) {
                float x1 = f[i];
                float y1 = f[i+1];

                int nextI = i+2;
                if(nextI>=len)nextI-=len;

                float x2 = f[nextI];
                float y2 = f[nextI+1];

                if((y1<startY && y2>startY) || (y1>startY && y2<startY)){
                    // Solves the edge's line for x: edge (0,0)-(10,20) with startY 10 gives 10 /
                    // (20/10) + 0 = 5. For a vertical edge the slope is infinite in float
                    // arithmetic, so the quotient is 0 and x1 is returned.
                    extents[currentPointIndex] = (startY-y1)/((y2-y1)/(x2-x1))+ x1;
                    currentPointIndex++;
                }

            }
        }
        if(currentPointIndex==extents.length){
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!",(short)2);
        }
        if(currentPointIndex==0)return null;
        return extents;
    }
    @Override
    public void release() {

        if(disposed)return;
        disposed=true;
        skeleton=null;

        animation=null;
        // Each scratch point is returned with deallocate before the reference is dropped.
        if(edgeStart!=null)
            edgeStart.deallocate();
        edgeStart=null;
        if(edgeEnd!=null)
            edgeEnd.deallocate();
        edgeEnd=null;
        if(otherEdgeStart!=null)
            otherEdgeStart.deallocate();
        otherEdgeStart=null;
        if(otherEdgeEnd!=null)
            otherEdgeEnd.deallocate();
        otherEdgeEnd=null;
        super.release();
        disposed=false;
    }
    @Override
    public boolean collidesWith(Collision other) {
        // Spine against spine: reject on the bounding boxes, then look for any pair of crossing
        // edges between the two polygon sets. Failing that, look for any vertex of the other
        // skeleton inside this one, which catches the other lying wholly inside.
        if (other.spine != null) {
            if(!skeleton.aabbIntersectsSkeleton(((CollisionSpine)other).skeleton))return false;
            Array<FloatArray> otherPolygons = other.spine.skeleton.getPolygons();
            Array<FloatArray> polygons = skeleton.getPolygons();


            for (int p1 = 0; p1 < polygons.size; p1++) {
                float[] thisVertices = polygons.get(p1).items;
                int thisLen = polygons.get(p1).size;

                for (int j = 0; j < otherPolygons.size; j++) {
                    float[] fOther = otherPolygons.get(j).items;
                    int otherLen = otherPolygons.get(j).size;


                    for (int i = 0; i < thisLen; i+=2) {
                        edgeStart.x = thisVertices[i];
                        edgeStart.y = thisVertices[i + 1];
                        // The modulo joins the last vertex to the first: with thisLen 8, i = 6
                        // reads indices 0 and 1.
                        edgeEnd.x = thisVertices[(i + 2) % thisLen];
                        edgeEnd.y = thisVertices[(i + 3) % thisLen];

                        for (int otherIndex = 0; otherIndex < otherLen; otherIndex += 2) {
                            otherEdgeStart.x = fOther[otherIndex];
                            otherEdgeStart.y = fOther[otherIndex + 1];
                            otherEdgeEnd.x = fOther[(otherIndex + 2) % otherLen];
                            otherEdgeEnd.y = fOther[(otherIndex + 3) % otherLen];

                            if (Utility.linesIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd)) {
                                return true;
                            }
                        }
                    }
                }

            }
            for(int i = 0; i < otherPolygons.size; i++) {
                float[] f2 = otherPolygons.get(i).items;
                int otherLen = otherPolygons.get(i).size;

                for(int j = 0; j <otherLen; j+=2)
                {
                    if(containsPoint(f2[j],f2[j+1])){
                        return true;
                    }
                }
            }
            return false;
        } else if (other.aabb != null) {
            CollisionAABB aabb = other.aabb;

            if(aabb.minX>skeleton.getMaxX()||
                    aabb.maxX<skeleton.getMinX()||
                    aabb.minY>skeleton.getMaxY()||
                    aabb.maxY<skeleton.getMinY()){
                return false;
            }
            Array<FloatArray> polygons = skeleton.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                float[] f = polygons.get(i).items;
                int len = polygons.get(i).size;
                for (int j = 0; j < len; j += 2) {
                    edgeStart.x = f[j];
                    edgeStart.y = f[j + 1];
                    edgeEnd.x = f[(j + 2) % len];
                    edgeEnd.y = f[(j + 3) % len];

                    otherEdgeStart.x = aabb.minX;
                    otherEdgeStart.y = aabb.minY;
                    otherEdgeEnd.x = aabb.minX;
                    otherEdgeEnd.y = aabb.maxY;

                    if (Utility.linesIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd))
                        return true;

                    otherEdgeStart.x = aabb.maxX;
                    otherEdgeStart.y = aabb.minY;
                    otherEdgeEnd.x = aabb.maxX;
                    otherEdgeEnd.y = aabb.maxY;

                    if (Utility.linesIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd))
                        return true;

                    otherEdgeStart.x = aabb.minX;
                    otherEdgeStart.y = aabb.minY;
                    otherEdgeEnd.x = aabb.maxX;
                    otherEdgeEnd.y = aabb.minY;

                    if (Utility.linesIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd))
                        return true;

                    otherEdgeStart.x = aabb.minX;
                    otherEdgeStart.y = aabb.maxY;
                    otherEdgeEnd.x = aabb.maxX;
                    otherEdgeEnd.y = aabb.maxY;

                    if (Utility.linesIntersect(edgeStart, edgeEnd, otherEdgeStart, otherEdgeEnd))
                        return true;
                }

            }
            if (containsPoint(aabb.minX,aabb.maxY)) return true;
            if (containsPoint(aabb.minX,aabb.minY)) return true;
            if (containsPoint(aabb.maxX,aabb.maxY)) return true;
            if (containsPoint(aabb.maxX,aabb.minY)) return true;

            for (int i = 0; i < polygons.size; i++) {
                float[] f2 = polygons.get(i).items;
                int len = polygons.get(i).size;
                for (int j = 0; j < len-1; j += 2) {
                    edgeStart.x = f2[j];
                    edgeStart.y = f2[j + 1];
                    if(aabb.containsPoint(edgeStart.x,edgeStart.y)){
                        return true;
                    }
                }
            }
            return false;
        } else if (other.poly != null) {
            return other.collidesWith(this);
        } else if (other.spineAABB != null) {
            return other.collidesWith(this);
        }
        // Any other kind of collider counts as no collision.
        return false;
    }
    @Override
    public void draw(PolygonSpriteBatch g, Point cameraOffset) {
        // Drawn only when Debug.debugMode. The vertex count is size/2 because points are x,y pairs.
        if(Debug.debugMode){
            Array<FloatArray> polygons = skeleton.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                FloatArray p = polygons.get(i);
                Bitmap.drawPolyline(g,p.items,3,p.size /2,(int)(layerColor.r *255f),(int)(layerColor.g *255f),(int)(layerColor.b *255f),(int)(layerColor.a *255f),-cameraOffset.x,-cameraOffset.y);
            }
        }
    }
}
