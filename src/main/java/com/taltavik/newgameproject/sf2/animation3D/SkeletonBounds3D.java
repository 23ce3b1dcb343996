/*
 * Projects 3D polygons, stored as flat x, y, z triples, into 2D polygons through a Skeleton3D's
 * transform, and answers the base class's bounds and hit queries from that projection. Each update
 * returns the previous projected arrays to the pool, rebuilds them from the source polygons, then
 * either fits the box to them or opens it to the widest range. The getters and point tests read
 * what the latest update wrote.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;

import com.badlogic.gdx.math.Matrix4;

public class SkeletonBounds3D extends SkeletonBounds
{
    public float minX, minY, maxX, maxY;
    /**
     * Recycles the 2D arrays that update fills each call, so projecting every frame reuses arrays
     * instead of allocating new ones.
     */
    public Pool<FloatArray> polygonPool = new Pool<FloatArray>() {
        /**
         * Creates a new empty float array for the pool.
         */
        @Override
        protected FloatArray newObject() {
            return new FloatArray();
        }
    };
    /**
     * Source polygons as x, y, z triples; transformedPolygons holds their projected x, y pairs in
     * the same order.
     */
    public Array<FloatArray> polygons;
    public Array<FloatArray> transformedPolygons;
    public Matrix4 transform;

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public Array<FloatArray> getPolygons() {
        return transformedPolygons;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }

    /** Returns true if the polygon contains the point. */
    @Override
    public boolean containsPoint (FloatArray polygon, float x, float y) {
        float[] vertices = polygon.items;
        int numVertices = polygon.size;
        int intersects = 0;
        // Even-odd ray cast; j starts at the last pair so the first edge closes the polygon. For
        // the square (0,0),(2,0),(2,2),(0,2) and point (1,1), only the left edge crosses left of
        // x, giving one crossing, so the point is inside.
        for (int i = 0, j = numVertices - 2; i < numVertices; i += 2) {
            float y1 = vertices[i + 1];
            float y2 = vertices[j + 1];
            // One end strictly below y and the other at or above it skips horizontal edges, so y2
            // - y1 is never zero below.
            if ((y1 < y && y2 >= y) || (y2 < y && y1 >= y)) {
                float x1 = vertices[i];
                if (x1 + (y - y1) / (y2 - y1) * (vertices[j] - x1) < x) intersects++;
            }
            j = i;
        }
        return (intersects & 1) == 1;
    }

    @Override
    public boolean aabbContainsPoint(float x, float y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    public void calculateBounds () {
        Array<FloatArray> polygons = transformedPolygons;
        // With no vertices these start values stay, leaving min above max, so width and height
        // come out negative.
        float minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0, n = polygons.size; i < n; i++) {
            FloatArray polygon = polygons.get(i);
            float[] vertices = polygon.items;
            int numVertices = polygon.size;
            for (int ii = 0; ii < numVertices; ii += 2) {
                float x = vertices[ii], y = vertices[ii + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    public static class edge {
    }

    /** Projects the 3D polygons through the skeleton's transform into 2D polygons.
     * @param updateAabb If false, the minX, minY, maxX, and maxY fields are set to the widest range instead of being
     *           calculated. */
    @Override
    public void update (Skeleton skeleton, boolean updateAabb) {
        if (skeleton == null) throw new IllegalArgumentException("skeleton cannot be null.");
        Array<FloatArray> polygons = this.transformedPolygons;
        int polygonCount = this.polygons.size;
        Pool<FloatArray> polygonPool = this.polygonPool;
        // freeAll returns last call's arrays to the pool but leaves them in the list, so clear is
        // needed before refilling.
        polygonPool.freeAll(polygons);
        polygons.clear();

        // The skeleton must be a Skeleton3D, or the cast throws; its helper's transform is copied
        // once and applied to every vertex.
        transform.set(((Skeleton3D) skeleton).skeletonHelper.transform);

        for (int i = 0; i < polygonCount; i++) {
            FloatArray polygon = this.polygons.get(i);

            FloatArray transformed = polygonPool.obtain();
            com.badlogic.gdx.math.Vector3 vector3 = new com.badlogic.gdx.math.Vector3();
            // Each triple becomes one pair, e.g. 12 floats (four vertices) give 8; integer
            // division drops a trailing partial triple.
            int count = polygon.size / 3 * 2;
            transformed.setSize(count);


            for(int vi = 0, bi = 0; vi < polygon.size; vi+=3,bi+=2){
                vector3.x = polygon.get(vi);
                vector3.y = polygon.get(vi+1);
                vector3.z = polygon.get(vi+2);

                // Applies the full matrix with w taken as 1 and no perspective divide; z is then
                // dropped.
                vector3.mul(transform);

                transformed.set(bi, vector3.x);
                transformed.set(bi+1, vector3.y);
            }

            polygons.add(transformed);
        }

        if (updateAabb)
            calculateBounds();
        else {
            // From -Integer.MAX_VALUE to Integer.MAX_VALUE, so aabbContainsPoint accepts any point
            // in that range.
            minX = -Integer.MAX_VALUE;
            minY = -Integer.MAX_VALUE;
            maxX = Integer.MAX_VALUE;
            maxY = Integer.MAX_VALUE;
        }
    }


}
